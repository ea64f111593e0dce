package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 线组对决：同一 Pond 下两套 LineRig 对决。
 *
 * @property id 自增主键
 * @property pondId 所在鱼塘 ID
 * @property rigIdA 线组 A ID
 * @property rigIdB 线组 B ID
 * @property articleId 触发本决斗的文章 ID（可选）
 * @property status 状态（默认 active）
 * @property userJudgment 用户主观判断
 * @property createdAt 创建时间（毫秒时间戳）
 * @property lockedAt 锁定时间（毫秒时间戳，可空）
 */
@Entity(tableName = "line_duel", indices = [Index("pondId")])
data class LineDuelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val pondId: String,
    val rigIdA: String,
    val rigIdB: String,
    val articleId: String? = null,
    val status: String = "active",
    val userJudgment: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val lockedAt: Long? = null,
)
