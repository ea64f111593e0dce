/*
 * Shows every catch that has a photo as a three-column grid of thumbnails, or an empty-state label
 * when there are none. A lifecycle-bound coroutine asks the journal repository for those catches
 * and then chooses between the two views. Tapping a thumbnail passes that catch's tripId back
 * through a callback, and the activity uses it to open the trip detail screen. The adapter decodes
 * each image straight from its stored file path while binding.
 */
package com.example.androidemptyproject.ui.gear

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class CatchAlbumActivity : AppCompatActivity() {

    companion object {
        fun intent(context: Context): Intent = Intent(context, CatchAlbumActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.catch_album_title)
            setNavigationOnClickListener { finish() }
        }
        // With attachToRoot set to true, inflate returns the content container rather than the
        // inflated layout, so the lookups below search inside that container.
        val root = layoutInflater.inflate(
            R.layout.activity_catch_album,
            findViewById(R.id.content),
            true
        )
        val grid = root.findViewById<RecyclerView>(R.id.grid)
        val empty = root.findViewById<TextView>(R.id.empty)
        grid.layoutManager = GridLayoutManager(this, 3)
        lifecycleScope.launch {
            val list = journalRepository(this@CatchAlbumActivity).catchesWithPhotos()
            // An empty result hides the grid and shows the label. Otherwise the label is hidden
            // and the adapter is set once with the loaded list. Until the result arrives, the grid
            // has no adapter.
            if (list.isEmpty()) {
                empty.visibility = View.VISIBLE
                grid.visibility = View.GONE
            } else {
                empty.visibility = View.GONE
                // The callback receives the tripId of the tapped catch, not its own id, so the
                // detail screen opens on the whole trip.
                grid.adapter = PhotoAdapter(list) { tripId ->
                    startActivity(TripDetailActivity.intent(this@CatchAlbumActivity, tripId))
                }
            }
        }
    }

    private class PhotoAdapter(
        private val items: List<CatchEntity>,
        private val onClick: (Long) -> Unit
    ) : RecyclerView.Adapter<PhotoAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val img: ImageView = v.findViewById(R.id.photo)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_catch_photo, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val c = items[position]
            // A null photoPath becomes an empty string, so the blank check treats null, empty and
            // whitespace-only paths alike, and it skips decoding for all of them.
            val path = c.photoPath.orEmpty()
            if (path.isNotBlank()) {
                // decodeFile returns null when the file is missing or cannot be decoded, and
                // passing that null clears the image view.
                val bmp = BitmapFactory.decodeFile(path)
                holder.img.setImageBitmap(bmp)
            }
            // The listener is replaced on every bind, so a recycled holder always reports the trip
            // of the item it currently shows.
            holder.itemView.setOnClickListener { onClick(c.tripId) }
        }

        override fun getItemCount(): Int = items.size
    }
}
