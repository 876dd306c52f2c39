/*
 * Maps task states to the text stored in the database and to a drawable resource. The four open
 * states share one icon, and only Completed has its own.
 */
package ch.abacus.android.abainbox.util

import androidx.annotation.DrawableRes
import ch.abacus.android.abaclik2.R

enum class TaskState(val databaseValue: String, @DrawableRes val drawable: Int) {
    UnreadUnassigned("UnreadUnassigned", R.drawable.ic_notification_tasks),
    UnreadAssigned("UnreadAssigned", R.drawable.ic_notification_tasks),
    ReadUnassigned("ReadUnassigned", R.drawable.ic_notification_tasks),
    ReadAssigned("ReadAssigned", R.drawable.ic_notification_tasks),
    Completed("Completed", R.drawable.ic_action_complete_task),
    ;

    /**
     * The lookup is a linear scan with an exact, case-sensitive comparison.
     */
    companion object {
        /** Returns null for a value no state has. */
        @JvmStatic
        fun fromDatabaseValue(databaseValue: String?): TaskState? = values().firstOrNull { it.databaseValue == databaseValue }
    }
}
