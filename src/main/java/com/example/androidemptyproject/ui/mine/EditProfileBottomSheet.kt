/*
 * A bottom sheet that shows the saved nickname and bio from JournalPrefs and writes them back on
 * save. The caller opens it through show, giving a callback that runs after a successful save so
 * the caller can refresh its profile view. Cancel closes the sheet without writing anything. Save
 * trims both fields, refuses a blank nickname and keeps the sheet open.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Edits the profile nickname and bio in JournalPrefs. A blank nickname is refused; a blank bio is
 * saved as blank and shown as the default.
 */
class EditProfileBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set by show. It is a plain field, so it is lost if the system recreates the sheet.
     */
    var onSaved: (() -> Unit)? = null

    companion object {
        const val TAG = "EditProfileBottomSheet"

        /**
         * Uses the host's parentFragmentManager, so the sheet belongs to the same manager as the
         * host fragment.
         */
        fun show(host: Fragment, onSaved: () -> Unit) {
            EditProfileBottomSheet().apply { this.onSaved = onSaved }
                .show(host.parentFragmentManager, TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_edit_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tilNickname = view.findViewById<TextInputLayout>(R.id.til_nickname)
        val inNickname = view.findViewById<TextInputEditText>(R.id.input_nickname)
        val inBio = view.findViewById<TextInputEditText>(R.id.input_bio)
        // Pre-fills the fields with the saved values so the user edits the current text.
        inNickname.setText(JournalPrefs.nickname)
        inBio.setText(JournalPrefs.bio)
        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            val nickname = inNickname.text?.toString()?.trim().orEmpty()
            // Input made only of spaces also fails, because it was trimmed above. The sheet stays
            // open with the error shown.
            if (nickname.isEmpty()) {
                tilNickname.error = "昵称不能为空"
                return@setOnClickListener
            }
            JournalPrefs.nickname = nickname
            // The bio is trimmed and may be saved blank.
            JournalPrefs.bio = inBio.text?.toString()?.trim().orEmpty()
            // The callback runs after both values are written, so the caller reads the new ones.
            onSaved?.invoke()
            dismiss()
        }
    }
}
