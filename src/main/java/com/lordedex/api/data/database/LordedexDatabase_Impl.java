/*
 * Builds the Room-backed SQLite database behind three caches: damage records, vehicle condition
 * reports, and a general cache keyed by session and class name. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates the tables and passes lifecycle events
 * on to the registered callbacks; onOpen stores the database and starts the invalidation tracker.
 * Each DAO accessor lazily creates one instance that all callers share, using double-checked
 * locking on a volatile field. clearAllTables empties every table in one transaction, then
 * checkpoints the write-ahead log and vacuums.
 */
package com.lordedex.api.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.lordedex.api.impl.cache.condition.VehicleConditionDao;
import com.lordedex.api.impl.cache.condition.VehicleConditionDao_Impl;
import com.lordedex.api.impl.cache.damage.DamageDao;
import com.lordedex.api.impl.cache.damage.DamageDao_Impl;
import com.lordedex.api.impl.cache.generic.GeneralizedDao;
import com.lordedex.api.impl.cache.generic.GeneralizedDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Schema version 4 goes to the open helper. Table creation, validation, the invalidation tracker
 * and clearAllTables must all list the same three tables.
 */
public final class LordedexDatabase_Impl extends LordedexDatabase {
  /**
   * Set once by damageDao(); volatile so a thread that reads it outside the lock sees a fully
   * built instance published by another thread.
   */
  private volatile DamageDao _damageDao;

  /**
   * Set once by getVehicleConditionDao() under the same double-checked pattern.
   */
  private volatile VehicleConditionDao _vehicleConditionDao;

