package ch.abacus.android.abaclik3.modules.inbox

import android.widget.TextView

import ch.abacus.android.abaclik3.R

/**
 * The title resource takes the header text first, then the value.
 */
fun TextView.fillDetails(headerId:Int, value:String) {
    text = String.format(context.getString(R.string.approval_reply_title, context.getString(headerId), value))
}
