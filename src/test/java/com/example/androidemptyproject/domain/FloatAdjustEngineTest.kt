/*
 * Pins FloatAdjustEngine.compute's outputs for sample depth, wind, pressure and last-catch inputs.
 */
package com.example.androidemptyproject.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class FloatAdjustEngineTest {
    /**
     * Collects the tune range, fish eye, posture and hint in that order, with the last catch count
     * fixed at 0.
     */
    private fun bands(depth: String, wind: String, pressure: String) =
        FloatAdjustEngine.compute(depth, wind, pressure, 0).run { listOf(tuneLow, tuneHigh, fishEye, posture, tweakHint) }

    @Test
    fun depthSetsTheTuneWindShiftsItAndAKnownPressureHasTheLastWord() {
        assertEquals(listOf(3, 5, 2, "灵", "先保持调目，五竿后只看顿口变化"), bands("shallow", "calm", ""))
        assertEquals(listOf(5, 7, 2, "钝", "压风线或加重半目，子线略放长半厘米"), bands("mid", "breeze", "?"))
        assertEquals(listOf(7, 10, 3, "钝", "减雾化、饵块略小，上推铅座或加重一枚"), bands("deep", "strong", "recook"))
        assertEquals(listOf(4, 6, 2, "灵", "保持子线绷直，前三竿只看顿口"), bands("?", "?", "new"))
        // Shallow water with calm wind gives 3 to 5, and strong wind moves it to 5 to 7. An
        // unknown depth with unknown wind gives 4 to 6.
        assertEquals(listOf(5, 7, 2, "躺", "钩饵卧底拖饵，拉长守窝间隔"), bands("shallow", "strong", "wild"))
    }

    @Test
    fun lastCatchCountPicksTheVerdictAndEndsTheSummary() {
        // The verdict is the third line of summaryText; 0, 2 and 3 catches each pick a different
        // verdict.
        val verdict = { n: Int -> FloatAdjustEngine.compute("mid", "calm", "new", n).summaryText.lines()[2] }
        assertEquals("对照上次 0 尾：尚无线组渔获对照，到场先按推演试五竿", verdict(0))
        assertEquals("对照上次 2 尾：改钝一档再试", verdict(2))
        assertEquals("对照上次 3 尾：沿用当前推演", verdict(3))
    }
}
