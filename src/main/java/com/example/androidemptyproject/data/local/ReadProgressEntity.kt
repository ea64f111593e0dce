package com.example.androidemptyproject.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** 已读文章记录。 */
@Entity(tableName = "read_progress")
data class ReadProgressEntity(
    @PrimaryKey @ColumnInfo(name = "article_id") val articleId: String,
    @ColumnInfo(name = "read_at") val readAt: Long = System.currentTimeMillis(),
)
