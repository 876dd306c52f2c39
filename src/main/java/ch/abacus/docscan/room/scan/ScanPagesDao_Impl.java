/*
 * Stores scan sessions and their pages in two SQLite tables, sessions and scan_pages, through the
 * Room database given to the constructor. The constructor prepares reusable insert, update and
 * delete statements once. Each write method wraps one of them in its own transaction. Reads either
 * run at once on the caller's thread or return LiveData that reruns its query when the watched
 * table changes. Pages point to a session only through their session_guid column, so removing a
 * session and its pages takes two calls, deletePages and deleteSessions, each in its own
 * transaction.
 */
package ch.abacus.docscan.room.scan;

import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.docscan.session.ScanSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ScanPagesDao with fixed SQL strings. Every statement binds its key either as a string
 * or as SQL NULL, and in a WHERE clause a NULL key matches no row, because NULL = NULL is not true
 * in SQL.
 */
@SuppressWarnings("unchecked")
public final class ScanPagesDao_Impl extends ScanPagesDao {
  /**
   * Every statement, adapter and query below runs against this database. Its invalidation tracker
   * is what reruns the LiveData queries after writes to the tables they watch.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertSession to write one sessions row holding just the guid.
   */
  private final EntityInsertionAdapter<ScanSession> __insertionAdapterOfScanSession;

  /**
   * Used only by insertScanPage to write all thirteen page columns in one statement.
   */
  private final EntityInsertionAdapter<ScanPageEntity> __insertionAdapterOfScanPageEntity;

  /**
   * Used only by updateSession. It locates the session row by its guid.
   */
  private final EntityDeletionOrUpdateAdapter<ScanSession> __updateAdapterOfScanSession;

  /**
   * Used only by updateScanPage to rewrite every column of the page row whose guid matches the
   * entity's guid.
   */
  private final EntityDeletionOrUpdateAdapter<ScanPageEntity> __updateAdapterOfScanPageEntity;

