/*
 * Maps stored integer message states to enum constants, each carrying an icon resource;
 * fromDatabaseValue reverses the mapping.
 */
package ch.abacus.android.abainbox.util

import androidx.annotation.DrawableRes
import ch.abacus.android.abaclik2.R

enum class MessageState(val databaseValue: Int, @DrawableRes val drawable: Int) {
    Unread(0, R.drawable.ic_action_email),
    Read(1, R.drawable.ic_action_email),
    ReadReplied(2, R.drawable.ic_action_email),
    ReadForwarded(3, R.drawable.ic_action_email),
    ;

    companion object {
        /**
         * Scans values() in order; any number outside 0 to 3 yields null instead of throwing.
         */
        @JvmStatic
        fun fromDatabaseValue(databaseValue: Int): MessageState? = values().firstOrNull { it.databaseValue == databaseValue }
    }
}
