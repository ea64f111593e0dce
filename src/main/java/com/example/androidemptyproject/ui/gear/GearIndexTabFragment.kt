/*
 * Turns four chip picks into a 0 to 100 index shown with a hint. onViewCreated fills four chip
 * groups from the keys of the score maps, and each checked chip stores its key in a pick field and
 * calls recompute. recompute looks up the picked scores, scales their sum and, once all four
 * groups are picked, saves the result through JournalPrefs.
 */
package com.example.androidemptyproject.ui.gear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/** Tab that scores conditions from wind, pressure, sky and time picks. */
class GearIndexTabFragment : Fragment() {
    /**
     * Each map's keys become chip labels in iteration order, and its values are summed. The
     * largest values (25, 28, 25, 25) add up to the 103 used in recompute, so changing any maximum
     * means changing that divisor too.
     */
    private val windScores = mapOf("微风" to 25, "和风" to 20, "强风" to 8, "无风" to 18)
    private val pressureScores = mapOf("稳定" to 28, "缓慢上升" to 22, "缓慢下降" to 12, "剧变" to 5)
    private val skyScores = mapOf("晴" to 25, "多云" to 20, "阴" to 15, "雨" to 6)
    private val timeScores = mapOf("清晨" to 25, "上午" to 22, "午后" to 15, "傍晚" to 20, "夜间" to 10)

    /**
     * A null pick has no score. Each field stays null until a chip in its group is checked, and
     * unchecking a chip keeps the last pick.
     */
    private var pickWind: String? = null
    private var pickPressure: String? = null
    private var pickSky: String? = null
    private var pickTime: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_gear_index_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addChips(view.findViewById(R.id.chip_wind), windScores.keys) { pickWind = it; recompute(view) }
        addChips(view.findViewById(R.id.chip_pressure), pressureScores.keys) { pickPressure = it; recompute(view) }
        addChips(view.findViewById(R.id.chip_sky), skyScores.keys) { pickSky = it; recompute(view) }
        addChips(view.findViewById(R.id.chip_time), timeScores.keys) { pickTime = it; recompute(view) }
        // Runs once before any pick, so the label shows 0 and the hint asks for more picks.
        recompute(view)
    }

    private fun addChips(group: ChipGroup, options: Set<String>, onPick: (String) -> Unit) {
        for (o in options) {
            val chip = Chip(requireContext())
            chip.text = o
            chip.isCheckable = true
            // Only a check fires onPick, so the field holds the most recently checked option.
            chip.setOnCheckedChangeListener { _, on -> if (on) onPick(o) }
            group.addView(chip)
        }
    }

    private fun recompute(root: View) {
        // A lookup with a null pick yields null and listOfNotNull drops it, so parts holds only
        // the groups already picked.
        val parts = listOfNotNull(
            windScores[pickWind], pressureScores[pickPressure], skyScores[pickSky], timeScores[pickTime]
        )
        // 103 is the highest possible sum of the four scores
        val score = if (parts.isEmpty()) 0 else ((parts.sum() * 100) / 103).coerceIn(0, 100)
        // Partial picks still get a score from their own sum over 103: two picks of 25 and 28 give
        // 5300 / 103 = 51.
        root.findViewById<TextView>(R.id.score_label).text = getString(R.string.gear_index_score, score)
        val hint = when {
            // The count check comes first so a partial score never gets a quality hint. With all
            // four picked, 20 + 22 + 20 + 22 = 84 gives 8400 / 103 = 81, which takes the good
            // hint.
            parts.size < 4 -> getString(R.string.gear_index_pick_more)
            score >= 75 -> getString(R.string.gear_index_good)
            score >= 50 -> getString(R.string.gear_index_ok)
            else -> getString(R.string.gear_index_poor)
        }
        root.findViewById<TextView>(R.id.score_hint).text = hint
        // Only a complete set of picks is saved, and it is saved again each time any pick changes.
        if (parts.size >= 4) JournalPrefs.setLastGearIndexScore(score)
    }
}
