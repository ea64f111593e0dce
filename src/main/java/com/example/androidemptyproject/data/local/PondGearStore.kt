/*
 * Persists four lists (ponds, line rigs, bait stock and catch records) as JSON arrays under
 * separate keys in one private SharedPreferences file, with add, read, update and delete helpers
 * plus summaries. Reads parse the whole array again, and writes serialize the whole list to
 * replace it, so each change is a load, modify and save cycle with no cache kept between calls. A
 * new row with an empty id gets a prefixed random UUID and is inserted at the front of its list.
 * Deleting a rig also clears that rig's id from ponds, and deleting a catch record first passes
 * its photo path to a caller callback.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.androidemptyproject.R
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Simple store for ponds, line rigs, bait stock and catch records (SharedPreferences). */
object PondGearStore {
    /**
     * Name of the preferences file; all four lists live in it under the keys "ponds", "line_rigs",
     * "bait_stock" and "catch_records".
     */
    private const val PREFS = "pond_gear_store"

    /**
     * Returns a fresh mutable list parsed from storage; edits to it persist only when passed to
     * savePonds. When the list is empty it writes an empty array, so the key exists afterwards.
     */
    fun ponds(context: Context): MutableList<PondRow> {
        val list = loadList(context, "ponds") { parsePond(it) }.toMutableList()
        if (list.isEmpty()) savePonds(context, emptyList())
        return list
    }

    /**
     * Linear search over a freshly parsed list; returns null when no pond has this id.
     */
    fun pondById(context: Context, id: String): PondRow? = ponds(context).find { it.id == id }

    /**
     * An empty id becomes "p_" plus a random UUID, while a non-empty id is kept with no duplicate
     * check. The row goes to index 0, so the newest pond comes first, and the stored row is
     * returned so callers learn the generated id.
     */
    fun addPond(context: Context, row: PondRow): PondRow {
        val list = ponds(context)
        val withId = if (row.id.isEmpty()) row.copy(id = "p_${UUID.randomUUID()}") else row
        list.add(0, withId)
        savePonds(context, list)
        return withId
    }

    /**
     * Replaces the first row with a matching id; an unknown id writes nothing.
     */
    fun updatePond(context: Context, row: PondRow) {
        val list = ponds(context)
        val i = list.indexOfFirst { it.id == row.id }
        if (i >= 0) {
            list[i] = row
            savePonds(context, list)
        }
    }

    /**
     * Removes every row with this id and rewrites the list even when none matched; catch records
     * that refer to the pond are not changed.
     */
    fun deletePond(context: Context, id: String) {
        savePonds(context, ponds(context).filter { it.id != id })
    }

    /**
     * Adds one to visitCount through updatePond; an unknown id returns without writing.
     */
    fun recordPondVisit(context: Context, id: String) {
        val row = pondById(context, id) ?: return
        updatePond(context, row.copy(visitCount = row.visitCount + 1))
    }

    /**
     * Same load-and-seed pattern as ponds, for the "line_rigs" key.
     */
    fun lineRigs(context: Context): MutableList<LineRigRow> {
        val list = loadList(context, "line_rigs") { parseLine(it) }.toMutableList()
        if (list.isEmpty()) saveLineRigs(context, emptyList())
        return list
    }

    fun lineById(context: Context, id: String): LineRigRow? = lineRigs(context).find { it.id == id }

    /**
     * Generated ids here use the "l_" prefix.
     */
    fun addLineRig(context: Context, row: LineRigRow): LineRigRow {
        val list = lineRigs(context)
        val withId = if (row.id.isEmpty()) row.copy(id = "l_${UUID.randomUUID()}") else row
        list.add(0, withId)
        saveLineRigs(context, list)
        return withId
    }

    fun updateLineRig(context: Context, row: LineRigRow) {
        val list = lineRigs(context)
        val i = list.indexOfFirst { it.id == row.id }
        if (i >= 0) {
            list[i] = row
            saveLineRigs(context, list)
        }
    }

    /**
     * After removing the rig, each pond that points at it gets rigId reset to "" through
     * updatePond, which reloads and saves once per affected pond. Catch records keep their rigId.
     */
    fun deleteLineRig(context: Context, id: String) {
        saveLineRigs(context, lineRigs(context).filter { it.id != id })
        ponds(context).forEach { p ->
            if (p.rigId == id) updatePond(context, p.copy(rigId = ""))
        }
    }

    /**
     * Sets favored on the rig with this id and clears it on all others; an unknown id leaves no
     * rig favored.
     */
    fun setFavoredLine(context: Context, id: String) {
        val list = lineRigs(context).map { it.copy(favored = it.id == id) }
        saveLineRigs(context, list)
    }

