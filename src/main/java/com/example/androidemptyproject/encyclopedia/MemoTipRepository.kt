/*
 * Loads the memo options from a bundled JSON asset into three lists held in memory and resolves a
 * chosen season, time and water into a tip. load must succeed before the option lists or resolve
 * return anything useful. Until then the lists are empty and resolve falls back to an empty
 * message with the "rumen" category. The state lives in the singleton for the life of the process.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The home memo: season, time-of-day and water choices from memo_tips.json. A tip joins the
 * three chosen options' hints and links to the wiki category of the chosen water.
 */
object MemoTipRepository {
    private const val ASSET_JSON = "memo_tips.json"

    data class MemoOption(val id: String, val name: String)

    data class Tip(val message: String, val categoryId: String)

    /**
     * Pairs each option shown to the user with its hint and wiki category, which callers never
     * see.
     */
    private class Entry(val option: MemoOption, val hint: String, val categoryId: String)

    /**
     * These three lists are filled only by load and are never cleared.
     */
    private var seasonEntries: List<Entry> = emptyList()
    private var timeEntries: List<Entry> = emptyList()
    private var waterEntries: List<Entry> = emptyList()

    val seasons: List<MemoOption> get() = seasonEntries.map { it.option }
    val times: List<MemoOption> get() = timeEntries.map { it.option }
    val waters: List<MemoOption> get() = waterEntries.map { it.option }

    /** Reads the asset once; a failed read leaves the lists empty, so the next call retries. */
    fun load(context: Context): Boolean {
        // A non-empty season list is the only sign of a finished load.
        if (seasonEntries.isNotEmpty()) return true
        return runCatching {
            val text = context.assets.open(ASSET_JSON).bufferedReader(Charsets.UTF_8).use { it.readText() }
            val root = JSONObject(text)
            // Seasons last: they are the loaded check at the top.
            timeEntries = parse(root.getJSONArray("times"))
            waterEntries = parse(root.getJSONArray("waters"))
            seasonEntries = parse(root.getJSONArray("seasons"))
            true
        }.getOrDefault(false)
    }

    /**
     * getString throws when id, name or hint is missing, which fails the whole load. A missing
     * category becomes "" through optString.
     */
    private fun parse(arr: JSONArray): List<Entry> = (0 until arr.length()).map { i ->
        val o = arr.getJSONObject(i)
        // If the read fails after times or waters are parsed, those lists stay set, but seasons
        // stay empty, so the next load reads all three again.
        Entry(MemoOption(o.getString("id"), o.getString("name")), o.getString("hint"), o.optString("category"))
    }

    /** An unknown id falls back to the first option of its list; with nothing loaded the tip is empty. */
    fun resolve(season: String, time: String, water: String): Tip {
        // Returns null only when the list is empty.
        fun pick(list: List<Entry>, id: String) = list.firstOrNull { it.option.id == id } ?: list.firstOrNull()
        val waterEntry = pick(waterEntries, water)
        // listOfNotNull drops the parts whose lists are empty, so the tip has up to three lines,
        // in the order season, time, water.
        val parts = listOfNotNull(pick(seasonEntries, season), pick(timeEntries, time), waterEntry)
        // Each line reads "name：hint". A water entry with a blank category, or no water entry at
        // all, links to "rumen".
        return Tip(
            parts.joinToString("\n") { "${it.option.name}：${it.hint}" },
            waterEntry?.categoryId?.ifBlank { null } ?: "rumen",
        )
    }
}
