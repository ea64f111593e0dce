/*
 * Shows one daily question from QuizRepository, adds one tappable option view per answer, and
 * stores the answer in the local daily-quiz table under today's date key. When the screen opens, a
 * coroutine reads today's stored record and, if it belongs to the same question, shows the result
 * and hides the options. A tap compares its index with correctIndex, starts the save in the
 * background and updates the screen at once. QuizRepository.load must run before questionForToday
 * and todayDateKey are used.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.DailyQuizEntity
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar

import kotlinx.coroutines.launch

class QuizActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.home_quiz_title)
        toolbar.setNavigationOnClickListener { finish() }

        val view = layoutInflater.inflate(R.layout.activity_quiz, findViewById(R.id.content), true)
        // Loading has to come first, because the very next line asks the repository for today's
        // question.
        QuizRepository.load(this)

        val question = QuizRepository.questionForToday()
        view.findViewById<TextView>(R.id.subject).text = question.subject
        view.findViewById<TextView>(R.id.prompt).text = question.prompt
        val options = view.findViewById<LinearLayout>(R.id.options)
        val result = view.findViewById<TextView>(R.id.result)

        // Show today's stored answer if this question was already answered
        lifecycleScope.launch {
            val repo = journalRepository(this@QuizActivity)
            val record = repo.dailyQuizDao().get(QuizRepository.todayDateKey())
            // The questionId check means a stored record for today that names a different question
            // is ignored, so the options stay visible and can be answered again.
            if (record != null && record.questionId == question.id) {
                showResult(result, record.answeredCorrect, question.explanation)
                options.visibility = View.GONE
            }
        }

        question.options.forEachIndexed { index, label ->
            val tv = layoutInflater.inflate(R.layout.item_quiz_option, options, false) as TextView
            tv.text = label
            tv.setOnClickListener {
                // For example, with four options and correctIndex 2, only a tap on the third view
                // counts as correct.
                val correct = index == question.correctIndex
                // The save runs in its own coroutine, so the result shown below does not wait for
                // the write to finish.
                lifecycleScope.launch {
                    journalRepository(this@QuizActivity).dailyQuizDao().save(
                        DailyQuizEntity(QuizRepository.todayDateKey(), question.id, correct)
                    )
                }
                showResult(result, correct, question.explanation)
                options.visibility = View.GONE
            }
            options.addView(tv)
        }
    }

    /**
     * Both the stored-record path and the tap path use this, so a restored answer reads exactly
     * like a fresh one.
     */
    private fun showResult(tv: TextView, correct: Boolean, explanation: String) {
        tv.visibility = View.VISIBLE
        tv.text = if (correct) "回答正确\n$explanation" else "回答不对\n$explanation"
    }
}
