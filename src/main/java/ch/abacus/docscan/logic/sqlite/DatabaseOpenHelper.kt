package ch.abacus.docscan.logic.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the prebuilt lookup database (keywords, time zones, postcodes, ESR banks) that ships in
 * the assets; it is copied to the app's databases folder on first use and only read.
 */
class DatabaseOpenHelper(context: Context) : SQLiteOpenHelper(context, copyFromAssets(context), null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private const val NAME = "docscan.db"
        private const val VERSION = 1

        private fun copyFromAssets(context: Context): String {
            val file = context.getDatabasePath(NAME)
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                context.assets.open("databases/$NAME").use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
            return NAME
        }
    }
}
