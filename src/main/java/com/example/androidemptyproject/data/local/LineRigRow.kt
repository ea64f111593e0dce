package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 线组实体。
 *
 * @property id 线组 ID
 * @property name 线组名称
 * @property mainLine 主线（如 "EGI 18#"）
 * @property subLine 子线
 * @property hook 钩
 * @property lead 铅（如 "9号活铅"）
 * @property scene 使用场景
 * @property note 备注
 * @property favored 是否珍藏
 */
@Entity(tableName = "line_rig")
data class LineRigRow(
    @PrimaryKey val id: String,
    val name: String,
    val mainLine: String,
    val subLine: String,
    val hook: String,
    val lead: String,
    val scene: String = "",
    val note: String = "",
    val favored: Boolean = false,
)
