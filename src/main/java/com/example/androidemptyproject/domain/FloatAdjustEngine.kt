/*
 * Derives float tuning advice from depth, wind and pressure bands plus the last catch count in one
 * pure pass. Depth picks the base tuning range and fishing mark, wind shifts the range and sets a
 * first posture and hint, pressure may overwrite those two, and the catch count picks a verdict.
 * Everything is then joined into a FloatAdjustResult with a three-line summary.
 */
package com.example.androidemptyproject.domain

object FloatAdjustEngine {
    fun compute(
        depthBand: String,
        windBand: String,
        pressureBand: String,
        lastCatchCount: Int
    ): FloatAdjustResult {
        // 1. 深度调目
        var tuneLow: Int
        var tuneHigh: Int
        var fishEye: Int

        when (depthBand) {
            "deep" -> {
                tuneLow = 5
                tuneHigh = 8
                fishEye = 3
            }
            "shallow" -> {
                tuneLow = 3
                tuneHigh = 5
                fishEye = 2
            }
            else -> {
                // Any depth other than deep or shallow, including unknown strings, uses this
                // middle setting.
                tuneLow = 4
                tuneHigh = 6
                fishEye = 2
            }
        }

        // 2. 风力调整
        var posture: String
        var tweakHint: String

        when (windBand) {
            "breeze" -> {
                posture = "钝"
                tweakHint = "压风线或加重半目，子线略放长半厘米"
                tuneLow += 1
                tuneHigh += 1
            }
            "strong" -> {
                posture = "钝"
                tweakHint = "降竿半米 + 子线略粗一档，只动铅不重开饵"
                // Wind moves both bounds but never fishEye: deep with strong wind gives a 7–10
                // range with the mark still at 3.
                tuneLow += 2
                tuneHigh += 2
            }
            else -> {
                posture = "灵"
                tweakHint = "先保持调目，五竿后只看顿口变化"
            }
        }

        // 3. 钓压调整
        when (pressureBand) {
            "new" -> {
                // A matched pressure band replaces the wind posture and hint entirely, though the
                // wind's range shift stays; any other value keeps the wind's posture and hint.
                tweakHint = "保持子线绷直，前三竿只看顿口"
                posture = "灵"
            }
            "recook" -> {
                tweakHint = "减雾化、饵块略小，上推铅座或加重一枚"
                posture = "钝"
            }
            "wild" -> {
                posture = "躺"
                tweakHint = "钩饵卧底拖饵，拉长守窝间隔"
            }
        }

        // 4. 上次收获对照
        val compareVerdict: String
        // Zero or negative counts mean no comparison yet, and 1–2 fish suggest going duller.
        if (lastCatchCount <= 0) {
            compareVerdict = "尚无线组渔获对照，到场先按推演试五竿"
        } else if (lastCatchCount < 3) {
            compareVerdict = "改钝一档再试"
        } else {
            compareVerdict = "沿用当前推演"
        }

        // 5. 拼合白话（≤3 行）
        val summaryLine1 = "调 ${tuneLow}—${tuneHigh} 目，钓 ${fishEye} 目，姿态「${posture}」。"
        val summaryLine2 = "改法：$tweakHint"
        val summaryLine3 = "对照上次 $lastCatchCount 尾：$compareVerdict"
        // The lines are joined with newlines so the summary shows as three rows.
        val summaryText = "$summaryLine1\n$summaryLine2\n$summaryLine3"

        return FloatAdjustResult(
            tuneLow = tuneLow,
            tuneHigh = tuneHigh,
            fishEye = fishEye,
            posture = posture,
            tweakHint = tweakHint,
            compareVerdict = compareVerdict,
            summaryText = summaryText
        )
    }
}
