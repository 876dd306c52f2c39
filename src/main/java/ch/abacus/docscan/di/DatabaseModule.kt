package ch.abacus.docscan.di

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.abacus.docscan.room.scan.ScanSessionDatabase
import ch.abacus.docscan.util.compress
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Database (room) definitions. Migrations are centralized here.
 */
val databaseModule = module {

    // defines a singleton instance of a room database
    single {
        Room.databaseBuilder(androidContext(), ScanSessionDatabase::class.java, "session_database")
            .addMigrations(*get()) // adds the migrations from the factory
            .build()
    }

    // defines a singleton instance of a room database
    single { locationDatabaseDefinition() }

    // database migration are done here
    // put in a factory so we have access to androidContext
    factory {
        // Migration 5 to 6 is inline so it can call androidContext(), which the module scope
        // provides.
        arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            // Moves the page structure JSON out of the database into compressed flat files
            // and clears the column afterwards
            object : Migration(5, 6) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    val cursor = database.query("SELECT * FROM scan_pages")
                    val context = androidContext().applicationContext
                    val jzDir = File(context.filesDir, "jz")

                    if (!jzDir.exists()) {
                        jzDir.mkdir()
                    }

                    // Rows whose file cannot be written keep their JSON.
                    val unwritten = mutableListOf<String>()

                    // A null guid or JSON skips the row; a row that cannot be read ends the loop.
                    try {
                        while (cursor.moveToNext()) {
                            val guid: String = cursor.getString(cursor.getColumnIndexOrThrow("guid")) ?: continue
                            val structureJson: String = cursor.getString(cursor.getColumnIndexOrThrow("structure_json")) ?: continue
                            // A row with guid "abc" is written to filesDir/jz/abc.json.gz.
                            val newJZFile = File(jzDir, "$guid.json.gz")
                            try {
                                newJZFile.writeBytes(structureJson.compress())
                            } catch (e: Exception) {
                                unwritten.add(guid)
                            }
                        }
                    } catch (e: Exception) { }

                    // Runs for every row but the unwritten ones once the loop ends; the column
                    // keeps existing but holds an empty string instead of JSON.
                    database.execSQL("UPDATE scan_pages SET structure_json = '' WHERE guid NOT IN (${unwritten.joinToString { "?" }})", unwritten.toTypedArray())
                }
            },
            MIGRATION_6_7
        )
    }

    // defines a repository for the scan pages
    factory { scanPageRepositoryDefinition(get()) }

    // defines a repository for the location data
    factory { locationRepositoryDefinition(get()) }
}
