/*
 * A Room database holding one entity, the location table at version 1, reached through
 * locationDao.
 */
package ch.abacus.docscan.room.gps

import androidx.room.Database
import androidx.room.RoomDatabase
import ch.abacus.docscan.gps.LocationEntity

@Database(entities = [LocationEntity::class], version = 1, exportSchema = false)
abstract class LocationDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao
}
