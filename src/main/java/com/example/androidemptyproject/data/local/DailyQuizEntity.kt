package com.example.androidemptyproject.data.local

import androidx.room.Entity

// ============================================================
// 每日一题：当日题目与对错持久化
// ============================================================
@Entity(tableName = "daily_quiz", primaryKeys = ["dateKey"])
data class DailyQuizEntity(
    val dateKey: String,        // 日期 key
    val questionId: String,     // 当日题 id
    val answeredCorrect: Boolean,
)
