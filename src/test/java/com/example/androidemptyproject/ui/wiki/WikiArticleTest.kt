/*
 * One test walks from MainActivity's memo button to a category list, then through the category
 * tab's chips and search, into an article whose sections, read mark and favourite toggle are
 * checked, and on to a trip editor opened from it. The other test calls ArticleSectionParser.parse
 * directly with headings, a lead, entities, blank headings and blank input. Each screen is built
 * from the intent the previous one started, and Ui.waitFor is used where content appears after a
 * delay.
 */
package com.example.androidemptyproject.ui.wiki

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.rowOf
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.util.ArticleSectionParser
import com.example.androidemptyproject.util.ArticleSectionParser.Section
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A tall screen, so that every row of a list is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WikiArticleTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun categoryListsSearchAndAnArticleReadFavouredAndLoggedFrom() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The memo button only exists once the main screen has loaded its content.
        Ui.waitFor { main.findViewById<View>(R.id.btn_memo_wiki) != null }
        main.findViewById<View>(R.id.btn_memo_wiki).performClick()
        val category = Robolectric.buildActivity(WikiArticlesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The memo starts on "pond", whose tips come from the technique category.
        assertEquals("钓鱼技巧", category.findViewById<MaterialToolbar>(R.id.toolbar).title)
        // Only the first text of each row, the title, is compared, and the order is part of the
        // check.
        assertEquals(listOf("抄鱼不跑鱼", "抛竿准确的诀窍", "调漂入门：调四钓二"), rowTexts(category.findViewById(R.id.list)).map { it[0] })

        main.findViewById<View>(R.id.tab_category).performClick()
        Ui.waitFor { main.findViewById<View>(R.id.category_chips) != null }
        val list = main.findViewById<RecyclerView>(R.id.list)
        // Chips are matched by their text; first throws if no chip has it.
        main.findViewById<LinearLayout>(R.id.category_chips).children.first { (it as TextView).text == "常见鱼类" }.performClick()
        assertEquals(listOf("草鱼", "鲤鱼", "鲫鱼"), rowTexts(list).map { it[0] })
        main.findViewById<View>(R.id.btn_search_toggle).performClick()
        val search = main.findViewById<EditText>(R.id.search)
        search.setText("没有这个词")
        // A term with no match leaves the list empty and shows the not-found message in the empty
        // view.
        assertEquals(listOf("没有找到相关文章"), Ui.visibleTexts(main.findViewById(R.id.wiki_empty)))
        search.setText("鲫鱼")
        // The results include articles whose titles lack the term, and the title that matches
        // exactly comes last.
        assertEquals(listOf("鱼钩怎么选", "蚯蚓的用法", "认识浮漂", "主线与子线怎么配", "鲫鱼"), rowTexts(list).map { it[0] })

        rowOf(list, "鲫鱼").performClick()
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val sections = article.findViewById<LinearLayout>(R.id.article_sections)
        // The article body is split into one child view per heading, titles in document order.
        assertEquals(listOf("习性", "钓法"), sections.children.map { it.findViewById<TextView>(R.id.section_title).text.toString() }.toList())
        assertTrue(sections.getChildAt(1).findViewById<TextView>(R.id.section_body).text.contains("• 小钩细线，子线 0.4～0.8 号"))
        val readStatus = article.findViewById<TextView>(R.id.tv_read_status)
        // The read status is already shown before the read button is pressed.
        Ui.waitFor { readStatus.isShown }
        assertTrue(readStatus.text.startsWith("阅读于 "))
        article.findViewById<View>(R.id.btn_read).performClick()
        Ui.waitFor { ShadowToast.getTextOfLatestToast() == "已读" }
        // After pressing the read button the repository holds exactly one read.
        assertEquals(1, runBlocking { app.journalRepository().readCount() })

        val fav = article.findViewById<TextView>(R.id.btn_fav)
        fav.performClick()
        Ui.waitFor { fav.text == "已收藏" }
        // The favourite is stored under the article's id, yulei-01.
        assertTrue(runBlocking { app.journalRepository().favoriteDao().isFavorite("yulei-01") })
        fav.performClick()
        Ui.waitFor { fav.text == "收藏" }
        // A second click removes it, bringing the favourite count back to zero.
        assertEquals(0, runBlocking { app.journalRepository().favoriteCount() })

        article.findViewById<View>(R.id.btn_log).performClick()
        val trip = Robolectric.buildActivity(TripEditorActivity::class.java, shadowOf(article).nextStartedActivity).setup().get()
        // The trip editor opens with the species field set to the article's title.
        assertEquals("鲫鱼", trip.findViewById<EditText>(R.id.species).text.toString())
    }

    @Test
    fun sectionsSplitAtHeadingsKeepTheLeadAndDropEmptyHeadings() {
        // Surrounding spaces are dropped; text before the first heading becomes a section with a
        // null title; tags inside a heading are removed and its entities decoded, so the bold A
        // &amp; B becomes A & B; the blank heading, which has no body, is dropped; the last
        // heading with nothing after it still gets a section, whose body is the nbsp entity.
        assertEquals(
            listOf(Section(null, "<p>导语</p>"), Section("A & B", "<p>一</p>"), Section("空", "&nbsp;")),
            ArticleSectionParser.parse(" <p>导语</p><h3><b>A &amp; B</b></h3><p>一</p><h3> </h3><h3>空</h3> "),
        )
        // With no heading the whole input is one section with a null title.
        assertEquals(listOf(Section(null, "<p>无标题</p>")), ArticleSectionParser.parse("<p>无标题</p>"))
        // Blank input gives no sections at all.
        assertEquals(emptyList<Section>(), ArticleSectionParser.parse("  "))
    }
}
