package ch.abacus.docscan.room.scan

import androidx.room.Database
import androidx.room.RoomDatabase
import ch.abacus.docscan.session.ScanSession

@Database(entities = [ScanSession::class, ScanPageEntity::class], version = 7, exportSchema = false)
abstract class ScanSessionDatabase : RoomDatabase() {
    abstract fun scanPagesDao(): ScanPagesDao
}

fun ch.abacus.docscan.model.structure.ScanPage.entity(sessionGuid: String) = ScanPageEntity(this, sessionGuid)
