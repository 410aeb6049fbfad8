/*
 * Caches vehicle condition reports in the SQLite table vehicle_condition_reporting through Room,
 * each row holding a rental id, a vehicle id, a text-encoded report and a synced flag. Writes use
 * an insertion adapter or one of four reusable statements built in the constructor, each run in
 * its own transaction on Room's coroutine executor. Reads build one-off queries and map cursor
 * rows back to entities, decoding the text with the same type converter used on insert. Unsent
 * reports are found with getUnSyncedConditions and marked with setSynced by rental id.
 */
package com.lordedex.api.impl.cache.condition;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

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
public final class VehicleConditionDao_Impl implements VehicleConditionDao {
  // Database that all statements, transactions and queries in this DAO run against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VehicleConditionEntity> __insertionAdapterOfVehicleConditionEntity;

  // Created here rather than supplied, so the insert and both read paths share one converter that
  // turns report details into column text and back.
  private final VehicleConditionTypeConverter __vehicleConditionTypeConverter = new VehicleConditionTypeConverter();

  // Each SharedSQLiteStatement compiles its SQL once and hands it out on acquire(), so every user
  // must release it in finally for the next call to reuse it.
  private final SharedSQLiteStatement __preparedStmtOfSetSynced;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConditionsCacheForRental;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public VehicleConditionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that clashes on a unique or primary key overwrites the
    // existing row instead of failing the insert.
    this.__insertionAdapterOfVehicleConditionEntity = new EntityInsertionAdapter<VehicleConditionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `vehicle_condition_reporting` (`rental_id`,`vehicle_id`,`condition_reporting_data`,`is_synced`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleConditionEntity value) {
        stmt.bindLong(1, value.getRentalId());
        stmt.bindLong(2, value.getVehicleId());
        final String _tmp;
        _tmp = __vehicleConditionTypeConverter.fromData(value.getData());
        // The converter's result may be null, which is stored as SQL NULL so the read paths can
        // hand null back to toData.
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type: true is stored as 1 and false as 0, matching the is_synced =
        // 0 filter used in getUnSyncedConditions.
        _tmp_1 = value.isSynced() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__preparedStmtOfSetSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every row of one rental as synced at once, whatever its vehicle; for rows already
        // at 1, setting it again changes nothing.
        String _query = "UPDATE vehicle_condition_reporting SET\n"
                + "            is_synced = 1 WHERE \n"
                + "            rental_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows by vehicle, which may span several rentals; the next statement removes by
        // rental instead.
        String _query = "DELETE FROM vehicle_condition_reporting \n"
                + "        WHERE vehicle_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConditionsCacheForRental = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM vehicle_condition_reporting \n"
                + "        WHERE rental_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM vehicle_condition_reporting";
        return _query;
      }
    };
  }

  // Room asks the DAO which converters must be supplied from outside; none are, since this DAO
  // constructs its only converter itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object addVehicleCondition(final VehicleConditionEntity entity,
      Continuation<? super Unit> continuation) {
    // The true flag asks Room to run this as transactional work; endTransaction in finally commits
    // only if setTransactionSuccessful was reached, so an insert that throws leaves the table
    // unchanged.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfVehicleConditionEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object setSynced(final long rentalId, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The rental id is bound before the transaction starts; release in finally returns the
        // shared statement even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSynced.acquire();
        _stmt.bindLong(1, rentalId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetSynced.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final long vehicleId, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindLong(1, vehicleId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteConditionsCacheForRental(final long rentalId,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConditionsCacheForRental.acquire();
        _stmt.bindLong(1, rentalId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteConditionsCacheForRental.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No argument to bind: this statement empties the whole table.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getUnSyncedConditions(
      Continuation<? super List<VehicleConditionEntity>> continuation) {
    final String _sql = "SELECT * FROM vehicle_condition_reporting\n"
            + "            WHERE is_synced = 0";
    // The 0 is the number of bind arguments; the query is released in the callable's finally once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a plain read that needs no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VehicleConditionEntity>>() {
      @Override
      public List<VehicleConditionEntity> call() throws Exception {
        // The cursor is closed and the query released in finally, so both are freed even when
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // instead of reading the wrong one.
          final int _cursorIndexOfRentalId = CursorUtil.getColumnIndexOrThrow(_cursor, "rental_id");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_reporting_data");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          // Sized to the row count up front; with no unsynced rows the result is an empty list,
          // not null.
          final List<VehicleConditionEntity> _result = new ArrayList<VehicleConditionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VehicleConditionEntity _item;
            final long _tmpRentalId;
            _tmpRentalId = _cursor.getLong(_cursorIndexOfRentalId);
            final long _tmpVehicleId;
            _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
            final String _tmp;
            // A NULL report column is passed to the converter as null rather than read as a
            // string.
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfData);
            }
            final VehicleConditionDetailsInternal _tmpData;
            _tmpData = __vehicleConditionTypeConverter.toData(_tmp);
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            // Any nonzero value counts as synced: 1 gives true and 0 gives false.
            _tmpSynced = _tmp_1 != 0;
            _item = new VehicleConditionEntity(_tmpRentalId,_tmpVehicleId,_tmpData,_tmpSynced);
            _result.add(_item);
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
  public Object getVehicleCondition(final long vehicleId,
      Continuation<? super VehicleConditionEntity> continuation) {
    final String _sql = "SELECT * FROM vehicle_condition_reporting\n"
            + "            WHERE vehicle_id = ?";
    // One bind argument, filled at index 1 with the vehicle id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vehicleId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VehicleConditionEntity>() {
      @Override
      public VehicleConditionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRentalId = CursorUtil.getColumnIndexOrThrow(_cursor, "rental_id");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_reporting_data");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final VehicleConditionEntity _result;
          // Only the first matching row is mapped, in whatever order SQLite returns rows; with no
          // match the result is null, which callers must handle.
          if(_cursor.moveToFirst()) {
            final long _tmpRentalId;
            _tmpRentalId = _cursor.getLong(_cursorIndexOfRentalId);
            final long _tmpVehicleId;
            _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfData);
            }
            final VehicleConditionDetailsInternal _tmpData;
            _tmpData = __vehicleConditionTypeConverter.toData(_tmp);
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            _result = new VehicleConditionEntity(_tmpRentalId,_tmpVehicleId,_tmpData,_tmpSynced);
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
}
