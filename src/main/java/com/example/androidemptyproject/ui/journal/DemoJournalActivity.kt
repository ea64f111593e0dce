/*
 * Builds a read-only sample page from the bundled demo_journal.json asset: the whole file is read
 * into one string, each trip and each catch inside it is turned into formatted lines in a single
 * StringBuilder, and the result is set on one TextView.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

import org.json.JSONObject

class DemoJournalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "演示记录"
        toolbar.setNavigationOnClickListener { finish() }

        // With attachToRoot true, inflate returns the content container, so the body TextView is
        // looked up inside the layout just attached to it.
        val tv = layoutInflater.inflate(R.layout.activity_stats, findViewById(R.id.content), true)
            .findViewById<TextView>(R.id.body)

        // use closes the reader even if readText throws.
        val json = assets.open("demo_journal.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        val sb = StringBuilder("以下为演示内容，帮助了解记录页展示效果。\n\n")
        // getJSONArray, getString, getInt and getDouble throw JSONException when a key is missing
        // or has the wrong type, and nothing here catches it.
        val trips = root.getJSONArray("trips")
        for (i in 0 until trips.length()) {
            val t = trips.getJSONObject(i)
            sb.append("【${t.getString("date")}】${t.getString("spot_name")}\n")
            sb.append("时长 ${t.getInt("duration_minutes")} 分 · ${t.getString("bait")}\n")
            val catches = t.getJSONArray("catches")
            // A trip with an empty catches array prints only its date, spot and duration lines,
            // then the blank separator line.
            for (j in 0 until catches.length()) {
                val c = catches.getJSONObject(j)
                sb.append("  ${c.getString("species")} × ${c.getInt("count")} · ${c.getDouble("weight_kg")} kg\n")
            }
            sb.append("\n")
        }
        tv.text = sb.toString()
    }
}
