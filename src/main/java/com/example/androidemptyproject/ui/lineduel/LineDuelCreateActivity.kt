/*
 * Shows a form for creating a line duel between two rigs at one pond, optionally linked to an
 * encyclopedia article, and saves it. onCreate places the form inside a shared toolbar layout,
 * fills the pond and rig dropdowns from PondGearStore, and wires two buttons: one opens
 * WikiArticlesActivity to pick an article, the other checks the inputs and saves. articleId is the
 * state shared by the picker callback, the instance-state bundle and refreshArticleLabel. After a
 * save, the detail screen opens for the new id and this screen finishes.
 */
package com.example.androidemptyproject.ui.lineduel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LineDuelEntity
import com.example.androidemptyproject.data.local.PondGearStore
import com.example.androidemptyproject.data.saveLineDuel
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.wiki.WikiArticlesActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.launch

class LineDuelCreateActivity : AppCompatActivity() {

    private lateinit var formRoot: View

    private var articleId: String? = null

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the result API requires. A cancelled pick keeps the previous articleId. An OK result without
     * the extra sets it to null, which hides the label.
     */
    private val pickArticle = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            articleId = result.data?.getStringExtra(WikiArticlesActivity.EXTRA_PICKED_ID)
            refreshArticleLabel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(getString(R.string.duel_create_title))

        val content = findViewById<ViewGroup>(R.id.content)
        // Inflated with attachToRoot false and then added by hand, so formRoot holds the form
        // itself and not the container.
        formRoot = layoutInflater.inflate(R.layout.activity_line_duel_create, content, false)
        content.addView(formRoot)

        val ponds = PondGearStore.ponds(this)
        val rigs = PondGearStore.lineRigs(this)
        val inPond = formRoot.findViewById<MaterialAutoCompleteTextView>(R.id.input_pond)
        val inA = formRoot.findViewById<MaterialAutoCompleteTextView>(R.id.input_rig_a)
        val inB = formRoot.findViewById<MaterialAutoCompleteTextView>(R.id.input_rig_b)

        inPond.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                ponds.map { it.name },
            ),
        )
        // Both rig dropdowns share one label list, so either slot can offer every rig.
        val rigLabels = rigs.map { it.name }
        inA.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, rigLabels))
        inB.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, rigLabels))

        // A picked article is kept across recreation, like the typed fields.
        articleId = savedInstanceState?.getString(KEY_ARTICLE_ID)
        // Must run after formRoot is assigned, because refreshArticleLabel looks up its TextView
        // inside the form.
        refreshArticleLabel()

        formRoot.findViewById<MaterialButton>(R.id.btn_pick_article).setOnClickListener {
            pickArticle.launch(
                WikiArticlesActivity.intentPick(this, R.string.duel_pick_article_title),
            )
        }

        formRoot.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // Matches on the exact trimmed name, so text that matches no entry gives null and a
            // toast. If two entries share a name, firstOrNull returns the first one.
            val pond = ponds.firstOrNull { it.name == inPond.text?.toString()?.trim() }
            val ra = rigs.firstOrNull { it.name == inA.text?.toString()?.trim() }
            val rb = rigs.firstOrNull { it.name == inB.text?.toString()?.trim() }
            if (pond == null) {
                Toast.makeText(this, R.string.duel_need_pond, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (ra == null || rb == null) {
                Toast.makeText(this, R.string.duel_need_rigs, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Compared by id, so choosing the same rig in both boxes is refused before anything is
            // saved.
            if (ra.id == rb.id) {
                Toast.makeText(this, R.string.duel_same_rig, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Saved in lifecycleScope, and the id returned by saveLineDuel goes to the detail
            // screen. finish then removes the form from the back stack.
            lifecycleScope.launch {
                val id = journalRepository().saveLineDuel(
                    LineDuelEntity(
                        rigIdA = ra.id,
                        rigIdB = rb.id,
                        pondId = pond.id,
                        articleId = articleId,
                    ),
                )
                startActivity(LineDuelDetailActivity.intent(this@LineDuelCreateActivity, id))
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when nothing was picked, and getString in onCreate then restores null, which
        // keeps the label hidden.
        outState.putString(KEY_ARTICLE_ID, articleId)
    }

    /**
     * A null or blank id hides the label. Otherwise it loads the encyclopedia and shows the
     * article title, or the raw id when byId finds no article.
     */
    private fun refreshArticleLabel() {
        val tv = formRoot.findViewById<TextView>(R.id.tv_article)
        val aid = articleId
        if (aid.isNullOrBlank()) {
            tv.visibility = View.GONE
        } else {
            EncyclopediaRepository.load(this)
            tv.text = EncyclopediaRepository.byId(aid)?.title ?: aid
            tv.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val KEY_ARTICLE_ID = "article_id"

        fun intent(context: Context): Intent = Intent(context, LineDuelCreateActivity::class.java)
    }
}
