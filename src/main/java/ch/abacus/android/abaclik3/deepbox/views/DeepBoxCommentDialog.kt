/*
 * Shows a bottom sheet for editing a comment and passes the edited text to the callback when the
 * save button is pressed. display hosts it on the activity's support fragment manager.
 * onCreateView inflates the layout, and onViewCreated then fills in the text, wires the save
 * button, focuses the field and asks for the soft keyboard.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.utils.AbaUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

/**
 * The comment text and listener are kept as constructor properties; newInstance only forwards
 * them. The system recreates the sheet without them, and such a sheet closes itself.
 */
class DeepBoxCommentDialog(val comment: String? = null, val listener: Callback? = null) :
    BottomSheetDialogFragment() {

    private var rootView: View? = null

    companion object {
        fun newInstance(comment: String?, listener: Callback): DeepBoxCommentDialog =
            DeepBoxCommentDialog(comment, listener)
    }

    interface Callback {
        fun onCommentChanged(content: String)
    }

    fun display(context: Context?) {
        // Any other context, null included, throws IllegalArgumentException here, before anything
        // is shown.
        require(context is AppCompatActivity) { "Expecting the argument to be an instance of AppCompatActivity" }

        this.show(context.supportFragmentManager, "AbaLookupDialog")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_deep_box_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismiss returns Unit, so this returns early and skips all wiring below; past this line
        // the listener is smart-cast to non-null for the click handler.
        if (listener == null) return dismiss()

        rootView = view

        val commentText = view.findViewById<TextInputEditText>(R.id.commentText)
        // With a null comment the field keeps whatever text the layout gives it.
        comment?.apply { commentText.setText(comment) }

        view.findViewById<View>(R.id.saveComment).setOnClickListener {
            // The keyboard is hidden first, then the callback gets the current text, and only then
            // does the sheet close.
            AbaUtils.hideKeyboardFromView(view)
            listener.onCommentChanged(commentText.text.toString())
            dismiss()
        }

        commentText.requestFocus()
        // The window is null-safe because the sheet may have no dialog; the focused field then
        // opens with the keyboard already up.
        dialog?.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

    }
}
