/*
 * Wraps LocationDao so that no write touches the database on the calling thread. Each write is
 * packaged as a closure and run on an AsyncTask. Reads pass straight through as LiveData, which
 * Room already loads asynchronously. Writes are fire-and-forget, so neither the inserted row id
 * nor any error reaches the caller.
 */
package ch.abacus.docscan.room.gps

import android.os.AsyncTask

import androidx.lifecycle.LiveData

import ch.abacus.docscan.gps.LocationEntity

class LocationRepository(val locationDao: LocationDao) {

    fun insertLocation(entity:LocationEntity) {
        val backgroundTask = BackgroundTask{
            locationDao.insertLocation(entity)
        }
        backgroundTask.execute()
    }

    fun updateLocation(entity: LocationEntity) {
        val backgroundTask = BackgroundTask{
            locationDao.updateLocation(entity)
        }
        backgroundTask.execute()
    }

    fun deleteLocation(id: Int) {
        // @Delete matches the primary key alone, so an entity holding just the id will do.
        deleteLocation(LocationEntity().apply { this.id = id })
    }

    fun deleteLocation(entity: LocationEntity) {
        val backgroundTask = BackgroundTask{
            locationDao.deleteLocation(entity)
        }
        backgroundTask.execute()
    }

    fun getLocation(id:Int): LiveData<LocationEntity> {
        return locationDao.getLocation(id)
    }

    fun getLocations(): LiveData<List<LocationEntity>> {
        return locationDao.fetchAllLocation()
    }

    // Runs the given database operation off the main thread
    private class BackgroundTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {
        /**
         * Runs on the AsyncTask worker thread; the callback's result is ignored, and null
         * satisfies the Void? return type.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            callback()
            return null
        }
    }
}
