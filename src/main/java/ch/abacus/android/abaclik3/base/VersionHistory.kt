/*
 * Keeps, for each key, a trail of values joined by " > " in a private preferences file named after
 * the class. The Context comes lazily from Koin, and the preferences are fetched again on every
 * access.
 */
package ch.abacus.android.abaclik3.base

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.KoinComponent
import org.koin.core.inject

class VersionHistory : KoinComponent {// This class registers app versions used with respect to the db schema version

    companion object {
        const val KEY_APPLICATION_VERSION = "Application Version"
        const val KEY_SCHEMA_VERSION = "Schema Version"
        private const val SEPARATOR = " > "
    }

    private val context: Context by inject()

    private val sharedPreferences: SharedPreferences
            get() {
                return context.getSharedPreferences(VersionHistory::class.java.simpleName, Context.MODE_PRIVATE)
            }

    fun add(key: String?, value: String) {
        val prefValue = sharedPreferences.getString(key, "")
        // A value is appended only when it differs from the whole string and from its last
        // segment. For example, "1.0" plus "1.1" gives "1.0 > 1.1", and adding "1.1" again changes
        // nothing. Adding "1.0" after that appends it, because only the tail is compared.
        if (prefValue == null || prefValue != value && !prefValue.endsWith("$SEPARATOR$value"))
            sharedPreferences.edit().putString(key, if (prefValue != null && prefValue.isNotEmpty()) "$prefValue$SEPARATOR$value" else value).apply()
    }

    /**
     * This returns "" when the key has never been written.
     */
    fun get(key: String?) = sharedPreferences.getString(key, "") ?: ""
}
