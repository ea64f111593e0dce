/*
 * Holds the engine's tuning range, fishing mark, posture, hint, verdict and three-line summary.
 */
package com.example.androidemptyproject.domain

data class FloatAdjustResult(
    val tuneLow: Int,
    val tuneHigh: Int,
    val fishEye: Int,
    val posture: String,
    val tweakHint: String,
    val compareVerdict: String,
    val summaryText: String
)
