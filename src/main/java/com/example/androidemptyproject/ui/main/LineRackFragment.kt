/*
 * Shows the line rig tab: a rig count with the favoured rig's name, either the rig list or an
 * empty-state panel, a horizontal study list and a float session count. onViewCreated sets up the
 * fixed layout and click listeners once, then calls bind. bind rereads rigs from PondGearStore and
 * rebuilds the rig adapter each time it runs. It runs again on every onResume and whenever the rig
 * editor returns RESULT_OK.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.ui.floatadj.FloatAdjustWizardActivity
import com.example.androidemptyproject.ui.floatadj.FloatSessionHistoryActivity
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.line.LineRigEditActivity
import com.example.androidemptyproject.ui.line.LineRigHookBoardAdapter
import com.example.androidemptyproject.ui.study.StudySectionBinder
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/** Line rig tab: rig list with favourite summary, study section and float session count. */
class LineRackFragment : Fragment() {

    /**
     * Registered as a property so the launcher exists before the fragment starts, as the Activity
     * Result API requires; both adding and editing a rig go through it. Any other result code,
     * such as a cancel, leaves the screen as it was.
     */
    private val editor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { res ->
        if (res.resultCode == Activity.RESULT_OK) view?.let { bind(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_line_rack, container, false)

    /**
     * onViewCreated has already bound the view, so the first showing binds twice. This call
     * refreshes the tab after the wizards or the history screen, which are opened with plain
     * startActivity and report no result.
     */
    override fun onResume() {
        super.onResume()
        view?.let { bind(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<android.widget.ImageView>(R.id.img_tab_hero)
            ?.setImageResource(R.drawable.img_tab_promo_line)

        view.findViewById<TextView>(R.id.study_title).text = getString(R.string.study_line_title)
        view.findViewById<TextView>(R.id.study_sub).text = getString(R.string.study_line_sub)
        view.findViewById<RecyclerView>(R.id.study_list).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        view.findViewById<MaterialButton>(R.id.btn_wizard).setOnClickListener {
            startActivity(LineMatchWizardActivity.intent(requireContext()))
        }
        view.findViewById<MaterialButton>(R.id.btn_float_wizard).setOnClickListener {
            startActivity(FloatAdjustWizardActivity.intent(requireContext()))
        }
        view.findViewById<TextView>(R.id.tv_float_sessions).setOnClickListener {
            startActivity(FloatSessionHistoryActivity.intent(requireContext()))
        }
        // Kept in a local so the empty-state button can reuse the same add path through
        // performClick.
        val fab = view.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(
            R.id.fab_add,
        )
        fab.setOnClickListener {
            editor.launch(LineRigEditActivity.addIntent(requireContext()))
        }
        TabVisuals.setupEmptyInset(
            view.findViewById(R.id.empty_line),
            R.drawable.img_empty_line,
            getString(R.string.empty_line_title),
            getString(R.string.empty_line_message),
            getString(R.string.empty_line_primary),
        ) { fab.performClick() }
        bind(view)
    }

    /**
     * Each call replaces the layout manager and adapter instead of updating them, so it is safe to
     * repeat.
     */
    private fun bind(root: View) {
        val ctx = requireContext()
        val rigs = PondGearStore.lineRigs(ctx)
        // Takes the first rig in store order with favored set. For example, three rigs with none
        // favoured give a count of 3 and the line_fav_none text.
        val favRig = rigs.firstOrNull { it.favored }
        root.findViewById<TextView>(R.id.tv_line_summary).text = getString(
            R.string.line_summary_fmt,
            rigs.size,
            favRig?.name ?: getString(R.string.line_fav_none),
        )

        // With zero rigs the list is hidden and the empty inset shown, and the reverse otherwise.
        val empty = rigs.isEmpty()
        root.findViewById<View>(R.id.rig_list).visibility = if (empty) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.empty_line).visibility = if (empty) View.VISIBLE else View.GONE

        val list = root.findViewById<RecyclerView>(R.id.rig_list)
        list.layoutManager = LinearLayoutManager(ctx)
        // A tapped rig's id goes to editIntent, and a saved edit comes back through editor to
        // trigger a rebind.
        list.adapter = LineRigHookBoardAdapter(rigs) { rig ->
            editor.launch(LineRigEditActivity.editIntent(ctx, rig.id))
        }
        StudySectionBinder.bind(root, "line", R.id.study_list) { article ->
            startActivity(ArticleDetailActivity.intent(ctx, article.id))
        }
        // Each bind launches a new coroutine, so the count is read again on every refresh.
        lifecycleScope.launch {
            val nSessions = ctx.journalRepository().floatSessionCount()
            val tv = root.findViewById<TextView>(R.id.tv_float_sessions)
            // A count of zero hides the label, which also takes away its link to the session
            // history.
            if (nSessions > 0) {
                tv.visibility = View.VISIBLE
                tv.text = getString(R.string.float_session_count_fmt, nSessions)
            } else {
                tv.visibility = View.GONE
            }
        }
    }
}
