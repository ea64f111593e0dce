package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.BaitRecipeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Insert when `recipe.id` is 0, otherwise update. Returns the row id. */
suspend fun JournalRepository.saveBaitRecipe(recipe: BaitRecipeEntity): Long = withContext(Dispatchers.IO) {
    if (recipe.id != 0L) {
        db.baitRecipeDao().update(recipe)
        recipe.id
    } else {
        // The new row id comes from insert, since recipe.id is still 0 here.
        db.baitRecipeDao().insert(recipe)
    }
}
