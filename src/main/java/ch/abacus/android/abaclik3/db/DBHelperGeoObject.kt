/*
 * Loads a GeoObject by primary key, returning null when no row has that id.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.GeoObject

object DBHelperGeoObject {
    fun getGeoObjectToId(daoSession: DaoSession, id: Long): GeoObject? {
        return daoSession.geoObjectDao.load(id)
    }
}