  /**
   * Compiled once and shared between calls; deletePages acquires it and releases it on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePages;

  /**
   * Shared in the same way by deleteSessions.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSessions;

  public ScanPagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR IGNORE, a row that the table's constraints reject is skipped without an
    // exception, so calling insertSession for a session that is already stored does not fail.
    this.__insertionAdapterOfScanSession = new EntityInsertionAdapter<ScanSession>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `sessions` (`guid`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanSession value) {
        // Placeholder 1 is the only column. A null guid is bound as SQL NULL instead of calling
        // bindString with null.
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
      }
    };
    this.__insertionAdapterOfScanPageEntity = new EntityInsertionAdapter<ScanPageEntity>(__db) {
      @Override
      public String createQuery() {
        // The thirteen placeholders follow the column list in this exact order, and bind below
        // fills positions 1 to 13 to match. Adding or moving a column means changing this string
        // and the bind positions together.
        return "INSERT OR IGNORE INTO `scan_pages` (`guid`,`processing_completed`,`document_type`,`session_guid`,`structure_json`,`source_uri`,`metadata_json`,`perimeter_json`,`tag_results_json`,`ground_truth_json`,`scan_result_json`,`qr_code`,`esr_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanPageEntity value) {
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0. The readers below
        // turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.getProcessingComplete() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // The int document type is widened to a long, because the statement binds integers only as
        // long.
        stmt.bindLong(3, value.getDocumentType());
        if (value.sessionGuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sessionGuid);
        }
        if (value.structureJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.structureJson);
        }
        if (value.sourceUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sourceUri);
        }
        if (value.metadataJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.metadataJson);
        }
        // The perimeter is read through its getter, while most other columns are read straight
        // from public fields.
        if (value.getPerimeterJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPerimeterJson());
        }
        if (value.tagResultsJson == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tagResultsJson);
        }
        if (value.groundTruthJson == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.groundTruthJson);
        }
        if (value.scanResultJson == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.scanResultJson);
        }
        if (value.qrCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.qrCode);
        }
        if (value.esrCode == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.esrCode);
        }
      }
    };
    this.__updateAdapterOfScanSession = new EntityDeletionOrUpdateAdapter<ScanSession>(__db) {
      @Override
      public String createQuery() {
        // Both placeholders get the same guid, so the statement finds the session by its guid and
        // writes that same value back. A session with no matching row changes nothing, and OR
        // IGNORE skips a row that the constraints would reject.
        return "UPDATE OR IGNORE `sessions` SET `guid` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanSession value) {
        if (value.getGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGuid());
        }
        // Position 2 is the WHERE key; it repeats the value bound to position 1.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
      }
    };
    this.__updateAdapterOfScanPageEntity = new EntityDeletionOrUpdateAdapter<ScanPageEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 13 set every column, and placeholder 14 picks the row by the entity's
        // guid. Because both hold the same guid, this update cannot change a page's guid. Under OR
        // REPLACE, a row that conflicts on a unique constraint is deleted and this row takes its
        // place, so the update does not fail.
        return "UPDATE OR REPLACE `scan_pages` SET `guid` = ?,`processing_completed` = ?,`document_type` = ?,`session_guid` = ?,`structure_json` = ?,`source_uri` = ?,`metadata_json` = ?,`perimeter_json` = ?,`tag_results_json` = ?,`ground_truth_json` = ?,`scan_result_json` = ?,`qr_code` = ?,`esr_code` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanPageEntity value) {
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        final int _tmp;
        _tmp = value.getProcessingComplete() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getDocumentType());
        if (value.sessionGuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.sessionGuid);
        }
        if (value.structureJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.structureJson);
        }
        if (value.sourceUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sourceUri);
        }
        if (value.metadataJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.metadataJson);
        }
        if (value.getPerimeterJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPerimeterJson());
        }
        if (value.tagResultsJson == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tagResultsJson);
        }
        if (value.groundTruthJson == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.groundTruthJson);
        }
        if (value.scanResultJson == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.scanResultJson);
        }
        if (value.qrCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.qrCode);
        }
        if (value.esrCode == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.esrCode);
        }
        // Position 14 is the WHERE key and repeats position 1. If no stored page has this guid,
        // the update touches no rows and inserts nothing.
        if (value.guid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.guid);
        }
      }
    };
    // Deletes every page whose session_guid equals the bound value. Any number of pages, including
    // none, may match.
    this.__preparedStmtOfDeletePages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM scan_pages WHERE session_guid =?";
        return _query;
      }
    };
    // Deletes the sessions row with the bound guid. It does not touch scan_pages.
    this.__preparedStmtOfDeleteSessions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sessions WHERE guid =?";
        return _query;
      }
    };
  }

  @Override
  public void insertSession(final ScanSession session) {
    // Room checks here that this blocking call is not being made from inside a suspending
    // transaction, before any database work starts.
    __db.assertNotSuspendingTransaction();
    // Begin, mark successful, end: if insert throws, setTransactionSuccessful is skipped, and
    // endTransaction in the finally block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScanSession.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertScanPage(final ScanPageEntity scanPageEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insertSession. A page that the table's constraints reject is
      // skipped by OR IGNORE rather than thrown.
      __insertionAdapterOfScanPageEntity.insert(scanPageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSession(final ScanSession session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update and returns the number of affected rows, which is dropped here.
      // Zero means no session had this guid; the caller is not told.
      __updateAdapterOfScanSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateScanPage(final ScanPageEntity scanPageEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the one page matched by its guid inside a transaction. The affected row count is
      // dropped, so an update of a page that is not stored passes unnoticed.
      __updateAdapterOfScanPageEntity.handle(scanPageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePages(final String sessionGuid) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts, and it is released
    // only after the transaction ends. No other caller can rebind it while this delete runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePages.acquire();
    // A null session guid binds SQL NULL, so deletePages(null) removes no pages, not even pages
    // whose session_guid is NULL.
    if (sessionGuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, sessionGuid);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is ignored. A session with
      // no pages deletes zero rows without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction and also when the delete throws, so the shared statement
      // is returned for reuse either way.
      __preparedStmtOfDeletePages.release(_stmt);
    }
  }

  @Override
  public void deleteSessions(final String sessionGuid) {
    __db.assertNotSuspendingTransaction();
    // Removes only the sessions row. This method never touches scan_pages; pages of the session
    // are removed by deletePages.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSessions.acquire();
    if (sessionGuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, sessionGuid);
    }
    __db.beginTransaction();
    try {
      // Deleting a guid that is not stored affects zero rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSessions.release(_stmt);
    }
  }

  @Override
  public ScanSession getSessionFromTable(final String sessionGuid) {
    // Runs synchronously on the caller's thread. There is no LIMIT, so if several rows match, only
    // the first row the cursor returns is used.
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions WHERE guid =?";
    // acquire takes a pooled query object sized for one argument. The release in the finally block
    // returns it to the pool even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false and null runs the query without copying the cursor and without a cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column is found by its alias, so the order of the SELECT list does not matter. If the
      // alias guid were missing from the SQL, this would throw.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final ScanSession _result;
      // An empty result returns null rather than a session with a null guid, so callers must check
      // for null.
      if(_cursor.moveToFirst()) {
        _result = new ScanSession();
        _result.setGuid(_cursor.getString(_cursorIndexOfGuid));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ScanPageEntity>> getScanPagesForSessionLiveData(
      final String sessionGuid) {
    // Watches all pages of one session. The session guid is bound once here, and the same binding
    // is reused every time the query reruns.
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE session_guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    // While the LiveData is observed, createLiveData runs call on a background executor, and runs
    // it again whenever the invalidation tracker reports a write to scan_pages. Writes to sessions
    // alone do not rerun it. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"scan_pages"}, false, new Callable<List<ScanPageEntity>>() {
      @Override
      public List<ScanPageEntity> call() throws Exception {
        // A new cursor is opened and closed on every rerun. The statement is not released here,
        // because later reruns need it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfProcessingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
          final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
          final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
          final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
          final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
          final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
          final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
          final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
          final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
          // The list is presized to the row count. A session with no pages, or a null guid, gives
          // an empty list rather than null.
          final List<ScanPageEntity> _result = new ArrayList<ScanPageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ScanPageEntity _item;
            _item = new ScanPageEntity();
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _item.guid = null;
            } else {
              _item.guid = _cursor.getString(_cursorIndexOfGuid);
            }
            final boolean _tmpProcessingComplete;
            // Any nonzero stored value reads as true. For example, 1 or 2 gives true and 0 gives
            // false.
            _tmpProcessingComplete = _cursor.getInt(_cursorIndexOfProcessingCompleted) != 0;
            _item.setProcessingComplete(_tmpProcessingComplete);
            final int _tmpDocumentType;
            _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
            _item.setDocumentType(_tmpDocumentType);
            if (_cursor.isNull(_cursorIndexOfSessionGuid)) {
              _item.sessionGuid = null;
            } else {
              _item.sessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
            }
            if (_cursor.isNull(_cursorIndexOfStructureJson)) {
              _item.structureJson = null;
            } else {
              _item.structureJson = _cursor.getString(_cursorIndexOfStructureJson);
            }
            if (_cursor.isNull(_cursorIndexOfSourceUri)) {
              _item.sourceUri = null;
            } else {
              _item.sourceUri = _cursor.getString(_cursorIndexOfSourceUri);
            }
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _item.metadataJson = null;
            } else {
              _item.metadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            // The perimeter goes through a local and the setter, while the other text columns are
            // assigned directly to public fields.
            final String _tmpPerimeterJson;
            if (_cursor.isNull(_cursorIndexOfPerimeterJson)) {
              _tmpPerimeterJson = null;
            } else {
              _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
            }
            _item.setPerimeterJson(_tmpPerimeterJson);
            if (_cursor.isNull(_cursorIndexOfTagResultsJson)) {
              _item.tagResultsJson = null;
            } else {
              _item.tagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
            }
            if (_cursor.isNull(_cursorIndexOfGroundTruthJson)) {
              _item.groundTruthJson = null;
            } else {
              _item.groundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
            }
            if (_cursor.isNull(_cursorIndexOfScanResultJson)) {
              _item.scanResultJson = null;
            } else {
              _item.scanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
            }
            if (_cursor.isNull(_cursorIndexOfQrCode)) {
              _item.qrCode = null;
            } else {
              _item.qrCode = _cursor.getString(_cursorIndexOfQrCode);
            }
            if (_cursor.isNull(_cursorIndexOfEsrCode)) {
              _item.esrCode = null;
            } else {
              _item.esrCode = _cursor.getString(_cursorIndexOfEsrCode);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query object goes back to the pool only when this callable is finalized by the
      // garbage collector, because the LiveData may rerun the query at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ScanPageEntity> getScanPageLiveData(final String pageGuid) {
    // LIMIT 1 caps the result at one row, so the query never returns more than one page for a
    // guid.
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE guid =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pageGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageGuid);
    }
    // Emits the page, or null if no row has this guid. It reruns after any write to scan_pages, so
    // deleting the page later makes it emit null.
    return __db.getInvalidationTracker().createLiveData(new String[]{"scan_pages"}, false, new Callable<ScanPageEntity>() {
      @Override
      public ScanPageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfProcessingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
          final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
          final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
          final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
          final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
          final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
          final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
          final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
          final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
          final ScanPageEntity _result;
          // When the cursor is empty, the result is null and the column indices above go unused.
          if(_cursor.moveToFirst()) {
            _result = new ScanPageEntity();
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _result.guid = null;
            } else {
              _result.guid = _cursor.getString(_cursorIndexOfGuid);
            }
            final boolean _tmpProcessingComplete;
            _tmpProcessingComplete = _cursor.getInt(_cursorIndexOfProcessingCompleted) != 0;
            _result.setProcessingComplete(_tmpProcessingComplete);
            final int _tmpDocumentType;
            _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
            _result.setDocumentType(_tmpDocumentType);
            if (_cursor.isNull(_cursorIndexOfSessionGuid)) {
              _result.sessionGuid = null;
            } else {
              _result.sessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
            }
            if (_cursor.isNull(_cursorIndexOfStructureJson)) {
              _result.structureJson = null;
            } else {
              _result.structureJson = _cursor.getString(_cursorIndexOfStructureJson);
            }
            if (_cursor.isNull(_cursorIndexOfSourceUri)) {
              _result.sourceUri = null;
            } else {
              _result.sourceUri = _cursor.getString(_cursorIndexOfSourceUri);
            }
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _result.metadataJson = null;
            } else {
              _result.metadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            final String _tmpPerimeterJson;
            if (_cursor.isNull(_cursorIndexOfPerimeterJson)) {
              _tmpPerimeterJson = null;
            } else {
              _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
            }
            _result.setPerimeterJson(_tmpPerimeterJson);
            if (_cursor.isNull(_cursorIndexOfTagResultsJson)) {
              _result.tagResultsJson = null;
            } else {
              _result.tagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
            }
            if (_cursor.isNull(_cursorIndexOfGroundTruthJson)) {
              _result.groundTruthJson = null;
            } else {
              _result.groundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
            }
            if (_cursor.isNull(_cursorIndexOfScanResultJson)) {
              _result.scanResultJson = null;
            } else {
              _result.scanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
            }
            if (_cursor.isNull(_cursorIndexOfQrCode)) {
              _result.qrCode = null;
            } else {
              _result.qrCode = _cursor.getString(_cursorIndexOfQrCode);
            }
            if (_cursor.isNull(_cursorIndexOfEsrCode)) {
              _result.esrCode = null;
            } else {
              _result.esrCode = _cursor.getString(_cursorIndexOfEsrCode);
            }
          } else {
            _result = null;
          }
          return _result;
        } catch (SQLiteBlobTooBigException ex) {
          // The query runs here, when observed: a page too large to be read is seen as missing.
          return null;
        } finally {
          _cursor.close();
        }
      }

      // As in the list query, the statement outlives each run and is released only when this
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ScanPageEntity getScanPage(final String guid) {
    // Same single-page query as getScanPageLiveData, but run once on the caller's thread and with
    // no catch for SQLiteBlobTooBigException. A row too large for the cursor reaches the caller as
    // an exception here rather than as null.
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE guid =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // Blocking read. It must not be made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfProcessingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
      final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
      final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
      final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
      final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
      final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
      final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
      final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
      final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
      final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
      final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
      final ScanPageEntity _result;
      // moveToFirst is false when no page has this guid, including when guid is null, and the
      // method then returns null.
      if(_cursor.moveToFirst()) {
        _result = new ScanPageEntity();
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.guid = null;
        } else {
          _result.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        final boolean _tmpProcessingComplete;
        _tmpProcessingComplete = _cursor.getInt(_cursorIndexOfProcessingCompleted) != 0;
        _result.setProcessingComplete(_tmpProcessingComplete);
        final int _tmpDocumentType;
        _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
        _result.setDocumentType(_tmpDocumentType);
        if (_cursor.isNull(_cursorIndexOfSessionGuid)) {
          _result.sessionGuid = null;
        } else {
          _result.sessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
        }
        if (_cursor.isNull(_cursorIndexOfStructureJson)) {
          _result.structureJson = null;
        } else {
          _result.structureJson = _cursor.getString(_cursorIndexOfStructureJson);
        }
        if (_cursor.isNull(_cursorIndexOfSourceUri)) {
          _result.sourceUri = null;
        } else {
          _result.sourceUri = _cursor.getString(_cursorIndexOfSourceUri);
        }
        if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
          _result.metadataJson = null;
        } else {
          _result.metadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
        }
        final String _tmpPerimeterJson;
        if (_cursor.isNull(_cursorIndexOfPerimeterJson)) {
          _tmpPerimeterJson = null;
        } else {
          _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
        }
        _result.setPerimeterJson(_tmpPerimeterJson);
        if (_cursor.isNull(_cursorIndexOfTagResultsJson)) {
          _result.tagResultsJson = null;
        } else {
          _result.tagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
        }
        if (_cursor.isNull(_cursorIndexOfGroundTruthJson)) {
          _result.groundTruthJson = null;
        } else {
          _result.groundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
        }
        if (_cursor.isNull(_cursorIndexOfScanResultJson)) {
          _result.scanResultJson = null;
        } else {
          _result.scanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
        }
        if (_cursor.isNull(_cursorIndexOfQrCode)) {
          _result.qrCode = null;
        } else {
          _result.qrCode = _cursor.getString(_cursorIndexOfQrCode);
        }
        if (_cursor.isNull(_cursorIndexOfEsrCode)) {
          _result.esrCode = null;
        } else {
          _result.esrCode = _cursor.getString(_cursorIndexOfEsrCode);
        }
      } else {
        // Callers cannot tell a missing page from a null guid argument; both give null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and the finally block does both
      // on success and on error.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ScanSession>> getSessionsLiveData() {
    // Reads every session without a filter, so the pooled query is acquired with zero arguments.
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the sessions table, so page writes never rerun this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sessions"}, false, new Callable<List<ScanSession>>() {
      @Override
      public List<ScanSession> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          // An empty sessions table gives an empty list.
          final List<ScanSession> _result = new ArrayList<ScanSession>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ScanSession _item;
            _item = new ScanSession();
            // A null guid column is mapped explicitly to setGuid(null). Other values are read as
            // strings.
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _item.setGuid(null);
            } else {
              final String _tmpGuid;
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
              _item.setGuid(_tmpGuid);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ScanSession> getSessionLiveData(final String sessionGuid) {
    // Emits the one session with this guid, or null. Because only sessions is watched, page writes
    // do not refresh it, and deleting the session makes it emit null.
    final String _sql = "SELECT  `sessions`.`guid` AS `guid` FROM sessions WHERE guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"sessions"}, false, new Callable<ScanSession>() {
      @Override
      public ScanSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final ScanSession _result;
          // Only the first row is used when the cursor has any rows; no LIMIT is given in the SQL.
          if(_cursor.moveToFirst()) {
            _result = new ScanSession();
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _result.setGuid(null);
            } else {
              final String _tmpGuid;
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
              _result.setGuid(_tmpGuid);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is finalized, because the bound guid is needed for every
        // rerun until then.
        _statement.release();
      }
    });
  }

  @Override
  public List<ScanPageEntity> getScanPages(final String sessionGuid) {
    // Returns the pages of one session synchronously, with the same columns and mapping as
    // getScanPagesForSessionLiveData, but without observing later changes.
    final String _sql = "SELECT `scan_pages`.`guid` AS `guid`, `scan_pages`.`processing_completed` AS `processing_completed`, `scan_pages`.`document_type` AS `document_type`, `scan_pages`.`session_guid` AS `session_guid`, `scan_pages`.`structure_json` AS `structure_json`, `scan_pages`.`source_uri` AS `source_uri`, `scan_pages`.`metadata_json` AS `metadata_json`, `scan_pages`.`perimeter_json` AS `perimeter_json`, `scan_pages`.`tag_results_json` AS `tag_results_json`, `scan_pages`.`ground_truth_json` AS `ground_truth_json`, `scan_pages`.`scan_result_json` AS `scan_result_json`, `scan_pages`.`qr_code` AS `qr_code`, `scan_pages`.`esr_code` AS `esr_code` FROM scan_pages WHERE session_guid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionGuid);
    }
    // Blocking read. It must not be made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfProcessingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "processing_completed");
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "document_type");
      final int _cursorIndexOfSessionGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_guid");
      final int _cursorIndexOfStructureJson = CursorUtil.getColumnIndexOrThrow(_cursor, "structure_json");
      final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "source_uri");
      final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
      final int _cursorIndexOfPerimeterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter_json");
      final int _cursorIndexOfTagResultsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_results_json");
      final int _cursorIndexOfGroundTruthJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ground_truth_json");
      final int _cursorIndexOfScanResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_result_json");
      final int _cursorIndexOfQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "qr_code");
      final int _cursorIndexOfEsrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "esr_code");
      // Presized to the row count. A null or unknown session guid gives an empty list rather than
      // null.
      final List<ScanPageEntity> _result = new ArrayList<ScanPageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanPageEntity _item;
        _item = new ScanPageEntity();
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        final boolean _tmpProcessingComplete;
        _tmpProcessingComplete = _cursor.getInt(_cursorIndexOfProcessingCompleted) != 0;
        // A stored nonzero integer maps to true and 0 to false, the inverse of the 1 or 0 binding
        // used when writing.
        _item.setProcessingComplete(_tmpProcessingComplete);
        final int _tmpDocumentType;
        _tmpDocumentType = _cursor.getInt(_cursorIndexOfDocumentType);
        _item.setDocumentType(_tmpDocumentType);
        if (_cursor.isNull(_cursorIndexOfSessionGuid)) {
          _item.sessionGuid = null;
        } else {
          _item.sessionGuid = _cursor.getString(_cursorIndexOfSessionGuid);
        }
        if (_cursor.isNull(_cursorIndexOfStructureJson)) {
          _item.structureJson = null;
        } else {
          _item.structureJson = _cursor.getString(_cursorIndexOfStructureJson);
        }
        if (_cursor.isNull(_cursorIndexOfSourceUri)) {
          _item.sourceUri = null;
        } else {
          _item.sourceUri = _cursor.getString(_cursorIndexOfSourceUri);
        }
        if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
          _item.metadataJson = null;
        } else {
          _item.metadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
        }
        final String _tmpPerimeterJson;
        if (_cursor.isNull(_cursorIndexOfPerimeterJson)) {
          _tmpPerimeterJson = null;
        } else {
          _tmpPerimeterJson = _cursor.getString(_cursorIndexOfPerimeterJson);
        }
        // Set through the setter, matching how the insert and update adapters read it through
        // getPerimeterJson.
        _item.setPerimeterJson(_tmpPerimeterJson);
        if (_cursor.isNull(_cursorIndexOfTagResultsJson)) {
          _item.tagResultsJson = null;
        } else {
          _item.tagResultsJson = _cursor.getString(_cursorIndexOfTagResultsJson);
        }
        if (_cursor.isNull(_cursorIndexOfGroundTruthJson)) {
          _item.groundTruthJson = null;
        } else {
          _item.groundTruthJson = _cursor.getString(_cursorIndexOfGroundTruthJson);
        }
        if (_cursor.isNull(_cursorIndexOfScanResultJson)) {
          _item.scanResultJson = null;
        } else {
          _item.scanResultJson = _cursor.getString(_cursorIndexOfScanResultJson);
        }
        if (_cursor.isNull(_cursorIndexOfQrCode)) {
          _item.qrCode = null;
        } else {
          _item.qrCode = _cursor.getString(_cursorIndexOfQrCode);
        }
        if (_cursor.isNull(_cursorIndexOfEsrCode)) {
          _item.esrCode = null;
        } else {
          _item.esrCode = _cursor.getString(_cursorIndexOfEsrCode);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released here because this read runs only once, unlike the LiveData
      // queries, which keep theirs until finalization.
      _statement.release();
    }
  }

  @Override
  public List<ScanSession> getSessions() {
    // Synchronous form of getSessionsLiveData. It returns every sessions row in cursor order, with
    // no ORDER BY.
    final String _sql = "SELECT `sessions`.`guid` AS `guid` FROM sessions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      // An empty table gives an empty list. Each row becomes a new session that holds only its
      // guid.
      final List<ScanSession> _result = new ArrayList<ScanSession>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanSession _item;
        _item = new ScanSession();
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.setGuid(null);
        } else {
          final String _tmpGuid;
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
          _item.setGuid(_tmpGuid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The finally block closes the cursor and then returns the pooled query object, even if
      // mapping a row throws.
      _statement.release();
    }
  }
}
