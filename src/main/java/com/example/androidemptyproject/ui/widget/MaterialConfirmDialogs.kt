/*
 * Shows a Material alert dialog that asks the user to confirm a delete, and runs the given
 * callback only when the delete button is pressed.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import com.example.androidemptyproject.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object MaterialConfirmDialogs {

    fun showDeleteConfirm(
        context: Context,
        title: String = context.getString(R.string.common_delete),
        message: String,
        onConfirm: () -> Unit
    ) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.common_delete) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
