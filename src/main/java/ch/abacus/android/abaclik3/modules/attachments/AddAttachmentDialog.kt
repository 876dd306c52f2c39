/*
 * Shows a bottom sheet with two choices, open the camera or choose a file. Each button passes the
 * tap to the Listener given at construction and then dismisses the sheet. Callers open it through
 * display, which needs an AppCompatActivity to reach its support fragment manager. The default
 * listener ignores both taps.
 */
package ch.abacus.android.abaclik3.modules.attachments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import ch.abacus.android.abaclik3.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddAttachmentDialog(val listener: Listener = object : Listener {
    override fun openCameraClicked() {}
    override fun chooseFileClicked() {}
}) : BottomSheetDialogFragment() {

    interface Listener {
        fun openCameraClicked()
        fun chooseFileClicked()
    }

    // Shows the sheet under the tag "AbaLookupDialog". Any other Context, such as a plain
    // application context, throws IllegalArgumentException and nothing is shown.
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, "AbaLookupDialog")
        } else
            throw IllegalArgumentException("Expecting the argument to be an " + "instance of AppCompatActivity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The container is passed only for layout parameters; with attachToRoot false, the
        // fragment attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.dialog_add_attachment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val openCamera: Button = view.findViewById(R.id.btn_open_camera)
        val chooseFile: Button = view.findViewById(R.id.btn_choose_file)

        // The listener runs before dismiss, so the callback fires while the sheet is still
        // showing.
        openCamera.setOnClickListener {
            listener.openCameraClicked()
            dismiss()
        }

        chooseFile.setOnClickListener {
            listener.chooseFileClicked()
            dismiss()
        }
    }

}