    /**
     * Uses loadStock instead of loadList, with the same empty-list seeding.
     */
    fun baitStock(context: Context): MutableList<BaitStockRow> {
        val list = loadStock(context).toMutableList()
        if (list.isEmpty()) saveBait(context, emptyList())
        return list
    }

    fun baitById(context: Context, id: String): BaitStockRow? = baitStock(context).find { it.id == id }

    /**
     * Generated ids here use the "b_" prefix.
     */
    fun addBait(context: Context, row: BaitStockRow): BaitStockRow {
        val list = baitStock(context)
        val withId = if (row.id.isEmpty()) row.copy(id = "b_${UUID.randomUUID()}") else row
        list.add(0, withId)
        saveBait(context, list)
        return withId
    }

    fun updateBait(context: Context, row: BaitStockRow) {
        val list = baitStock(context)
        val i = list.indexOfFirst { it.id == row.id }
        if (i >= 0) {
            list[i] = row
            saveBait(context, list)
        }
    }

    fun deleteBait(context: Context, id: String) {
        saveBait(context, baitStock(context).filter { it.id != id })
    }

    /**
     * Changes grams on the row inside the loaded list, then saves that same list. The result is
     * clamped at zero, so 300 g with delta -500 becomes 0.
     */
    fun adjustBait(context: Context, id: String, delta: Int) {
        val list = baitStock(context)
        val row = list.find { it.id == id } ?: return
        row.grams = (row.grams + delta).coerceAtLeast(0)
        saveBait(context, list)
    }

    /**
     * Returns (row count, total grams, rows needing restock). A row is low when it has stock but
     * less than a fifth of capacity by integer division: capacity 2000 gives a limit of 400, so
     * 399 g is low and 400 g is not. Empty rows are counted separately and added, so no row is
     * counted twice.
     */
    fun stockSummary(context: Context): Triple<Int, Int, Int> {
        val list = baitStock(context)
        val totalG = list.sumOf { it.grams }
        val lowCount = list.count { it.grams > 0 && it.grams < it.capacity / 5 }
        val zeroCount = list.count { it.grams == 0 }
        return Triple(list.size, totalG, lowCount + zeroCount)
    }

    /**
     * Rows with fewer than two full 100 g parts (under 200 g) come first, because descending order
     * puts true before false; each group is then sorted by name.
     */
    fun baitStockSorted(context: Context): List<BaitStockRow> {
        return baitStock(context).sortedWith(
            compareByDescending<BaitStockRow> { (it.grams / 100) < 2 }.thenBy { it.name },
        )
    }

    /** One bar part per 100 g. */
    fun baitParts(row: BaitStockRow): Int = row.grams / 100

    /**
     * Bar length in 100 g parts, clamped to 1..20: capacity 2000 gives 20, 50 gives 1 and 5000
     * gives 20, while zero or negative capacity falls back to 20.
     */
    fun baitBarMaxParts(row: BaitStockRow): Int =
        if (row.capacity > 0) (row.capacity / 100).coerceAtLeast(1).coerceAtMost(20) else 20

    fun catchRecords(context: Context): MutableList<CatchRecordRow> {
        val list = loadList(context, "catch_records") { parseCatch(it) }.toMutableList()
        if (list.isEmpty()) saveCatchRecords(context, emptyList())
        return list
    }

    /**
     * Newest first by date, then by id descending. Dates compare as strings, so the order follows
     * time only when the stored format sorts that way as text.
     */
    fun catchRecordsChronological(context: Context): List<CatchRecordRow> =
        catchRecords(context).sortedWith(compareByDescending<CatchRecordRow> { it.date }.thenByDescending { it.id })

    fun catchById(context: Context, id: String): CatchRecordRow? = catchRecords(context).find { it.id == id }

    /**
     * Generated ids here use the "h_" prefix.
     */
    fun addCatchRecord(context: Context, row: CatchRecordRow): CatchRecordRow {
        val list = catchRecords(context)
        val withId = if (row.id.isEmpty()) row.copy(id = "h_${UUID.randomUUID()}") else row
        list.add(0, withId)
        saveCatchRecords(context, list)
        return withId
    }

    fun updateCatchRecord(context: Context, row: CatchRecordRow) {
        val list = catchRecords(context)
        val i = list.indexOfFirst { it.id == row.id }
        if (i >= 0) {
            list[i] = row
            saveCatchRecords(context, list)
        }
    }

