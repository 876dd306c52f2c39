/*
 * Room data-access interface for the location table: the two reads return LiveData that Room
 * refreshes when the table changes, while the write methods run synchronously on the caller's
 * thread.
 */
package ch.abacus.docscan.room.gps

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ch.abacus.docscan.gps.LocationEntity

@Dao
interface LocationDao {

    @Query("SELECT * FROM location")
    fun fetchAllLocation():LiveData<List<LocationEntity>>

    /**
     * REPLACE removes any row with the same primary key before inserting, and the returned Long is
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocation(locationEntity: LocationEntity):Long?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLocation(locationEntity: LocationEntity)

    @Delete
    fun deleteLocation(locationEntity: LocationEntity)

    @Query("SELECT * FROM location where id = :id")
    fun getLocation(id:Int):LiveData<LocationEntity>
}
