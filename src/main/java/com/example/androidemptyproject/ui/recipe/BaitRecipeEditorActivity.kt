/*
 * Provides a screen that either creates a new bait recipe or edits an existing one, chosen by the
 * id extra set through intent(). onCreate reads the id, sets the toolbar title, and inflates the
 * form into the shared toolbar layout. For a positive id it also loads the stored recipe in the
 * background and fills the form through bind. Save checks the required fields and builds an entity
 * using readTemp and the loaded record. It then saves the entity in the lifecycle scope and closes
 * the screen.
 */
package com.example.androidemptyproject.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.saveBaitRecipe
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class BaitRecipeEditorActivity : AppCompatActivity() {

    /**
     * Zero marks a new recipe. A positive value is the stored recipe being edited and is written
     * back as the entity id on save.
     */
    private var recipeId = 0L
    /**
     * Holds the recipe read from the repository. It is null for a new recipe or when no record was
     * found, and save reads only its createdAt.
     */
    private var loaded: BaitRecipeEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recipeId = intent.getLongExtra(EXTRA_ID, 0L)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(if (recipeId == 0L) R.string.recipe_add else R.string.recipe_edit)
            setNavigationOnClickListener { finish() }
        }
        // With attachToRoot set, inflate returns the content container instead of the form, but
        // the form's views can still be found by searching that container's descendants.
        val root = layoutInflater.inflate(
            R.layout.activity_bait_recipe_editor,
            findViewById(R.id.content),
            true
        )
        // An existing recipe is loaded and shown for editing
        if (recipeId > 0) {
            lifecycleScope.launch {
                // If the repository returns null, the form stays empty and loaded stays null, so a
                // later save stamps a fresh creation time.
                journalRepository().getBaitRecipe(recipeId)?.let { loaded = it; bind(root, it) }
            }
        }
        root.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { save(root) }
    }

    private fun bind(root: View, r: BaitRecipeEntity) {
        root.findViewById<TextInputEditText>(R.id.name).setText(r.name)
        root.findViewById<TextInputEditText>(R.id.target_fish).setText(r.targetFish)
        root.findViewById<TextInputEditText>(R.id.main_bait).setText(r.mainBait)
        root.findViewById<TextInputEditText>(R.id.sub_bait).setText(r.subBait)
        root.findViewById<TextInputEditText>(R.id.prep_steps).setText(r.prepSteps)
        root.findViewById<SwitchMaterial>(R.id.last_worked).isChecked = r.lastWorked
        // The stored zone is compared against the current resource strings. A value that matches
        // none of them leaves every chip unchecked.
        when (r.tempZone) {
            getString(R.string.recipe_temp_cold) -> root.findViewById<Chip>(R.id.temp_cold).isChecked = true
            getString(R.string.recipe_temp_cool) -> root.findViewById<Chip>(R.id.temp_cool).isChecked = true
            getString(R.string.recipe_temp_warm) -> root.findViewById<Chip>(R.id.temp_warm).isChecked = true
            getString(R.string.recipe_temp_hot) -> root.findViewById<Chip>(R.id.temp_hot).isChecked = true
        }
    }

    /**
     * Checks the chips in cold, cool, warm, hot order and returns the label of the first checked
     * one, or an empty string when none is checked.
     */
    private fun readTemp(root: View): String = when {
        root.findViewById<Chip>(R.id.temp_cold).isChecked -> getString(R.string.recipe_temp_cold)
        root.findViewById<Chip>(R.id.temp_cool).isChecked -> getString(R.string.recipe_temp_cool)
        root.findViewById<Chip>(R.id.temp_warm).isChecked -> getString(R.string.recipe_temp_warm)
        root.findViewById<Chip>(R.id.temp_hot).isChecked -> getString(R.string.recipe_temp_hot)
        else -> ""
    }

    private fun save(root: View) {
        val name = root.findViewById<TextInputEditText>(R.id.name).text.toString().trim()
        val fish = root.findViewById<TextInputEditText>(R.id.target_fish).text.toString().trim()
        val main = root.findViewById<TextInputEditText>(R.id.main_bait).text.toString().trim()
        // Only name, target fish and main bait are required. They are trimmed before the check, so
        // input made only of spaces counts as blank, while sub bait and prep steps are stored
        // untrimmed.
        if (name.isBlank() || fish.isBlank() || main.isBlank()) {
            Toast.makeText(this, R.string.recipe_required, Toast.LENGTH_SHORT).show()
            return
        }
        val entity = BaitRecipeEntity(
            id = recipeId,
            name = name,
            targetFish = fish,
            mainBait = main,
            subBait = root.findViewById<TextInputEditText>(R.id.sub_bait).text.toString(),
            tempZone = readTemp(root),
            prepSteps = root.findViewById<TextInputEditText>(R.id.prep_steps).text.toString(),
            lastWorked = root.findViewById<SwitchMaterial>(R.id.last_worked).isChecked,
            // An edit keeps the recipe's place in the newest-first list.
            createdAt = loaded?.createdAt ?: System.currentTimeMillis(),
        )
        // finish runs only after saveBaitRecipe returns, so the screen stays open until the save
        // call completes.
        lifecycleScope.launch {
            journalRepository().saveBaitRecipe(entity)
            finish()
        }
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Leaving out id passes zero, which opens the editor in add mode.
         */
        fun intent(context: Context, id: Long = 0L): Intent =
            Intent(context, BaitRecipeEditorActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
