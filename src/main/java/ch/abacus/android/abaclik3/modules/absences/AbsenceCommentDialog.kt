/*
 * Shows a bottom sheet for editing an absence comment. newInstance stores the starting comment in
 * the fragment arguments, onCreate reads it back, and onViewCreated fills it into the text field.
 * Save hides the keyboard, reports the text to the host activity if it implements
 * CommentChangeListener, and then closes the sheet.
 */
package ch.abacus.android.abaclik3.modules.absences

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

class AbsenceCommentDialog : BottomSheetDialogFragment() {

    companion object {
        private const val EXTRA_COMMENT = "comment"

        fun newInstance(comment: String?): AbsenceCommentDialog {
            val fragment = AbsenceCommentDialog()
            // The comment goes through the arguments Bundle, which is restored when the system
            // recreates the fragment, so the prefill survives recreation.
            fragment.arguments = fragment.getArgs(comment)

            return fragment
        }
    }

    private var rootView: View? = null
    private var listener: CommentChangeListener? = null
    private var comment: String? = null

    interface CommentChangeListener {
        fun commentChanged(comment: String)
    }

    private fun getArgs(comment: String?): Bundle =
        Bundle().apply {
            putString(EXTRA_COMMENT, comment)
        }

    private fun putArgs(args: Bundle?) {
        comment = args?.getString(EXTRA_COMMENT)
    }

    /**
     * Only an AppCompatActivity provides the supportFragmentManager used here. A null context or
     * any other context throws IllegalArgumentException.
     */
    fun display(context: Context?) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, "AbaLookupDialog")
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host activity does not implement the interface, the listener stays null, and Save
        // just closes the sheet without reporting the text.
        if (context is CommentChangeListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        putArgs(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_absence_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        val commentText = view.findViewById<TextInputEditText>(R.id.commentText)

        comment?.let {
            commentText.setText(it)
        }

        view.findViewById<View>(R.id.saveComment).setOnClickListener {
            AbaUtils.hideKeyboardFromView(view)
            // An empty field is reported as an empty string, not null.
            listener?.commentChanged(commentText.text.toString())
            dismiss()
        }

        commentText.requestFocus()

        // The keyboard is forced open so that the focused comment field can be typed into at once.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
}
