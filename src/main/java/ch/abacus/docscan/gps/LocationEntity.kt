/*
 * A row of the location table; id 0 lets the insert assign a fresh key.
 */
package ch.abacus.docscan.gps

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recorded GPS fix.
 */
@Entity(tableName = "location")
class LocationEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
