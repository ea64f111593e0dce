/*
 * Shows a fixed Chinese FAQ under a toolbar whose back arrow closes the screen. The answers are
 * one string literal put into the body text of the stats layout, which is inflated into the
 * content container. With attach set to true, inflate returns that container, so the body view is
 * looked up inside it. trimIndent strips the shared indentation and keeps the blank lines between
 * questions.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

class FaqActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.mine_faq)
        toolbar.setNavigationOnClickListener { finish() }

        // Reuses the stats layout for its scrolling body text, as AboutActivity does.
        layoutInflater.inflate(R.layout.activity_stats, findViewById<ViewGroup>(R.id.content), true)
            .findViewById<TextView>(R.id.body)
            .text = """
                问：不登录能用吗？
                答：能。出钓记录、鱼塘、配方等都存在本机，登录只用于账号相关能力。

                问：数据会上传吗？
                答：不会。记录默认只保存在本机，卸载应用后会一并清除。

                问：勋章怎么点亮？
                答：记录出钓、收获，打卡钓点，阅读百科，达到条件后自动点亮，可在“我的”里查看勋章墙。

                问：每日一题答错了能重答吗？
                答：每天一题，答过即记录结果，第二天会换新题。

                问：百科内容可以直接照做吗？
                答：仅供学习与出行参考，请遵守当地法律法规与禁渔规定。
            """.trimIndent()
    }
}