  /**
   * Set once by getGeneralCacheDao() under the same double-checked pattern.
   */
  private volatile GeneralizedDao _generalizedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Changing any table below needs a new version here and a new identity hash in both places it
    // appears, or Room's hash check on open fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key allows at most one damage row per rental and vehicle pair, so
        // writing the same pair again conflicts rather than adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DamageEntity` (`rental_id` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL, `damage_info` TEXT NOT NULL, `is_synced` INTEGER NOT NULL, PRIMARY KEY(`rental_id`, `vehicle_id`))");
        // Same key shape as DamageEntity: one condition report per rental and vehicle pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle_condition_reporting` (`rental_id` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL, `condition_reporting_data` TEXT NOT NULL, `is_synced` INTEGER NOT NULL, PRIMARY KEY(`rental_id`, `vehicle_id`))");
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows; the timestamps are
        // stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `generalized_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT NOT NULL, `class_name` TEXT NOT NULL, `data` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash, the same string passed to the RoomOpenHelper
        // constructor below; OR REPLACE keeps a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b140a9379a072159d9114d1e59dda6c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DamageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `vehicle_condition_reporting`");
        _db.execSQL("DROP TABLE IF EXISTS `generalized_cache`");
        // Callbacks are notified only after all three tables are dropped, so they see the emptied
        // schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before tracker setup and callbacks, so both work against this
        // opened connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary-key position (0 means not in the
        // key), default, and origin; rental_id at 1 and vehicle_id at 2 give the key (rental_id,
        // vehicle_id) in that order, matching the CREATE TABLE.
        final HashMap<String, TableInfo.Column> _columnsDamageEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsDamageEntity.put("rental_id", new TableInfo.Column("rental_id", "INTEGER", true, 1, null, 1));
        _columnsDamageEntity.put("vehicle_id", new TableInfo.Column("vehicle_id", "INTEGER", true, 2, null, 1));
        _columnsDamageEntity.put("damage_info", new TableInfo.Column("damage_info", "TEXT", true, 0, null, 1));
        _columnsDamageEntity.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDamageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDamageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDamageEntity = new TableInfo("DamageEntity", _columnsDamageEntity, _foreignKeysDamageEntity, _indicesDamageEntity);
        final TableInfo _existingDamageEntity = TableInfo.read(_db, "DamageEntity");
        // TableInfo.read reads the table as it exists on disk; any difference in columns, key
        // order, foreign keys or indices fails validation. The first mismatching table ends the
        // check, and its message shows the expected and found schemas.
        if (!_infoDamageEntity.equals(_existingDamageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DamageEntity(com.lordedex.api.impl.cache.damage.DamageEntity).\n"
                  + " Expected:\n" + _infoDamageEntity + "\n"
                  + " Found:\n" + _existingDamageEntity);
        }
        // The vehicle_condition_reporting check mirrors the one for DamageEntity, down to the
        // composite key positions.
        final HashMap<String, TableInfo.Column> _columnsVehicleConditionReporting = new HashMap<String, TableInfo.Column>(4);
        _columnsVehicleConditionReporting.put("rental_id", new TableInfo.Column("rental_id", "INTEGER", true, 1, null, 1));
        _columnsVehicleConditionReporting.put("vehicle_id", new TableInfo.Column("vehicle_id", "INTEGER", true, 2, null, 1));
        _columnsVehicleConditionReporting.put("condition_reporting_data", new TableInfo.Column("condition_reporting_data", "TEXT", true, 0, null, 1));
        _columnsVehicleConditionReporting.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicleConditionReporting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicleConditionReporting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicleConditionReporting = new TableInfo("vehicle_condition_reporting", _columnsVehicleConditionReporting, _foreignKeysVehicleConditionReporting, _indicesVehicleConditionReporting);
        final TableInfo _existingVehicleConditionReporting = TableInfo.read(_db, "vehicle_condition_reporting");
        if (!_infoVehicleConditionReporting.equals(_existingVehicleConditionReporting)) {
          return new RoomOpenHelper.ValidationResult(false, "vehicle_condition_reporting(com.lordedex.api.impl.cache.condition.VehicleConditionEntity).\n"
                  + " Expected:\n" + _infoVehicleConditionReporting + "\n"
                  + " Found:\n" + _existingVehicleConditionReporting);
        }
        final HashMap<String, TableInfo.Column> _columnsGeneralizedCache = new HashMap<String, TableInfo.Column>(6);
        // id is the only key column, so its position is 1 and every other column has 0.
        _columnsGeneralizedCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGeneralizedCache.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, 1));
        _columnsGeneralizedCache.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, 1));
        _columnsGeneralizedCache.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        _columnsGeneralizedCache.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        _columnsGeneralizedCache.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeneralizedCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeneralizedCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeneralizedCache = new TableInfo("generalized_cache", _columnsGeneralizedCache, _foreignKeysGeneralizedCache, _indicesGeneralizedCache);
        final TableInfo _existingGeneralizedCache = TableInfo.read(_db, "generalized_cache");
        if (!_infoGeneralizedCache.equals(_existingGeneralizedCache)) {
          return new RoomOpenHelper.ValidationResult(false, "generalized_cache(com.lordedex.api.impl.cache.generic.GeneralizedEntity).\n"
                  + " Expected:\n" + _infoGeneralizedCache + "\n"
                  + " Found:\n" + _existingGeneralizedCache);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b140a9379a072159d9114d1e59dda6c", "a638fa34b21ad2959642aaa1f1f7f9b3");
    // The file name comes from config.name, and the SQLite implementation comes from the factory
    // in the configuration, not from this class.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE TABLE names exactly, or observers of a table are never
    // told when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DamageEntity","vehicle_condition_reporting","generalized_cache");
  }

  @Override
  public void clearAllTables() {
    // Blocks use from the main thread because the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction empties all three tables together; if any delete throws, none of the
      // deletes are committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DamageEntity`");
      _db.execSQL("DELETE FROM `vehicle_condition_reporting`");
      _db.execSQL("DELETE FROM `generalized_cache`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction is in finally so a failed delete still ends the transaction before the
      // checkpoint runs.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file; only the side effect
      // matters, so the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when inTransaction() returns false, since SQLite refuses VACUUM inside an open
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // them against the converters given when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DamageDao.class, DamageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VehicleConditionDao.class, VehicleConditionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GeneralizedDao.class, GeneralizedDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DamageDao damageDao() {
    // Fast path with no lock once the DAO exists; the second null check inside the lock stops two
    // racing threads from each building one.
    if (_damageDao != null) {
      return _damageDao;
    } else {
      synchronized(this) {
        if(_damageDao == null) {
          _damageDao = new DamageDao_Impl(this);
        }
        return _damageDao;
      }
    }
  }

  @Override
  public VehicleConditionDao getVehicleConditionDao() {
    // Same double-checked creation as damageDao().
    if (_vehicleConditionDao != null) {
      return _vehicleConditionDao;
    } else {
      synchronized(this) {
        if(_vehicleConditionDao == null) {
          _vehicleConditionDao = new VehicleConditionDao_Impl(this);
        }
        return _vehicleConditionDao;
      }
    }
  }

  @Override
  public GeneralizedDao getGeneralCacheDao() {
    // Same double-checked creation as damageDao().
    if (_generalizedDao != null) {
      return _generalizedDao;
    } else {
      synchronized(this) {
        if(_generalizedDao == null) {
          _generalizedDao = new GeneralizedDao_Impl(this);
        }
        return _generalizedDao;
      }
    }
  }
}
