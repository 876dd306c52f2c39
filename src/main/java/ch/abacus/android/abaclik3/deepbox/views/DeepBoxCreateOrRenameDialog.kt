/*
 * Shows an alert dialog with one text field for naming a box or folder, and passes the typed name
 * to the callback. The title and action button change between create and rename. The hint, message
 * and empty-name error change between box and folder. A text watcher and the positive button both
 * check for an empty name. The positive button only closes the dialog when the name is not empty.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A non-empty name switches titles and button text to rename; a null or empty name means create.
 * baseType only chooses between box and folder strings. The system recreates the dialog without
 * its listener, and such a dialog closes itself.
 */
class DeepBoxCreateOrRenameDialog(
    private val baseType: BaseType = BaseType.FOLDER,
    val name: String? = null,
    val listener: Callback? = null
) : DialogFragment() {

    enum class BaseType {
        BOX,
        FOLDER
    }

    interface Callback {
        fun onCreateOrRename(name: String)
    }

    companion object {
        const val TAG = "DeepboxCreateOrRenameDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building goes on after this call, so a dialog is still returned, and the safe call on
        // listener below keeps a later click from failing.
        if (listener == null) dismiss()
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_deepbox_view_edit_text, null)
        val editTextLayout: TextInputLayout = view.findViewById(R.id.editTextLayout)
        val editText: TextInputEditText = view.findViewById(R.id.editText)

        editTextLayout.setHint(getHint())
        name?.let { editText.setText(it) }

        // On every edit the error is refreshed. Deleting the last character shows the box or
        // folder empty-name error, and typing one character clears it.
        editText.addTextChangedListener(AfterTextChangedWatcher(object :
            AfterTextChangedWatcher.AfterTextChangedListener {
            override fun textChanged(s: String?) {
                editTextLayout.error =
                    if (s.isNullOrEmpty()) context?.getString(getEmptyError()) else null
            }
        }))

        // context!! throws if the fragment is not attached when the dialog is built.
        val alert =
            MaterialAlertDialogBuilder(context!!)
                .setTitle(getTitle())
                .setMessage(getMessage())
                .setView(view)
                .setNegativeButton(
                    R.string.app_cancel
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(getActionText(), null)
        val dialog = alert.create()
        // The button only exists after show, so its listener is set here. This replaces the
        // default close-on-click and keeps the dialog open while the name is empty.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // Only emptiness is checked, so a name of just spaces is accepted and passed
                    // on.
                    if (editText.text.isNullOrEmpty()) {
                        editTextLayout.error = context?.getString(getEmptyError())
                    } else {
                        listener?.onCreateOrRename(editText.text.toString())
                        dialog.dismiss()
                    }
            }
        }
        return dialog
    }

    fun display(context: Context?) {
        require(context is AppCompatActivity)
        { "Expecting the argument to be an instance of AppCompatActivity" }
        show(context.supportFragmentManager, TAG)
    }

    /**
     * A name of "Reports" gives true; null or "" gives false.
     */
    private fun isRename(): Boolean = !name.isNullOrEmpty()

    @StringRes
    private fun getHint(): Int =
        when (baseType) {
            BaseType.BOX -> R.string.deepbox_create_box_hint
            BaseType.FOLDER -> R.string.deepbox_create_folder_hint
        }

    @StringRes
    private fun getTitle(): Int =
        when (baseType) {
            // For example, BOX with name "A" gives deepbox_rename_box, and BOX with a null name
            // gives deepbox_create_box.
            BaseType.BOX -> if (isRename()) R.string.deepbox_rename_box else R.string.deepbox_create_box
            BaseType.FOLDER -> if (isRename()) R.string.deepbox_rename_folder else R.string.deepbox_create_folder
        }

    @StringRes
    private fun getMessage(): Int =
        when (baseType) {
            BaseType.BOX -> R.string.deepbox_enter_box_name
            BaseType.FOLDER -> R.string.deepbox_enter_folder_name
        }

    /**
     * Depends only on rename versus create, not on baseType.
     */
    @StringRes
    private fun getActionText(): Int =
        if (isRename()) R.string.deepbox_action_rename else R.string.deepbox_action_create

    /**
     * Used both by the text watcher and by the positive button check, so both show the same
     * message.
     */
    @StringRes
    private fun getEmptyError(): Int =
        when (baseType) {
            BaseType.BOX -> R.string.deepbox_error_empty_box_name
            BaseType.FOLDER -> R.string.deepbox_error_empty_folder_name
        }
}
