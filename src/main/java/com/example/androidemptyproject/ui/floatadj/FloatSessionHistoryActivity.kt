/*
 * Shows a read-only list of saved float sessions inside the shared toolbar layout. The toolbar's
 * back arrow closes the screen. A RecyclerView is created in code, and then a lifecycle-bound
 * coroutine fetches the sessions from the journal repository and attaches the adapter. Each row
 * shows the rig name snapshot, a meta line built from the creation time and the write-back flag,
 * and the summary text.
 */
package com.example.androidemptyproject.ui.floatadj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FloatSessionEntity
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class FloatSessionHistoryActivity : AppCompatActivity() {

    companion object {
        fun intent(context: Context): Intent = Intent(context, FloatSessionHistoryActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.float_history_title)
            setNavigationOnClickListener { finish() }
        }
        // The list is built in code rather than inflated, and it fills the toolbar layout's
        // content frame in both directions.
        val wrapper = findViewById<FrameLayout>(R.id.content)
        val rv = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
        }
        wrapper.addView(
            rv,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Until the repository returns, the RecyclerView has no adapter and shows nothing. The
        // coroutine is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val items = journalRepository(this@FloatSessionHistoryActivity).getFloatSessions()
            // The adapter is given the fetched list once and never updated, so later changes
            // appear only when onCreate runs again.
            rv.adapter = Adapter(items)
        }
    }

    private class Adapter(
        private val items: List<FloatSessionEntity>
    ) : RecyclerView.Adapter<Adapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.title)
            val meta: TextView = v.findViewById(R.id.meta)
            val body: TextView = v.findViewById(R.id.body)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_float_session, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.title.text = item.rigNameSnapshot
            val ctx = holder.itemView.context
            // Fills the format's two arguments: the formatted creation time, and the "wrote" label
            // when wroteBack is true. When wroteBack is false, an empty string leaves that slot
            // blank.
            holder.meta.text = ctx.getString(
                R.string.float_history_meta_fmt,
                ReadTimeFormat.formatReadAt(item.createdAt),
                if (item.wroteBack) ctx.getString(R.string.float_history_wrote) else ""
            )
            holder.body.text = item.summaryText
        }

        override fun getItemCount(): Int = items.size
    }
}