    /**
     * Looks up the photo path before rewriting the list and calls onDeletePhoto only for a
     * non-blank path. The default callback does nothing, and the list is saved even when the id is
     * unknown.
     */
    fun deleteCatchRecord(context: Context, id: String, onDeletePhoto: (photoPath: String) -> Unit = {}) {
        val list = catchRecords(context)
        list.find { it.id == id }?.photoPath?.let { path ->
            if (path.isNotBlank()) onDeletePhoto(path)
        }
        saveCatchRecords(context, list.filter { it.id != id })
    }

    /**
     * Returns (record count, total fish, records with a photo); a negative count adds zero to the
     * total.
     */
    fun catchSummary(context: Context): Triple<Int, Int, Int> {
        val list = catchRecords(context)
        val totalFish = list.sumOf { it.count.coerceAtLeast(0) }
        val withPhoto = list.count { it.photoPath.isNotBlank() }
        return Triple(list.size, totalFish, withPhoto)
    }

    /**
     * Records stored without a duelId parse to 0, so passing 0 returns every record not tied to a
     * duel.
     */
    fun catchRecordsForDuel(context: Context, duelId: Long): List<CatchRecordRow> =
        catchRecords(context).filter { it.duelId == duelId }

    /** Fish count of this rig's latest catch record (0 when it has none). */
    fun lastCatchCountForRig(context: Context, rigId: String): Int {
        // A blank rig id returns 0 at once, so records without a rig are never matched. Otherwise
        // the latest record is picked by date descending, with ties going to the smallest id.
        if (rigId.isBlank()) return 0
        return catchRecords(context)
            .filter { it.rigId == rigId }
            .sortedWith(compareByDescending<CatchRecordRow> { it.date }.thenBy { it.id })
            .firstOrNull()
            ?.count
            ?: 0
    }

    /**
     * The side match ignores case. tripCount counts distinct dates, so two records on one date
     * make one trip. lastNote comes from the latest record (by date, then id) that has a non-blank
     * note, or is "" when none has one.
     */
    fun duelSideStats(context: Context, duelId: Long, side: String): LineDuelSideStats {
        val rows = catchRecordsForDuel(context, duelId).filter { it.duelSide.equals(side, ignoreCase = true) }
        val days = rows.map { it.date }.distinct().size
        val lastNote = rows.sortedWith(compareBy<CatchRecordRow> { it.date }.thenBy { it.id })
            .lastOrNull { it.note.isNotBlank() }
            ?.note
            .orEmpty()
        val total = rows.sumOf { it.count.coerceAtLeast(0) }
        return LineDuelSideStats(tripCount = days, fishCount = total, lastNote = lastNote)
    }

    /**
     * Picks the newest record for the pond in the same way as lastCatchCountForRig and formats its
     * species and count; with no record it returns the no-catch string.
     */
    fun latestCatchSummaryForPond(context: Context, pondId: String): String {
        val latest = catchRecords(context)
            .filter { it.pondId == pondId }
            .sortedWith(compareByDescending<CatchRecordRow> { it.date }.thenBy { it.id })
            .firstOrNull()
        return if (latest == null) context.getString(R.string.pond_no_catch_yet) else context.getString(R.string.pond_last_catch_fmt, latest.species, latest.count)
    }

    /**
     * Rewrites the whole key with the given list. apply updates the in-memory preferences at once
     * and writes to disk in the background, so a following read in this process sees the new list.
     */
    fun savePonds(context: Context, list: List<PondRow>) {
        val arr = JSONArray()
        list.forEach { arr.put(pondToJson(it)) }
        prefs(context).edit().putString("ponds", arr.toString()).apply()
    }

    fun saveLineRigs(context: Context, list: List<LineRigRow>) {
        val arr = JSONArray()
        list.forEach { arr.put(lineToJson(it)) }
        prefs(context).edit().putString("line_rigs", arr.toString()).apply()
    }

    private fun saveBait(context: Context, list: List<BaitStockRow>) {
        val arr = JSONArray()
        list.forEach { r ->
            arr.put(
                JSONObject()
                    .put("id", r.id)
                    .put("name", r.name)
                    .put("grams", r.grams)
                    .put("capacity", r.capacity)
                    .put("category", r.category),
            )
        }
        prefs(context).edit().putString("bait_stock", arr.toString()).apply()
    }

