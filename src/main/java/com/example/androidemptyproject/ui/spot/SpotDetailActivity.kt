/*
 * Shows one spot's filled-in fields and the trips logged there, and opens the spot editor. The id
 * arrives as an intent extra written by the companion's intent builder and is read once in
 * onCreate. onResume then queries the journal repository in a coroutine, so every return from the
 * editor reads the spot again. If the repository has no such spot, the screen closes itself.
 */
package com.example.androidemptyproject.ui.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.TripUiFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * One spot's fields and the trips logged there. Reloads on resume, so edits show on return.
 */
class SpotDetailActivity : AppCompatActivity() {

    /**
     * Holds 0 when the intent carries no id extra.
     */
    private var spotId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spotId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_spot_detail)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.btn_edit).apply {
            setText(R.string.spot_edit_title)
            // The editor gets the same id; its changes show here because onResume runs again when
            // the editor closes.
            setOnClickListener { startActivity(SpotEditorActivity.intent(this@SpotDetailActivity, spotId)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The coroutine belongs to lifecycleScope, so it is cancelled if the activity is destroyed
        // mid-load.
        lifecycleScope.launch {
            val repo = journalRepository()
            // A spot that no longer exists leaves nothing to show.
            val spot = repo.getSpot(spotId) ?: run { finish(); return@launch }
            // The title takes the spot's name. In the summary below, a spot with target species 鲫鱼
            // and every other field blank gives the single line 主攻鱼：鲫鱼, and a spot with all fields
            // blank shows —.
            findViewById<MaterialToolbar>(R.id.toolbar).title = spot.name
            // Only filled fields are listed.
            findViewById<TextView>(R.id.summary).text = listOf(
                "主攻鱼" to spot.targetSpecies,
                "岸位" to spot.shore,
                "收费" to spot.feeType,
                "印象" to spot.impression,
                "水深" to spot.depth,
                "底质" to spot.bottom,
                "季节" to spot.season,
                "交通" to spot.accessNote,
                "备注" to spot.note,
            ).filter { it.second.isNotBlank() }
                .joinToString("\n") { "${it.first}：${it.second}" }
                .ifBlank { "—" }
            // Each trip becomes one line, such as 2024-05-03 · 90分钟 · followed by the status
            // label, in the order tripsForSpot returns them. A spot with no trips shows a fixed
            // placeholder instead.
            findViewById<TextView>(R.id.history).text = repo.tripsForSpot(spotId)
                .joinToString("\n") {
                    "${TripUiFormat.formatDate(it.dateMillis)} · ${it.durationMinutes}分钟 · " +
                        TripUiFormat.statusLabel(this@SpotDetailActivity, it.status)
                }
                .ifBlank { "还没有在这里的出钓记录" }
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Builds the intent this screen expects; onCreate reads the id back under the same key.
         */
        fun intent(context: Context, spotId: Long): Intent =
            Intent(context, SpotDetailActivity::class.java).putExtra(EXTRA_ID, spotId)
    }
}
