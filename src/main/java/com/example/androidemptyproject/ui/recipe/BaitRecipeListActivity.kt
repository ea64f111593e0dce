/*
 * Shows the saved bait recipes in a scrolling list under a toolbar and opens the editor either for
 * a tapped recipe or for a new one. onCreate builds the toolbar, puts the list layout into the
 * shared content container and wires a RecipeAdapter that starts with no rows. onResume then loads
 * the rows from journalRepository and hands them to the adapter's submit, so the list is refilled
 * each time the screen comes back to the front. The adapter keeps the current rows and reports a
 * tapped row's id back through its callback.
 */
package com.example.androidemptyproject.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class BaitRecipeListActivity : AppCompatActivity() {

    private lateinit var adapter: RecipeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.recipe_cabinet_title)
            setNavigationOnClickListener { finish() }
        }
        // With attachToRoot set to true, the list layout is added inside the toolbar layout's
        // content container, and the returned view is then searched for the list and the add
        // button.
        val content = layoutInflater.inflate(
            R.layout.activity_bait_recipe_list,
            findViewById(R.id.content),
            true,
        )
        val list = content.findViewById<RecyclerView>(R.id.list)
        // The adapter starts empty because rows only arrive in onResume; a row tap passes that
        // recipe's id so the editor opens on it.
        adapter = RecipeAdapter(emptyList()) { id ->
            startActivity(BaitRecipeEditorActivity.intent(this, id))
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        content.findViewById<MaterialButton>(R.id.btn_add).setOnClickListener {
            // Called without an id, unlike the row tap above.
            startActivity(BaitRecipeEditorActivity.intent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here instead of in onCreate means edits saved in the editor show up when this
        // screen resumes; the coroutine is tied to the activity's lifecycle.
        lifecycleScope.launch {
            val rows = journalRepository(this@BaitRecipeListActivity).getBaitRecipes()
            adapter.submit(rows)
        }
    }

    private class RecipeAdapter(
        private var items: List<BaitRecipeEntity>,
        private val onClick: (Long) -> Unit,
    ) : RecyclerView.Adapter<RecipeAdapter.VH>() {

        /**
         * Replaces the whole list and redraws every row, with no diffing of old and new items.
         */
        fun submit(list: List<BaitRecipeEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bait_recipe, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            // For example, targetFish "Carp", a blank tempZone and lastWorked true give "Carp · —
            // · " followed by the worked tag string.
            holder.meta.text = buildString {
                append(item.targetFish)
                append(" · ")
                append(item.tempZone.ifBlank { "—" })
                if (item.lastWorked) {
                    append(" · ")
                    append(holder.itemView.context.getString(R.string.recipe_worked_tag))
                }
            }
            // When prepSteps is blank, the main bait is shown instead.
            holder.prep.text = item.prepSteps.ifBlank { item.mainBait }
            // The listener is set again on every bind, so a recycled row view reports the id of
            // the item it now shows.
            holder.itemView.setOnClickListener { onClick(item.id) }
        }

        override fun getItemCount(): Int = items.size

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.name)
            val meta: TextView = v.findViewById(R.id.meta)
            val prep: TextView = v.findViewById(R.id.prep)
        }
    }

    companion object {
        fun intent(context: Context): Intent =
            Intent(context, BaitRecipeListActivity::class.java)
    }
}
