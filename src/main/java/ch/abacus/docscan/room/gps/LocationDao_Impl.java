/*
 * Maps LocationDao calls onto SQL over the location table. Each write asserts it is not inside a
 * suspending transaction, opens a transaction, runs its adapter's statement and marks success only
 * if that returns normally, so an exception rolls it back. Reads return LiveData made by the
 * invalidation tracker, which re-runs the query when the location table changes and builds
 * entities through __entityFromCursor. The three adapters are made once in the constructor and
 * bound per entity on each call.
 */
package ch.abacus.docscan.room.gps;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ch.abacus.docscan.gps.LocationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of LocationDao over the location table.
 */
@SuppressWarnings("unchecked")
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationEntity> __insertionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter<LocationEntity> __deletionAdapterOfLocationEntity;

  private final EntityDeletionOrUpdateAdapter<LocationEntity> __updateAdapterOfLocationEntity;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns the default id 0 into NULL, so SQLite assigns a new id. A nonzero id
        // replaces any existing row with that id.
        return "INSERT OR REPLACE INTO `location` (`id`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
      }
    };
    this.__deletionAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `location` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLocationEntity = new EntityDeletionOrUpdateAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter 4, the WHERE id, is bound to the same id as parameter 1, so the row keeps its
        // id and only its coordinates change.
        return "UPDATE OR REPLACE `location` SET `id` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Long insertLocation(final LocationEntity locationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replacing row, boxed into the Long result.
      long _result = __insertionAdapterOfLocationEntity.insertAndReturnId(locationEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLocation(final LocationEntity locationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing and raises no error.
      __deletionAdapterOfLocationEntity.handle(locationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLocation(final LocationEntity locationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocationEntity.handle(locationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<LocationEntity>> fetchAllLocation() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM location", 0);
    // The statement is acquired once per call and released only in the callable's finalize. false
    // runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"location"}, false, new Callable<List<LocationEntity>>() {
      @Override
      public List<LocationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table gives an empty list, not null.
          final List<LocationEntity> _result = new ArrayList<LocationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityFromCursor(_cursor));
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
  public LiveData<LocationEntity> getLocation(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM location where id = ?", 1);
    _statement.bindLong(1, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"location"}, false, new Callable<LocationEntity>() {
      @Override
      public LocationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An id with no row yields null as the LiveData value.
          return _cursor.moveToFirst() ? __entityFromCursor(_cursor) : null;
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

  /**
   * Columns are looked up by name, throwing if one is missing, so the column order of SELECT *
   * does not matter.
   */
  private LocationEntity __entityFromCursor(Cursor _cursor) {
    final LocationEntity _item = new LocationEntity();
    _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _item.setLatitude(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "latitude")));
    _item.setLongitude(_cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "longitude")));
    return _item;
  }
}
