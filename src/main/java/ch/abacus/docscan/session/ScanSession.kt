package ch.abacus.docscan.session

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One scanning session: the pages scanned for one document share its guid.
 */
@Entity(tableName = "sessions")
class ScanSession {
    @PrimaryKey
    var guid: String = ""
}
