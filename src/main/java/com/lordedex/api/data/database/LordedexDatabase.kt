/*
 * Defines the Room database that stores damage, vehicle-condition and generalized cache entities
 * at schema version 4. getInstance hands out one shared instance per process, built lazily with
 * double-checked locking on a volatile field. Three migrations bring older files up to version 4,
 * and each one adds a single table. The abstract DAO members are implemented by Room's generated
 * subclass.
 */
package com.lordedex.api.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lordedex.api.impl.cache.condition.VehicleConditionDao
import com.lordedex.api.impl.cache.condition.VehicleConditionEntity
import com.lordedex.api.impl.cache.damage.DamageDao
import com.lordedex.api.impl.cache.damage.DamageEntity
import com.lordedex.api.impl.cache.generic.GeneralizedDao
import com.lordedex.api.impl.cache.generic.GeneralizedEntity

/**
 * Database to persist data offline
 */
@Database(entities = [DamageEntity::class, VehicleConditionEntity::class, GeneralizedEntity::class], version = 4, exportSchema = false)
internal abstract class LordedexDatabase : RoomDatabase() {

    companion object {
        /**
         * File name of the SQLite database on the device.
         */
        private const val DATABASE = "lordedex-core.db"

        @Volatile
        private var instance: LordedexDatabase? = null

        /**
         * Using applicationContext keeps the process-wide singleton from holding on to an
         * Activity. If no registered migration chain leads to version 4, Room throws when the
         * database opens, because no destructive fallback is set.
         */
        private fun buildDatabase(context: Context): LordedexDatabase =
            Room.databaseBuilder(context.applicationContext, LordedexDatabase::class.java, DATABASE)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()

        /**
         * The first null check avoids locking once the instance exists. The second check, inside
         * the lock, stops two threads that both saw null from building two databases.
         */
        fun getInstance(context: Context): LordedexDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        /**
         * Version 1 to 2 adds the vehicle condition table, keyed on the rental and vehicle id
         * pair, so each pair holds one row.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // These columns must match the VehicleConditionEntity entity exactly, or
                // Room's schema check fails when the database opens.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `vehicle_condition_reporting`(\n" +
                            "                            `rental_id` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL, \n" +
                            "                            `condition_reporting_data` TEXT NOT NULL, \n" +
                            "                            `is_synced` INTEGER NOT NULL, PRIMARY KEY(`rental_id`, `vehicle_id`))"
                )
            }
        }

        /**
         * Version 2 to 3 adds the generalized cache table. Its id is autoincremented, so rows need
         * no natural key.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets the step run safely when the table is already present. The
                // columns must match the GeneralizedEntity entity.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `generalized_cache`(\n" +
                        "                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT NOT NULL, \n" +
                        "                        `class_name` TEXT NOT NULL, `data` TEXT NOT NULL, \n" +
                        "                        `created_at` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL)"
                )
            }
        }

        /**
         * Version 3 to 4 adds the damage table. It is named after the entity class and uses the
         * same composite key as the condition table.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The columns must match the DamageEntity entity.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `DamageEntity`(\n" +
                        "                        `rental_id` INTEGER NOT NULL, `vehicle_id` INTEGER NOT NULL, \n" +
                        "                        `damage_info` TEXT NOT NULL, \n" +
                        "                        `is_synced` INTEGER NOT NULL, PRIMARY KEY(`rental_id`, `vehicle_id`))"
                )
            }
        }
    }

    /**
     * Room generates these accessors. Each one returns a DAO bound to this database instance.
     */
    abstract val vehicleConditionDao: VehicleConditionDao

    abstract val generalCacheDao: GeneralizedDao

    abstract fun damageDao(): DamageDao
}
