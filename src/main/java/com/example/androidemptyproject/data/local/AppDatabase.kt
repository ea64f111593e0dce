/*
 * Declares the Room database over twelve entity tables at schema version 6, with one DAO accessor
 * per table. Callers get one shared instance through getInstance, which builds the file-backed
 * database on first use.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        SpotEntity::class,
        CatchEntity::class,
        FavoriteEntity::class,
        ReadProgressEntity::class,
        TripEntity::class,
        TripExpenseEntity::class,
        GearItemEntity::class,
        BaitRecipeEntity::class,
        CatchDebriefEntity::class,
        DailyQuizEntity::class,
        FloatSessionEntity::class,
        LineDuelEntity::class,
    ],
    version = 6,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun spotDao(): SpotDao
    abstract fun catchDao(): CatchDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun readProgressDao(): ReadProgressDao
    abstract fun tripDao(): TripDao
    abstract fun tripExpenseDao(): TripExpenseDao
    abstract fun gearItemDao(): GearItemDao
    abstract fun baitRecipeDao(): BaitRecipeDao
    abstract fun catchDebriefDao(): CatchDebriefDao
    abstract fun dailyQuizDao(): DailyQuizDao
    abstract fun floatSessionDao(): FloatSessionDao
    abstract fun lineDuelDao(): LineDuelDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking. The fast path returns an existing instance with no lock. The
            // second null check inside synchronized stops two threads that both saw null from each
            // building a database.
            return INSTANCE ?: synchronized(this) {
                // applicationContext keeps the database from holding an Activity. Migrations run
                // as a chain 3→4→5→6. A start version with no chain to 6, such as 2, has its
                // tables dropped and recreated, losing data.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fishing_journal.db",
                )
                    .addMigrations(
                        DbMigrations.MIGRATION_3_4,
                        DbMigrations.MIGRATION_4_5,
                        DbMigrations.MIGRATION_5_6,
                    )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
