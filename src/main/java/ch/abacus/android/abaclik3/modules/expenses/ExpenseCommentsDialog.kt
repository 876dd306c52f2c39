/*
 * A full-screen dialog that edits up to three comment texts (normal, internal, external), all kept
 * in one array indexed 0 to 2. newInstance packs the array and three visibility flags into the
 * fragment arguments, and onCreate unpacks them through putArgs. onViewCreated then wires the
 * views, listeners and toggle icons and selects the first comment that is shown. selectComment
 * moves currentComment and loads that entry into the EditText, while the key and text listeners
 * write edits back into the same slot. Save passes the whole array to a host activity that
 * implements CommentsListener and then dismisses, while the navigation icon cancels without
 * notifying anyone.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaUtils
import org.koin.core.KoinComponent
import org.koin.core.inject

class ExpenseCommentsDialog : DialogFragment(), KoinComponent, Toolbar.OnMenuItemClickListener {
    /**
     * Picked up in onAttach from the host context; it receives this dialog's comments array,
     * holding edits to every slot, not only the selected one.
     */
    interface CommentsListener {
        fun commentsChanged(comments: Array<String>)
    }

    private val userAccount : Account by inject()

    private lateinit var editComment: EditText
    private lateinit var toolbar: Toolbar
    private lateinit var commentIconsContainer: View
    private lateinit var commentIcon: ImageView
    private lateinit var internalCommentIcon: ImageView
    private lateinit var externalCommentIcon: ImageView
    lateinit private var commentButtons: Array<ImageView?>

    /**
     * Indexed by the comment type that setUpButton assigns: 0 normal, 1 internal, 2 external.
     * selectComment reads it and both text listeners write it through currentComment, so it needs
     * an entry for every type that can be selected.
     */
    private lateinit var comments: Array<String>
    private var currentComment: Int = 0
    private var commentsListener: CommentsListener? = null

    /**
     * These defaults only hold when there are no arguments; otherwise putArgs overwrites all three
     * in onCreate.
     */
    private var showComment = true
    private var showInternalComment = true
    private var showExternalComment = true

    private fun getArgs(comments: Array<String>, showComment: Boolean, showInternalComment: Boolean, showExternalComment: Boolean): Bundle {
        return Bundle().apply {
            putStringArray("comments", comments)
            putBoolean("showComment", showComment)
            putBoolean("showInternalComment", showInternalComment)
            putBoolean("showExternalComment", showExternalComment)
        }
    }

    private fun putArgs(args: Bundle) {
        args.apply {
            // A missing key gives an empty array instead of null.
            comments = getStringArray("comments").orEmpty() as Array<String>
            // getBoolean yields false for an absent key, so a bundle without these keys hides that
            // comment type.
            showComment = getBoolean("showComment")
            showInternalComment = getBoolean("showInternalComment")
            showExternalComment = getBoolean("showExternalComment")
        }
    }

    override fun onAttach(context: Context){
        super.onAttach(context)
        // If the host does not implement the interface, Save still dismisses the dialog but
        // reports nothing.
        if (context is CommentsListener) {
            commentsListener = context
        }
    }

    /**
     * Only an AppCompatActivity is accepted, because its supportFragmentManager shows the dialog
     * under the tag "Comments"; any other Context throws IllegalArgumentException.
     */
    fun display(context: Context){
        (context as? AppCompatActivity)?.let {
            show(it.supportFragmentManager, "Comments")
        } ?: run {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before the dialog is built, so this call comes before
        // super.onCreate.
        setStyle(STYLE_NORMAL, R.style.ExpensesFullScreenDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {
            putArgs(it)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_expense_comments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refViews(view)
        initToolbar()
        addListeners()
        // Taking focus fires the focus listener, which posts the request to show the soft
        // keyboard.
        editComment.requestFocus()

        // hide comment icons container if fewer than two comments are shown
        val numComments = (if (showComment) 1 else 0) + (if (showInternalComment) 1 else 0) + (if (showExternalComment) 1 else 0)
        if (numComments < 2) {
            commentIconsContainer.visibility = View.GONE
        }

        // initialize the toggle buttons
        commentButtons = arrayOfNulls(3)
        setUpButton(view, 0, R.id.img_comment_normal)
        setUpButton(view, 1, R.id.img_comment_internal)
        setUpButton(view, 2, R.id.img_comment_external)

        // For ABACUS accounts each icon follows its flag. ABANINJA accounts hide the whole row,
        // and other account types leave the icons as inflated. selectComment only recolours icons
        // that are still VISIBLE.
        when (userAccount.accountType) {
            Account.Type.ABACUS -> {
                this.commentIcon.visibility = if (showComment) View.VISIBLE else View.GONE
                this.internalCommentIcon.visibility = if (showInternalComment) View.VISIBLE else View.GONE
                this.externalCommentIcon.visibility = if (showExternalComment) View.VISIBLE else View.GONE
            }
            Account.Type.ABANINJA ->
                commentIconsContainer.visibility = View.GONE
            else -> { }
        }

        // Picks the first shown type in the order 0, 1, 2. Example: showComment false and
        // showInternalComment true opens slot 1.
        if (showComment) {
            selectComment(0)
        } else if (showInternalComment) {
            selectComment(1)
        } else if (showExternalComment) {
            selectComment(2)
        } else {
            // All comments are hidden
            context?.apply {
                AbaNotification.showToastExplicitly(this, R.string.no_comment)
            }
        }


    }

    private fun refViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar) as Toolbar
        commentIconsContainer = view.findViewById(R.id.comment_icons_container)
        commentIcon = view.findViewById(R.id.img_comment_normal)
        internalCommentIcon = view.findViewById(R.id.img_comment_internal)
        externalCommentIcon = view.findViewById(R.id.img_comment_external)
        editComment = view.findViewById(R.id.editComment)
    }

    private fun initToolbar() {
        // Cancelling closes the dialog without calling commentsChanged, so edits reach no
        // listener.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog?.cancel()
            }
        })
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.dialog_comments_menu, toolbar.menu)
        toolbar.setOnMenuItemClickListener(this)
    }

    private fun addListeners() {
        // Copies the text on every key event. Returning false leaves the event unconsumed, so the
        // EditText still handles the key.
        editComment.setOnKeyListener { _, _, _ ->
            comments[currentComment] = editComment.text.toString()
            false
        }

        editComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            // This also fires when selectComment calls setText. Because currentComment is updated
            // first, the freshly loaded text is written back into its own slot.
            override fun afterTextChanged(editable: Editable) {
                comments[currentComment] = editComment.text.toString()
            }
        })

        // Runs on both gaining and losing focus, and each time it posts a request to show the
        // keyboard.
        editComment.setOnFocusChangeListener { _, _ ->
            editComment.post {
                // Runs later, when the dialog may be gone, e.g. rebuilt on a rotation.
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                    ?.showSoftInput(editComment, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is stretched to full screen on every start. If the window is null, nothing is
        // applied.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(R.style.AbaTheme_Slide)
        }
    }

    override fun onStop(){
        // The keyboard is hidden from this fragment's view before the base class stops it.
        AbaUtils.hideKeyboardFromView(view)
        super.onStop()
    }

    /**
     * Returns true for every item, so each click is consumed. Only the save item notifies the
     * listener and dismisses.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            commentsListener?.commentsChanged(comments)
            dismiss()
        }
        return true
    }

    /**
     * commentType doubles as the index into commentButtons and comments. Tapping the icon calls
     * selectComment with that index.
     */
    private fun setUpButton(view: View, commentType: Int, id: Int) {
        commentButtons[commentType] = view.findViewById(id) as ImageView?
        commentButtons[commentType]?.setOnClickListener {v ->
            selectComment(commentType)
        }
    }

    private fun selectComment(currentComment:Int) {
        val icons = intArrayOf(R.drawable.comment_normal, R.drawable.comment_internal, R.drawable.comment_external)
        val icons_off = intArrayOf(R.drawable.comment_normal_off, R.drawable.comment_internal_off, R.drawable.comment_external_off)
        val titles = intArrayOf(R.string.expense_comment, R.string.expenses_internalcomment, R.string.expenses_externalcomment)

        // Each visible button gets its bright drawable if it is the selected one, and its "off"
        // variant otherwise. Hidden buttons are left unchanged.
        for (i in commentButtons.indices) {
            val button = commentButtons[i]!!
            if (button.visibility == View.VISIBLE) {
                if (currentComment == i)
                    button.setImageResource(icons[i])
                else
                    button.setImageResource(icons_off[i])
            }
        }

        toolbar.setTitle(titles[currentComment])
        // This must be set before setText: the text watcher writes to comments[currentComment],
        // and otherwise the new text would overwrite the previous slot.
        this.currentComment = currentComment
        editComment.setText(comments[currentComment])
    }

    companion object {
        /**
         * Passing the data as arguments, not through fields, lets the fragment framework hand them
         * back when it recreates the dialog, for example after a rotation.
         */
        fun newInstance(comments: Array<String>, showComment: Boolean, showInternalComment: Boolean, showExternalComment: Boolean): ExpenseCommentsDialog {
            val fragment = ExpenseCommentsDialog()
            fragment.arguments =
                    fragment.getArgs(comments, showComment, showInternalComment, showExternalComment)
            return fragment
        }
    }
}
