/*
 * Keeps a settable filing line and reports it as absent while it is blank.
 */
package com.example.androidemptyproject.config

object AppConfig {

    /** The ICP filing line for the About screen. Blank means none; a build or test may set it. */
    var icpFilingLine: String = ""

    /**
     * Whitespace-only also counts as none, so "  " gives null.
     */
    fun icpFilingLineOrNull(): String? = icpFilingLine.takeIf { it.isNotBlank() }
}
