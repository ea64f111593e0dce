/*
 * Debrief row linking a catch record and a pond to notes on bite, nest amount, rig and next
 * change. It is indexed on catchRecordId and pondId for the DAO lookups.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "catch_debrief", indices = [Index("catchRecordId"), Index("pondId")])
data class CatchDebriefEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val catchRecordId: String,
    val pondId: String,
    val biteType: String,
    val nestAmount: String,
    val rigSide: String,
    val nextChange: String,
    val deductGrams: Int = 0,    // 扣减的饵料量（克）
    val baitStockId: String = "", // 扣减对象库存ID，空=未指定
    val createdAt: Long = System.currentTimeMillis(),
)
