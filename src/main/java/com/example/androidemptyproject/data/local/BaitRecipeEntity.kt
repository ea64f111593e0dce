package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 饵料配方记录
 */
@Entity(tableName = "bait_recipes")
data class BaitRecipeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,               // 配方名
    val targetFish: String,         // 目标鱼
    val mainBait: String,           // 主饵
    val subBait: String = "",       // 副饵
    val tempZone: String = "",      // 水温段，例如"28-30℃"
    val prepSteps: String = "",     // 处理步骤
    val lastWorked: Boolean = false, // 上次是否奏效
    val createdAt: Long = System.currentTimeMillis(),
)
