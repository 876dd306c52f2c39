/*
 * Shared dialog button listener that closes the dialog whatever button index is pressed.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.content.DialogInterface

internal val dismissClickListener = DialogInterface.OnClickListener { dialog: DialogInterface,
                                                                      _: Int ->
    dialog.dismiss()
}
