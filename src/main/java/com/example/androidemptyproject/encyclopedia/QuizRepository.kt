/*
 * Reads the quiz questions from a bundled JSON asset once and holds them in memory. It picks
 * today's question by counting days since the epoch in the local time zone. load must return true
 * before questionForToday is called, and the answer a screen stores is keyed by todayDateKey. The
 * same question list therefore gives every device in one zone the same question on the same day.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The daily quiz: one question per local calendar day, taken in turn from daily_quiz.json.
 */
object QuizRepository {
    private const val ASSET_JSON = "daily_quiz.json"

    data class Question(
        val id: String,
        val subject: String,
        val prompt: String,
        val options: List<String>,
        val correctIndex: Int,
        val explanation: String,
    )

    /**
     * Empty until a load succeeds, and kept for the life of the process after that.
     */
    private var questions: List<Question> = emptyList()

    /** Reads the asset once; a failed read leaves the list empty, so the next call retries. */
    fun load(context: Context): Boolean {
        if (questions.isNotEmpty()) return true
        return runCatching {
            val text = context.assets.open(ASSET_JSON).bufferedReader(Charsets.UTF_8).use { it.readText() }
            val arr = JSONObject(text).getJSONArray("questions")
            // A missing key or a wrong type throws inside runCatching, so load returns false and
            // the list stays empty.
            questions = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                val opts = o.getJSONArray("options")
                Question(
                    id = o.getString("id"),
                    subject = o.getString("subject"),
                    prompt = o.getString("prompt"),
                    options = (0 until opts.length()).map { opts.getString(it) },
                    correctIndex = o.getInt("correct_index"),
                    explanation = o.getString("explanation"),
                )
            }
            // An empty "questions" array returns false and leaves the list empty, so the next call
            // reads the asset again.
            questions.isNotEmpty()
        }.getOrDefault(false)
    }

    /** Changes at local midnight, in step with todayDateKey. */
    fun questionForToday(): Question {
        // Throws IllegalStateException when load has not succeeded.
        check(questions.isNotEmpty()) { "quiz not loaded" }
        val now = System.currentTimeMillis()
        // Adding the zone offset moves the day boundary from UTC midnight to local midnight. At
        // UTC+8, 17:00 UTC on day 19_000 becomes 01:00 local time on day 19_001.
        val localDay = (now + TimeZone.getDefault().getOffset(now)) / 86_400_000L
        // Questions come in turn, one a day. With 30 questions, day 19_001 gives index 19_001 % 30
        // = 11.
        return questions[(localDay % questions.size).toInt()]
    }

    /** Today's local date, for example 2024-05-03; the key of the stored answer. */
    fun todayDateKey(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
