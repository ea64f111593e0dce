/*
 * Shows an about screen with a toolbar whose navigation button closes the activity. The body is a
 * fixed multi-line description with the installed version name inserted, followed by an optional
 * filing line from AppConfig.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.google.android.material.appbar.MaterialToolbar

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = "关于"
        toolbar.setNavigationOnClickListener { finish() }

        // Reads this app's version name from the package manager; a null versionName becomes an
        // empty string.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        // With attachToRoot true, inflate returns the content container itself, so the body text
        // view is searched for inside that container.
        layoutInflater.inflate(R.layout.activity_stats, findViewById<ViewGroup>(R.id.content), true)
            .findViewById<TextView>(R.id.body)
            .text = buildString {
                append(
                    """
                    竿语钓鱼手账簿
                    版本 $versionName

                    竿语钓鱼手账簿为「语语」这样的钓友把出钓流程拆成三步：记一场、管鱼塘、调窝料。首页与我的档案帮你看清本季进度，鱼塘清单与窝料配方柜把常去水面和常备饵握在手里，百科支持倒序阅读与收藏，方便上场前快速补课。

                    主要能力
                    · 出钓记录：行程、鱼获与时长，默认存于本机
                    · 鱼塘档案：点位、水情与用饵备忘
                    · 窝料配方：库存与配比，现场好查
                    · 我的：默认昵称「语语」，勋章、收藏与阅读足迹
                    · 登录：用于账号相关能力，未登录亦可使用本机记录

                    百科内容仅供学习与出行参考，请遵守当地法律法规与禁渔规定。
                    问题反馈：feedback@mail.example
                    """.trimIndent()
                )
                // Appended on its own line only when AppConfig returns a non-null value.
                AppConfig.icpFilingLineOrNull()?.let { append("\n").append(it) }
            }
    }
}
