package ch.abacus.docscan.di

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.room.gps.LocationDatabase
import ch.abacus.docscan.room.gps.LocationRepository
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.room.scan.ScanSessionDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

/**
 * Schema history of scan_pages: version 1 held the page, its structure and perimeter; later
 * versions added the tag results (2), ground truth (3), scan result (4), QR code (5) and ESR code
 * (7). 5 to 6 (in DatabaseModule) moved the structure JSON to files.
 */
private fun addColumn(version: Int, column: String) = object : Migration(version, version + 1) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE scan_pages ADD COLUMN $column TEXT NOT NULL DEFAULT ''")
    }
}

val MIGRATION_1_2 = addColumn(1, "tag_results_json")
val MIGRATION_2_3 = addColumn(2, "ground_truth_json")
val MIGRATION_3_4 = addColumn(3, "scan_result_json")
val MIGRATION_4_5 = addColumn(4, "qr_code")
val MIGRATION_6_7 = addColumn(6, "esr_code")

fun Scope.locationDatabaseDefinition(): LocationDatabase =
    Room.databaseBuilder(androidContext(), LocationDatabase::class.java, "location_database").build()

fun Scope.homographyExtractorDefinition() = HomographyExtractor(androidContext()).apply { setup() }

fun scanPageRepositoryDefinition(database: ScanSessionDatabase) = ScanPageRepository(database.scanPagesDao())

fun locationRepositoryDefinition(database: LocationDatabase) = LocationRepository(database.locationDao())

/**
 * The shared pipeline, its run loop started; its steps use the homography extractor, which is
 * made (and its native library loaded) first.
 */
fun pipelineDefinition(homographyExtractor: HomographyExtractor) = Pipeline().apply { startup() }
