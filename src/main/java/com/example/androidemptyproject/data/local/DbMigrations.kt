/*
 * Holds the Room Migration objects that carry an on-device database from schema version 3 up to 6,
 * one version per object. Each migrate body runs raw SQL: ALTER TABLE ADD COLUMN on the existing
 * trips and spots tables, and CREATE TABLE or CREATE INDEX IF NOT EXISTS for new tables. Room
 * chains them in version order, so a database at version 3 runs 3→4, then 4→5, then 5→6. Room only
 * applies them when they are passed to the database builder.
 */
package com.example.androidemptyproject.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// ============================================================
// 数据库迁移脚本
// 只 ADD 列 + 新建表/索引，不改旧表，不破坏任何用户本地数据
// ============================================================
object DbMigrations {
    /**
     * Adds five columns each to trips and spots, then creates bait_recipes. SQLite refuses to add
     * a NOT NULL column without a DEFAULT, so every NOT NULL column here carries one, and existing
     * rows receive ''.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // 钓行库加5列
            db.execSQL("ALTER TABLE trips ADD COLUMN wind TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE trips ADD COLUMN waterState TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE trips ADD COLUMN floatSignal TEXT NOT NULL DEFAULT ''")
            // recipeId is declared without NOT NULL or a DEFAULT, so every existing trip gets NULL
            // here. Room's post-migration schema check then expects a nullable field for it.
            db.execSQL("ALTER TABLE trips ADD COLUMN recipeId INTEGER")
            db.execSQL("ALTER TABLE trips ADD COLUMN reviewNote TEXT NOT NULL DEFAULT ''")
            // spots 加5列
            db.execSQL("ALTER TABLE spots ADD COLUMN shore TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN feeType TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN targetSpecies TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN accessNote TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN impression TEXT NOT NULL DEFAULT ''")
            // 新建饵方库表
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS bait_recipes (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    name TEXT NOT NULL,
                    targetFish TEXT NOT NULL,
                    mainBait TEXT NOT NULL,
                    subBait TEXT NOT NULL DEFAULT '',
                    tempZone TEXT NOT NULL DEFAULT '',
                    prepSteps TEXT NOT NULL DEFAULT '',
                    lastWorked INTEGER NOT NULL DEFAULT 0,
                    createdAt INTEGER NOT NULL
                )
            """.trimIndent())
        }
    }

    /**
     * Creates line_duel, where articleId and lockedAt may be NULL and status is 'active' whenever
     * an insert omits it.
     */
    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // 新建双竿对比表
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS line_duel (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    pondId TEXT NOT NULL,
                    rigIdA TEXT NOT NULL,
                    rigIdB TEXT NOT NULL,
                    articleId TEXT,
                    status TEXT NOT NULL DEFAULT 'active',
                    userJudgment TEXT NOT NULL DEFAULT '',
                    createdAt INTEGER NOT NULL,
                    lockedAt INTEGER
                )
            """.trimIndent())
            // The name follows Room's index_<table>_<column> pattern, so it lines up with an
            // @Index on pondId when Room validates the schema after migrating.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_line_duel_pondId ON line_duel(pondId)")
        }
    }

    /**
     * Creates float_session and catch_debrief, each with indexes on its lookup columns. Because of
     * IF NOT EXISTS, a table or index that is already present is left as is and does not raise an
     * error.
     */
    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // 新建调漂记录表
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS float_session (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    rigId TEXT NOT NULL,
                    rigNameSnapshot TEXT NOT NULL,
                    depthBand TEXT NOT NULL,
                    windBand TEXT NOT NULL,
                    pressureBand TEXT NOT NULL,
                    tuneLow INTEGER NOT NULL,
                    tuneHigh INTEGER NOT NULL,
                    fishEye INTEGER NOT NULL,
                    posture TEXT NOT NULL,
                    tweakHint TEXT NOT NULL,
                    compareVerdict TEXT NOT NULL,
                    summaryText TEXT NOT NULL,
                    wroteBack INTEGER NOT NULL DEFAULT 0,
                    createdAt INTEGER NOT NULL
                )
            """.trimIndent())
            // Indexes rigId so that float sessions for one rig can be found without a full table
            // scan.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_float_session_rigId ON float_session(rigId)")
            // 新建钓后复盘表
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS catch_debrief (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    catchRecordId TEXT NOT NULL,
                    pondId TEXT NOT NULL,
                    biteType TEXT NOT NULL,
                    nestAmount TEXT NOT NULL,
                    rigSide TEXT NOT NULL,
                    nextChange TEXT NOT NULL,
                    deductGrams INTEGER NOT NULL DEFAULT 0,
                    baitStockId TEXT NOT NULL DEFAULT '',
                    createdAt INTEGER NOT NULL
                )
            """.trimIndent())
            // catch_debrief gets two separate single-column indexes, one for catchRecordId and one
            // for pondId, named in the same Room pattern.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_catch_debrief_catchRecordId ON catch_debrief(catchRecordId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_catch_debrief_pondId ON catch_debrief(pondId)")
        }
    }
}
