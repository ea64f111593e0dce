/*
 * Walks the recipe cabinet from the Mine tab's preview card. The edit helper opens the editor from
 * whatever the cabinet started, fills and saves it, reloads the cabinet, then moves the clock on a
 * minute. Two added recipes show newest first, and editing the older one must leave it second,
 * with the new details shown.
 */
package com.example.androidemptyproject.ui.recipe

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.TestDb
import com.example.androidemptyproject.Ui
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.rowTexts
import com.example.androidemptyproject.ui.settle
import com.example.androidemptyproject.ui.type
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The recipe cabinet offers a list, add and edit; it has no delete. */
@RunWith(RobolectricTestRunner::class)
class BaitRecipeTest {
    @After
    fun tearDown() = TestDb.reset()

    @Test
    fun recipesAreAddedAndAnEditedRecipeKeepsItsPlaceInTheList() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_mine).performClick()
        Ui.waitFor { main.findViewById<View>(R.id.card_recipe_preview) != null }
        main.findViewById<View>(R.id.card_recipe_preview).performClick()
        // The controller is kept rather than the activity alone, so the helper can pause and
        // resume it to reload the list.
        val cabinet = Robolectric.buildActivity(BaitRecipeListActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val list = cabinet.get().findViewById<RecyclerView>(R.id.list)

        // The editor is built from the cabinet's next started intent, so open must start exactly
        // one editor.
        fun edit(open: () -> Unit, fill: BaitRecipeEditorActivity.() -> Unit) {
            open()
            val editor = Robolectric.buildActivity(BaitRecipeEditorActivity::class.java, shadowOf(cabinet.get()).nextStartedActivity).setup().get()
            editor.fill()
            editor.findViewById<View>(R.id.btn_save).performClick()
            Ui.waitFor { editor.isFinishing }
            // The list reloads on resume, which is how the saved recipe reaches it.
            cabinet.pause().resume()
            // Recipes made or changed later carry a later time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        }
        // The trailing Unit makes the lambda a () -> Unit, as the helper's open parameter
        // requires.
        val add = { cabinet.get().findViewById<View>(R.id.btn_add).performClick(); Unit }
        edit(add) {
            // Saving with nothing filled in is refused with a toast, and the editor stays open.
            findViewById<View>(R.id.btn_save).performClick()
            assertEquals("名称、目标鱼和主饵必填", ShadowToast.getTextOfLatestToast())
            assertFalse(isFinishing)
            type(R.id.name, "春季鲫鱼饵")
            type(R.id.target_fish, "鲫鱼")
            type(R.id.main_bait, "商品饵")
            findViewById<View>(R.id.temp_cool).performClick()
        }
        edit(add) {
            type(R.id.name, "鲤鱼玉米饵")
            type(R.id.target_fish, "鲤鱼")
            type(R.id.main_bait, "玉米")
        }
        settle { rowTexts(list).size == 2 }
        // The later recipe comes first. With no temperature chosen, the second column shows a
        // dash, and the third shows the main bait.
        assertEquals(
            listOf(listOf("鲤鱼玉米饵", "鲤鱼 · —", "玉米"), listOf("春季鲫鱼饵", "鲫鱼 · 偏凉", "商品饵")),
            rowTexts(list),
        )

        // Opens the older recipe, which sits at index 1.
        edit({ list.getChildAt(1).performClick() }) {
            // Waits until the stored recipe has been loaded into the form before changing it.
            Ui.waitFor { findViewById<EditText>(R.id.name).text.isNotEmpty() }
            type(R.id.prep_steps, "加水静置五分钟")
            findViewById<View>(R.id.last_worked).performClick()
        }
        // Despite its later time the edited recipe stays at index 1, and its third column now
        // shows the prep steps instead of the main bait.
        settle { rowTexts(list)[1][1].endsWith("上次有效") }
        assertEquals(
            listOf(listOf("鲤鱼玉米饵", "鲤鱼 · —", "玉米"), listOf("春季鲫鱼饵", "鲫鱼 · 偏凉 · 上次有效", "加水静置五分钟")),
            rowTexts(list),
        )
    }
}
