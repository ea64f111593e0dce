package com.example.androidemptyproject.data.local

/**
 * 线组对决：某套 LineRig 统计数据。
 *
 * @property tripCount 该线组出钩次数
 * @property fishCount 该线组钓获条数
 * @property lastNote 最后一条备注
 */
data class LineDuelSideStats(
    val tripCount: Int,
    val fishCount: Int,
    val lastNote: String,
)
