/*
 * Exercises the encyclopedia tab. It checks that the category chips follow
 * EncyclopediaRepository's reversed order and that picking a chip lists that category's articles.
 * Search mode must find a known title, show the no-result text for a miss, and restore the
 * category view when toggled off. Finally a listed article must open.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.opens
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WikiFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun aCategoryListsItsArticlesSearchFindsOrSaysNoResultAndAnArticleOpens() {
        val main = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("extra_tab", R.id.tab_category),
        ).setup().get()
        val chips = main.findViewById<LinearLayout>(R.id.category_chips)
        val list = main.findViewById<RecyclerView>(R.id.list)
        val empty = main.findViewById<TextView>(R.id.wiki_empty)
        val search = main.findViewById<EditText>(R.id.search)
        // Settles first, then reads the titles of the rows currently laid out.
        fun titles(): List<String> {
            settle()
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        }
        val categories = EncyclopediaRepository.categoriesReversed()
        // The chips appear in the same order as categoriesReversed.
        assertEquals(categories.map { it.name }, (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text })

        val second = categories[1]
        chips.getChildAt(1).performClick()
        val expected = EncyclopediaRepository.byCategoryReversed(second.id).map { it.title }
        assertTrue(expected.isNotEmpty())
        // Only as many titles as are laid out are compared, because rows off screen are not
        // children of the list.
        assertEquals(expected.take(titles().size), titles())

        main.findViewById<View>(R.id.btn_search_toggle).performClick()
        // Entering search mode hides the category strip.
        assertEquals(View.GONE, main.findViewById<View>(R.id.category_scroll).visibility)
        search.setText("浮漂")
        assertTrue("认识浮漂" in titles())
        search.setText("没有这个词")
        // A query with no match empties the list and shows the no-result message.
        assertEquals(emptyList<String>(), titles())
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.wiki_search_no_result), empty.text)
        main.findViewById<View>(R.id.btn_search_toggle).performClick()
        // Leaving search mode clears the query, hides the empty message and brings back the chosen
        // category's list.
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, empty.visibility)
        assertEquals(expected.take(titles().size), titles())

        list.getChildAt(0).performClick()
        // The opened article shows the first listed title.
        assertTrue(expected[0] in Ui.visibleTexts(main.opens<ArticleDetailActivity>().window.decorView))
    }
}