    /**
     * A missing key gives an empty list. Malformed JSON, or a row without id, name or grams, makes
     * the JSON calls throw JSONException, which is not caught here.
     */
    private fun loadStock(context: Context): List<BaitStockRow> {
        val raw = prefs(context).getString("bait_stock", null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map { i -> parseBait(arr.getJSONObject(i)) }
    }

    private fun saveCatchRecords(context: Context, list: List<CatchRecordRow>) {
        val arr = JSONArray()
        list.forEach { arr.put(catchToJson(it)) }
        prefs(context).edit().putString("catch_records", arr.toString()).apply()
    }

    /**
     * Shared loader for ponds, rigs and catch records. An absent key gives an empty list;
     * otherwise each array element is passed to parse in stored order.
     */
    private fun <T> loadList(context: Context, key: String, parse: (JSONObject) -> T): List<T> {
        val raw = prefs(context).getString(key, null) ?: return emptyList()
        val arr = JSONArray(raw)
        return (0 until arr.length()).map { i -> parse(arr.getJSONObject(i)) }
    }

    /**
     * Looked up on every call; MODE_PRIVATE limits the file to this app.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun pondToJson(p: PondRow): JSONObject =
        JSONObject()
            .put("id", p.id)
            .put("name", p.name)
            .put("depth", p.depth)
            .put("bottom", p.bottom)
            .put("weekday", p.weekday)
            .put("fishTarget", p.fishTarget)
            .put("note", p.note)
            .put("rigId", p.rigId)
            .put("visitCount", p.visitCount)

    private fun lineToJson(l: LineRigRow): JSONObject =
        JSONObject()
            .put("id", l.id)
            .put("name", l.name)
            .put("mainLine", l.mainLine)
            .put("subLine", l.subLine)
            .put("hook", l.hook)
            .put("lead", l.lead)
            .put("scene", l.scene)
            .put("note", l.note)
            .put("favored", l.favored)

    /**
     * The keys written here are the ones parseCatch reads back. Renaming one on only one side
     * makes old data fall back to defaults, or throw for required keys.
     */
    private fun catchToJson(c: CatchRecordRow): JSONObject =
        JSONObject()
            .put("id", c.id)
            .put("date", c.date)
            .put("species", c.species)
            .put("count", c.count)
            .put("weightKg", c.weightKg)
            .put("pondId", c.pondId)
            .put("pondNameSnapshot", c.pondNameSnapshot)
            .put("note", c.note)
            .put("photoPath", c.photoPath)
            .put("rigId", c.rigId)
            .put("duelId", c.duelId)
            .put("duelSide", c.duelSide)

    /**
     * id, name, depth, bottom and weekday are required through getString; the other fields fall
     * back to "" or 0 when absent.
     */
    private fun parsePond(o: JSONObject): PondRow =
        PondRow(
            id = o.getString("id"),
            name = o.getString("name"),
            depth = o.getString("depth"),
            bottom = o.getString("bottom"),
            weekday = o.getString("weekday"),
            fishTarget = o.optString("fishTarget"),
            note = o.optString("note"),
            rigId = o.optString("rigId"),
            visitCount = o.optInt("visitCount"),
        )

    /**
     * id through lead are required; scene and note default to "" and favored to false.
     */
    private fun parseLine(o: JSONObject): LineRigRow =
        LineRigRow(
            id = o.getString("id"),
            name = o.getString("name"),
            mainLine = o.getString("mainLine"),
            subLine = o.getString("subLine"),
            hook = o.getString("hook"),
            lead = o.getString("lead"),
            scene = o.optString("scene"),
            note = o.optString("note"),
            favored = o.optBoolean("favored"),
        )

    /**
     * grams is required; an absent capacity defaults to 2000 and an absent category to the string
     * given here.
     */
    private fun parseBait(o: JSONObject): BaitStockRow =
        BaitStockRow(
            id = o.getString("id"),
            name = o.getString("name"),
            grams = o.getInt("grams"),
            capacity = o.optInt("capacity", 2000),
            category = o.optString("category", "窝料"),
        )

    /**
     * A record without a count reads as one fish, a missing weight as 0.0 and a missing duelId as
     * 0; absent text fields become "".
     */
    private fun parseCatch(o: JSONObject): CatchRecordRow =
        CatchRecordRow(
            id = o.getString("id"),
            date = o.getString("date"),
            species = o.getString("species"),
            count = o.optInt("count", 1),
            weightKg = o.optDouble("weightKg", 0.0),
            pondId = o.optString("pondId"),
            pondNameSnapshot = o.optString("pondNameSnapshot"),
            note = o.optString("note"),
            photoPath = o.optString("photoPath"),
            rigId = o.optString("rigId"),
            duelId = o.optLong("duelId"),
            duelSide = o.optString("duelSide"),
        )
}
