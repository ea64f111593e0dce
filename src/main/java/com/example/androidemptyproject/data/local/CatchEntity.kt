/*
 * Defines the Room row for one catch linked to a parent TripEntity through tripId. Deleting that
 * parent row deletes its catches by the cascading foreign key, and the tripId index serves lookups
 * and cascades by trip.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 钓获记录（Room）。
 * - 主键：自增
 * - 关联钓行：tripId（外键，级联删除）
 */
@Entity(
    tableName = "catches",
    foreignKeys = [
        ForeignKey(
            entity = TripEntity::class,
            parentColumns = ["id"],
            childColumns = ["tripId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("tripId")],
)
/**
 * An id of 0 lets Room assign the next autoincrement value on insert. The weight and length fields
 * stay null when they were not recorded.
 */
data class CatchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripId:         Long,
    val species:        String,              // 鱼种
    val count:          Int = 1,             // 尾数
    val totalWeightKg:  Double? = null,      // 总重（kg）
    val singleWeightKg: Double? = null,      // 单尾重（kg）
    val lengthCm:       Double? = null,      // 长度（cm）
    val released:       Boolean = false,     // 是否放生
    val remark:         String = "",
    val photoPath:      String? = null,      // 照片路径
)
