/*
 * Defines a catch record keyed by a string id that the caller supplies, unlike the autoincrement
 * id of CatchEntity, and indexed by its date string.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 鱼获记录（Room）。
 */
@Entity(
    tableName = "catch_records",
    indices = [Index("date")],
)
/**
 * The pond, rig and duel links are plain columns with no foreign keys, so no cascade or existence
 * check applies to them.
 */
data class CatchRecordRow(
    @PrimaryKey val id: String,
    val date: String,
    val species: String,         // 鱼种
    val count: Int,              // 条数
    val weightKg: Double = 0.0,  // 总重 kg
    val pondId: String = "",
    val pondNameSnapshot: String = "",
    val note: String = "",
    val photoPath: String = "",  // 本地照片路径
    val rigId: String = "",      // 关联的竿套（空 = 未关联）
    // 双竿对比：0 = 未关联
    val duelId: Long = 0L,
    val duelSide: String = "",   // 对比中所属一侧
)
