package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 钓场实体。
 *
 * @property id 钓场 ID
 * @property name 钓场名称
 * @property depth 可知水深（如 "1-2m"）
 * @property bottom 底质外观（如 "泥底偏硬"）
 * @property weekday 周几开（如 "周二周四"）
 * @property fishTarget 主要目标鱼种（如 "鲫/白"）
 * @property note 日常备注
 * @property rigId 默认 / 当前钓位用的线组 ID（默认为空串）
 * @property visitCount 登场次数
 */
@Entity(tableName = "ponds")
data class PondRow(
    @PrimaryKey val id: String,
    val name: String,
    val depth: String,
    val bottom: String,
    val weekday: String,
    val fishTarget: String = "",
    val note: String = "",
    val rigId: String = "",
    val visitCount: Int = 0,
)
