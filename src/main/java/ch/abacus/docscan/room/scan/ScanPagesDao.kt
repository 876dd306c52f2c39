/*
 * Room DAO over two tables, sessions and scan_pages, where a page belongs to a session through
 * scan_pages.session_guid matching sessions.guid. Room generates the abstract methods from their
 * annotations. The concrete methods combine them into an insert-or-update for sessions and a
 * delete of a session together with its pages. LiveData queries emit again whenever the tables
 * they read change.
 */
package ch.abacus.docscan.room.scan

import android.database.sqlite.SQLiteConstraintException

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import ch.abacus.docscan.session.ScanSession

@Dao
abstract class ScanPagesDao {

    open fun insertOrUpdateSession(session: ScanSession) {
        try {
            insertSession(session)
        } catch (ex: SQLiteConstraintException) {
            updateSession(session)
        }
    }

    fun getSession(guid: String): ScanSession? {
        return getSessionFromTable(guid)
    }

    /**
     * A session id that matches no rows deletes nothing and does not throw.
     */
    fun deleteSessionAndScanPages(sessionId: String) {
        deleteSessions(sessionId)
        deletePages(sessionId)
    }

    @Query("DELETE FROM sessions WHERE guid = :sessionId")
    abstract fun deleteSessions(sessionId: String)

    @Query("DELETE FROM scan_pages WHERE session_guid = :sessionId")
    abstract fun deletePages(sessionId: String)

    /**
     * LIMIT 1 with a nullable return gives null when no session has this guid.
     */
    @Query("SELECT * FROM sessions WHERE guid = :guid LIMIT 1")
    abstract fun getSessionFromTable(guid: String): ScanSession?

    @Query("SELECT * FROM sessions WHERE guid = :sessionGuid LIMIT 1")
    abstract fun getSessionLiveData(sessionGuid: String): LiveData<ScanSession>

    @Query("SELECT * FROM scan_pages WHERE guid = :guid LIMIT 1")
    abstract fun getScanPage(guid: String): ScanPageEntity?

    @WorkerThread
    @Insert
    abstract fun insertScanPage(scanPage: ScanPageEntity)

    @Update
    abstract fun updateScanPage(scanPage: ScanPageEntity)

    /**
     * The LiveData emits null when no page has this guid, and it emits again when the scan_pages
     * table changes.
     */
    @Query("SELECT * FROM scan_pages WHERE guid = :guid LIMIT 1")
    abstract fun getScanPageLiveData(guid: String): LiveData<ScanPageEntity>

    @Query("SELECT * FROM scan_pages WHERE session_guid = :sessionGuid")
    abstract fun getScanPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPageEntity>>

    @Query("SELECT * FROM sessions")
    abstract fun getSessionsLiveData(): LiveData<List<ScanSession>>

    @Query("SELECT * FROM scan_pages WHERE session_guid = :sessionId")
    abstract fun getScanPages(sessionId: String): List<ScanPageEntity>

    @Query("SELECT * FROM sessions")
    abstract fun getSessions(): List<ScanSession>

    @WorkerThread
    @Insert
    abstract fun insertSession(session: ScanSession)

    @Update
    abstract fun updateSession(session: ScanSession)
}
