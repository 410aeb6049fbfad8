/*
 * Runs a general-purpose cache table, generalized_cache, in which each row holds a data string
 * tagged with a class name and a session id, plus created and modified times. The inserts, partial
 * updates, three kinds of delete and two lookups each go through CoroutinesRoom.execute with the
 * caller's Continuation. Writes run inside a transaction that commits only when the statement
 * returns. Lookups match on class_name, either with an id or for the whole class, and both map
 * rows with readEntity.
 */
package com.lordedex.api.impl.cache.generic;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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
public final class GeneralizedDao_Impl implements GeneralizedDao {
  // The database that every statement and query runs against, and whose transactions wrap the
  // writes.
  private final RoomDatabase __db;

  // Builds and binds the insert statement that insertGeneralCache runs.
  private final EntityInsertionAdapter<GeneralizedEntity> __insertionAdapterOfGeneralizedEntity;

  // Writes a GeneralizedEntityUpdate, a partial row, onto the generalized_cache row that has the
  // same id.
  private final EntityDeletionOrUpdateAdapter<GeneralizedEntityUpdate> __updateAdapterOfGeneralizedEntityUpdateAsGeneralizedEntity;

  // The shared delete-by-id-and-class statement, acquired and released on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteGeneralCache;

  // The shared delete-by-class statement, acquired and released on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCache;

  // The shared statement that empties the table, acquired and released on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRows;

  public GeneralizedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeneralizedEntity = new EntityInsertionAdapter<GeneralizedEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert with an id already in the table fail. An id of 0 is bound as
        // NULL, so SQLite generates the next id.
        return "INSERT OR ABORT INTO `generalized_cache` (`id`,`session_id`,`class_name`,`data`,`created_at`,`modified_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeneralizedEntity value) {
        // Indexes 1 to 6 follow the column list of the INSERT text; index 1 feeds the nullif, so
        // an id of 0 turns into a generated id.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getSessionId());
        stmt.bindString(3, value.getClazz());
        stmt.bindString(4, value.getData());
        stmt.bindLong(5, value.getCreatedAt());
        stmt.bindLong(6, value.getModifiedAt());
      }
    };
    this.__updateAdapterOfGeneralizedEntityUpdateAsGeneralizedEntity = new EntityDeletionOrUpdateAdapter<GeneralizedEntityUpdate>(__db) {
      @Override
      public String createQuery() {
        // Only the columns of the partial row are written; class_name and created_at keep their
        // stored values.
        return "UPDATE OR ABORT `generalized_cache` SET `id` = ?,`session_id` = ?,`data` = ?,`modified_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeneralizedEntityUpdate value) {
        // The id is bound twice, as the new value of id and as the WHERE key at index 5, so the
        // row keeps its id.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getSessionId());
        stmt.bindString(3, value.getData());
        stmt.bindLong(4, value.getModifiedAt());
        // If no row has this id, the UPDATE matches nothing and changes nothing, without an error.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteGeneralCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM generalized_cache WHERE id = ? AND class_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM generalized_cache WHERE class_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM generalized_cache";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertGeneralCache(final GeneralizedEntity cache,
      Continuation<? super Long> continuation) {
    // The true argument runs the insert as a write inside a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The returned rowid is the id of the new row.
          long _result = __insertionAdapterOfGeneralizedEntity.insertAndReturnId(cache);
          // With OR ABORT, an id already in the table makes insertAndReturnId throw before this
          // line, so nothing commits and no id is returned.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateGeneralCache(final GeneralizedEntityUpdate cache,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this one value; the count of changed rows it reports is not
          // used.
          __updateAdapterOfGeneralizedEntityUpdateAsGeneralizedEntity.handle(cache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteGeneralCache(final long id, final String clazz,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id goes to the first placeholder and the class name to the second.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGeneralCache.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        // A null class name is bound as NULL; class_name = NULL is never true in SQL, so nothing
        // is deleted.
        if (clazz == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, clazz);
        }
        __db.beginTransaction();
        try {
          // A row whose id matches but whose class_name differs stays in place.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteGeneralCache.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllCache(final String clazz, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCache.acquire();
        int _argIndex = 1;
        // A null class name deletes nothing here, because class_name = NULL matches no row.
        if (clazz == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, clazz);
        }
        __db.beginTransaction();
        try {
          // Removes every row of the class, whatever its session_id.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllCache.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllRows(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement has no placeholders, so nothing is bound.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRows.acquire();
        __db.beginTransaction();
        try {
          // Has no WHERE clause, so it empties the whole table.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllRows.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getCacheOfType(final long id, final String clazz,
      Continuation<? super GeneralizedEntity> continuation) {
    final String _sql = "SELECT * from generalized_cache WHERE id = ? AND class_name = ?";
    // Two is the number of ? placeholders; the query object is given back with release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // A null class name is bound as NULL, which no row's class_name equals.
    if (clazz == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clazz);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs the read outside a transaction; the signal lets a cancelled
    // coroutine abort it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GeneralizedEntity>() {
      @Override
      public GeneralizedEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final GeneralizedEntity _result;
          // Only the first row is read; when no row matches, the result is null.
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
  public Object getAllCacheOfType(final String clazz,
      Continuation<? super List<GeneralizedEntity>> continuation) {
    final String _sql = "SELECT * from generalized_cache WHERE class_name = ?";
    // The single placeholder takes the class name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (clazz == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clazz);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GeneralizedEntity>>() {
      @Override
      public List<GeneralizedEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized to the row count; a class with no rows gives an empty list, not
          // null.
          final List<GeneralizedEntity> _result = new ArrayList<GeneralizedEntity>(_cursor.getCount());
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

  // Static because it reads only the cursor and no field of the DAO.
  private static GeneralizedEntity readEntity(Cursor _cursor) {
    // Columns are looked up by name and throw if one is missing.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
    final int _cursorIndexOfClazz = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
    final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
    // Argument order must match GeneralizedEntity's constructor: id, session id, class name, data,
    // created time, modified time.
    return new GeneralizedEntity(_cursor.getLong(_cursorIndexOfId),
        _cursor.getString(_cursorIndexOfSessionId),
        _cursor.getString(_cursorIndexOfClazz),
        _cursor.getString(_cursorIndexOfData),
        _cursor.getLong(_cursorIndexOfCreatedAt),
        _cursor.getLong(_cursorIndexOfModifiedAt));
  }
}
