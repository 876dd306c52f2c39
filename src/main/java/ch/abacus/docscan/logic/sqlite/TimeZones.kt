/*
 * Caches the time zone table as a process-wide singleton. It reads the table through
 * DatabaseAccess on the first call that supplies a Context.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context

class TimeZones private constructor() {

    var timeZones = listOf<TimeZone>()

    companion object {

        private var instance: TimeZones? = null

        // Returns null until the table has been loaded or set.
        fun getInstance(): TimeZones? {
            return instance
        }

        // Setting null forces the next getInstance(context) call to reload from the database.
        fun setInstance(timeZones: TimeZones?) {
            instance = timeZones
        }

        fun getInstance(context: Context): TimeZones {
            instance?.let {
                return it
            }
            return with(TimeZones()) {
                DatabaseAccess.getInstance(context).run {
                    open()
                    this@with.timeZones = getTimeZones()
                    close()
                    instance = this@with
                }
                this@with
            }
        }
    }
}
