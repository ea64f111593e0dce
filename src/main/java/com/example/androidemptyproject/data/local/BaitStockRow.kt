/*
 * Bait stock entry: grams is mutable, and capacity defaults to 2000.
 */
package com.example.androidemptyproject.data.local

data class BaitStockRow(
    val id: String,
    val name: String,
    var grams: Int,
    val capacity: Int = 2000,
    val category: String = "窝料",
)
