/*
 * Reads the bundled asset form_picklists.json once and serves form choice lists from its named
 * arrays. Each public getter calls root, which parses on first use and returns the kept object
 * after that, then reads one key through strings or intList. A missing key yields an empty list
 * rather than an error.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import org.json.JSONObject

/** 资产内选项：form_picklists.json */
object FormPicklists {
    /**
     * Stays null until the first root call that succeeds; after that the asset is not read again.
     */
    private var cached: JSONObject? = null

    private fun root(context: Context): JSONObject {
        cached?.let { return it }
        // Throws if the asset is missing or its text is not a JSON object; nothing is cached then,
        // so the next call tries again.
        val text = context.assets.open("form_picklists.json").bufferedReader().use { it.readText() }
        return JSONObject(text).also { cached = it }
    }

    fun species(context: Context): List<String> = strings(root(context), "species")

    /**
     * Example: if pricePerKg is absent, or has no entry for the given species, the result is 18.0.
     */
    fun suggestedPrice(context: Context, species: String): Double {
        val prices = root(context).optJSONObject("pricePerKg") ?: return 18.0
        return if (prices.has(species)) prices.getDouble(species) else 18.0
    }

    fun pondBottom(context: Context): List<String> = strings(root(context), "pondBottom")

    fun visitWeekday(context: Context): List<String> = strings(root(context), "visitWeekday")

    fun mainLine(context: Context): List<String> = strings(root(context), "mainLine")

    fun subLine(context: Context): List<String> = strings(root(context), "subLine")

    fun hookSize(context: Context): List<String> = strings(root(context), "hookSize")

    fun leadType(context: Context): List<String> = strings(root(context), "leadType")

    fun baitCategory(context: Context): List<String> = strings(root(context), "baitCategory")

    fun baitName(context: Context): List<String> = strings(root(context), "baitName")

    fun seasonGoalTailSuggestions(context: Context): List<Int> = intList(root(context), "seasonGoalTailSuggestions")

    fun seasonGoalWeightSuggestions(context: Context): List<Int> = intList(root(context), "seasonGoalWeightSuggestions")

    fun reviewPitfallHints(context: Context): List<String> = strings(root(context), "reviewPitfallHints")

    fun reviewNextFixHints(context: Context): List<String> = strings(root(context), "reviewNextFixHints")

    private fun strings(json: JSONObject, key: String): List<String> {
        // getString throws on an element that cannot be read as a string.
        val arr = json.optJSONArray(key) ?: return emptyList()
        return (0 until arr.length()).map { arr.getString(it) }
    }

    private fun intList(json: JSONObject, key: String): List<Int> {
        // getInt throws on an element that cannot be converted to an int.
        val arr = json.optJSONArray(key) ?: return emptyList()
        return (0 until arr.length()).map { arr.getInt(it) }
    }
}
