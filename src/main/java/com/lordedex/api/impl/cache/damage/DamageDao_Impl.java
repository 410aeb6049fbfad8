/*
 * Keeps one DamageEntity row per rental and vehicle pair in the DamageEntity table, with the
 * DamageInfo held as a string made by DamageConverter and a synced flag. Each DAO method hands its
 * work to CoroutinesRoom.execute as a Callable and finishes through the given Continuation. The
 * insert and the delete run inside a database transaction, while the two queries do not. Both
 * queries map rows back through readEntity, which applies the reverse conversion.
 */
package com.lordedex.api.impl.cache.damage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.lordedex.api.impl.responses.DamageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DamageDao_Impl implements DamageDao {
  // The database that every statement and query runs against, and whose transactions wrap the
  // writes.
  private final RoomDatabase __db;

  // Builds and binds the insert statement that addDamageInfo runs.
  private final EntityInsertionAdapter<DamageEntity> __insertionAdapterOfDamageEntity;

  // The converter named by DamageEntity's @TypeConverters is created here, so no external
  // converter is required.
  private final DamageConverter __damageConverter = new DamageConverter();

  // One compiled delete statement, acquired and released around each use so that calls can reuse
  // it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Only builds statement objects; no SQL runs until a DAO method is called.
  public DamageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDamageEntity = new EntityInsertionAdapter<DamageEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row for the same rental and vehicle is overwritten.
        return "INSERT OR REPLACE INTO `DamageEntity` (`rental_id`,`vehicle_id`,`damage_info`,`is_synced`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DamageEntity value) {
        // Bind indexes 1 to 4 follow the column order in the INSERT text above.
        stmt.bindLong(1, value.getRentalId());
        stmt.bindLong(2, value.getVehicleId());
        final String _tmp;
        // The converter turns the DamageInfo into a string; a null result is stored as SQL NULL
        // instead of being passed to bindString.
        _tmp = __damageConverter.fromDamageInfo(value.getData());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final int _tmp_1;
        // The flag is stored as an integer, 1 for true and 0 for false, which is what the
        // is_synced = 0 filter in getAllUnsyncedDamages matches.
        _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM DamageEntity WHERE rental_id = ? AND vehicle_id = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object addDamageInfo(final DamageEntity damageEntity,
      Continuation<? super Unit> continuation) {
    // The true argument tells execute that this is a write run in a transaction; the result comes
    // back through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDamageEntity.insert(damageEntity);
          // The transaction is marked successful only after the insert returns, so an exception
          // makes endTransaction roll the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final long rentalId, final long vehicleId,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound with rentalId then vehicleId, in the order of the WHERE
        // clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, rentalId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, vehicleId);
        __db.beginTransaction();
        try {
          // Deleting a pair that has no row changes zero rows and is not treated as an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The release sits in finally after endTransaction, so the statement is given back even
          // when the delete throws.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDamageInfo(final long rentalId, final long vehicleId,
      Continuation<? super DamageEntity> continuation) {
    final String _sql = "SELECT * FROM DamageEntity WHERE rental_id = ? AND vehicle_id = ?";
    // Two is the number of ? placeholders; the query object is given back with release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rentalId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, vehicleId);
    // The signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DamageEntity>() {
      @Override
      public DamageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DamageEntity _result;
          // The pair is the primary key, so there is at most one row; none returns null.
          if(_cursor.moveToFirst()) {
            _result = readEntity(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllUnsyncedDamages(Continuation<? super List<DamageEntity>> continuation) {
    final String _sql = "SELECT * FROM DamageEntity WHERE is_synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DamageEntity>>() {
      @Override
      public List<DamageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized to the cursor's row count; when no row is unsynced the result is an
          // empty list, not null.
          final List<DamageEntity> _result = new ArrayList<DamageEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readEntity(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Columns are found by name, so the mapping does not depend on the column order of SELECT *; a
  // missing column throws.
  private DamageEntity readEntity(Cursor _cursor) {
    final int _cursorIndexOfRentalId = CursorUtil.getColumnIndexOrThrow(_cursor, "rental_id");
    final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "damage_info");
    final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
    final String _tmp;
    // A NULL damage_info reaches toDamageInfo as null instead of being read with getString.
    if (_cursor.isNull(_cursorIndexOfData)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfData);
    }
    final DamageInfo _tmpData = __damageConverter.toDamageInfo(_tmp);
    // Any non-zero integer reads as synced, not only 1.
    final boolean _tmpSynced = _cursor.getInt(_cursorIndexOfSynced) != 0;
    return new DamageEntity(_cursor.getLong(_cursorIndexOfRentalId),
        _cursor.getLong(_cursorIndexOfVehicleId), _tmpData, _tmpSynced);
  }
}
