/*
 * Wraps the Room DAO for scan pages and sessions. On the way in, it turns each ScanPage into an
 * entity tied to a session GUID. On the way out, it turns stored entities back into ScanPage
 * models. Session calls pass straight through. LiveData results go through Transformations.map, so
 * the conversion runs again each time the DAO emits new rows.
 */
package ch.abacus.docscan.room.scan

import android.database.sqlite.SQLiteBlobTooBigException

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.session.ScanSession

class ScanPageRepository(private val scanPagesDao: ScanPagesDao) {

    fun getSession(sessionGuid: String) = scanPagesDao.getSession(sessionGuid)

    fun insertScanPage(sessionGuid: String, scanPage: ScanPage) {
        // entity(sessionGuid) attaches the page to its session, and that guid is what later
        // selects the page by session_guid.
        scanPagesDao.insertScanPage(scanPage.entity(sessionGuid))
    }

    fun updateScanPage(sessionGuid: String, scanPage: ScanPage) {
        scanPagesDao.updateScanPage(scanPage.entity(sessionGuid))
    }

    fun insertOrUpdateSession(session: ScanSession) {
        scanPagesDao.insertOrUpdateSession(session)
    }

    fun getScanPage(guid: String): ScanPage? {
        // Returns null when no row has this guid; otherwise the single matching entity is
        // converted.
        return scanPagesDao.getScanPage(guid)?.getScanPage()
    }

    fun getScanPageLiveData(guid: String): LiveData<ScanPage>? {
        // A page whose row is too large to read is reported as null, the same as a missing page
        // (by the DAO's query, which runs when the page is observed).
        try {
            return scanPagesDao.getScanPageLiveData(guid)?.let { liveData ->
                Transformations.map(liveData) { entity -> entity?.getScanPage() }
            }
        } catch (ex: SQLiteBlobTooBigException) {
            // a page too large to be read is treated as missing
        }
        return null
    }

    fun getScanPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPage>>? {
        // Each emitted list is converted element by element in query order, and an empty session
        // gives an empty list.
        return scanPagesDao.getScanPagesForSessionLiveData(sessionGuid)?.let { liveData ->
            Transformations.map(liveData) { scanPageEntityList -> scanPageEntityList.map { it.getScanPage() } }
        }
    }

    fun getSessionsLiveData(): LiveData<List<ScanSession>> = scanPagesDao.getSessionsLiveData()

    fun getSessionLiveData(sessionGuid: String): LiveData<ScanSession> = scanPagesDao.getSessionLiveData(sessionGuid)

    fun getScanPages(sessionId: String): List<ScanPage> {
        // Synchronous variant of the session query, so the caller gets a snapshot that does not
        // update.
        return scanPagesDao.getScanPages(sessionId).map { it.getScanPage() }
    }

    fun getSessions() = scanPagesDao.getSessions()

    /**
     * Removes the session row first and then every page whose session_guid matches, as two
     * separate statements.
     */
    fun deleteSessionAndScanPages(sessionId: String) = scanPagesDao.deleteSessionAndScanPages(sessionId)
}
