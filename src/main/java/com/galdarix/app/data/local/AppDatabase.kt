package com.galdarix.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * When version is raised, a Migration must reach the new number, or Room cannot open an older
 * database file unless a destructive fallback is configured.
 */
@Database(
    entities = [
        PostCacheEntity::class,
        SavedNetdiskLinkEntity::class,
        BookmarkEntity::class,
        JumpHistoryEntity::class,
        LocalCommentEntity::class
    ],
    version = 4,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun postCacheDao(): PostCacheDao
    abstract fun netdiskLinkDao(): NetdiskLinkDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun jumpHistoryDao(): JumpHistoryDao
    abstract fun localCommentDao(): LocalCommentDao

    companion object {
        const val NAME = "galdarix.db"

        /**
         * The tables created here must match the entity definitions exactly in column names, types
         * and nullability, because Room checks the schema after migrating and throws on a
         * mismatch. IF NOT EXISTS lets a table that is already present pass without error.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // 清理旧小说缓存表
                db.execSQL("DROP TABLE IF EXISTS `novel_cache`")
                // IF EXISTS keeps these drops from failing on an install where the old tables were
                // never created.
                db.execSQL("DROP TABLE IF EXISTS `chapters`")
                db.execSQL("DROP TABLE IF EXISTS `bookshelf`")

                // 创建新的缓存/资源/书签/历史/评论表
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `post_cache` (
                        `id` TEXT NOT NULL,
                        `title` TEXT NOT NULL,
                        `author` TEXT,
                        `statusOrdinal` INTEGER NOT NULL,
                        `category` TEXT NOT NULL,
                        `summary` TEXT NOT NULL,
                        `coverUrl` TEXT,
                        `jumpCount` INTEGER NOT NULL,
                        `formatTag` TEXT NOT NULL,
                        `sizeLabel` TEXT NOT NULL,
                        `contentHash` TEXT NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        `cachedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )

                // SQLite has no boolean type, so invalid is an INTEGER flag, which markInvalid
                // sets to 1. replacedBy and lastCheckedAt stay NULL until a link is checked or
                // replaced.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `netdisk_links` (
                        `id` TEXT NOT NULL,
                        `sourcePostId` TEXT NOT NULL,
                        `provider` TEXT NOT NULL,
                        `url` TEXT NOT NULL,
                        `extractCode` TEXT,
                        `bookTitle` TEXT NOT NULL,
                        `author` TEXT,
                        `statusOrdinal` INTEGER NOT NULL,
                        `invalid` INTEGER NOT NULL,
                        `replacedBy` TEXT,
                        `savedAt` INTEGER NOT NULL,
                        `lastCheckedAt` INTEGER,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )

                // Because novelId is the primary key, a novel can have only one bookmark row, and
                // an upsert replaces it.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `bookmarks` (
                        `novelId` TEXT NOT NULL,
                        `title` TEXT NOT NULL,
                        `author` TEXT,
                        `coverUrl` TEXT,
                        `savedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`novelId`)
                    )
                    """.trimIndent()
                )

                // The jumpedAt column is the sort key that JumpHistoryDao uses for both listing
                // and trimming.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `jump_history` (
                        `id` TEXT NOT NULL,
                        `sourcePostId` TEXT NOT NULL,
                        `bookTitle` TEXT NOT NULL,
                        `provider` TEXT NOT NULL,
                        `linkUrl` TEXT NOT NULL,
                        `jumpedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )

                // The postId column is not a foreign key, so comments stay here even after their
                // post leaves post_cache.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `local_comments` (
                        `id` TEXT NOT NULL,
                        `postId` TEXT NOT NULL,
                        `authorName` TEXT NOT NULL,
                        `content` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * SQLite will not add a NOT NULL column to existing rows without a default, so tagsCsv and
         * postcardIdsCsv get DEFAULT ''. For example, a cached row from version 2 reads back with
         * empty tagsCsv and postcardIdsCsv and a NULL contentType.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "post_cache", "tagsCsv", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "post_cache", "contentType", "TEXT")
                addColumnIfMissing(db, "post_cache", "postcardIdsCsv", "TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Existing post_cache rows get an empty summaryHtml and contentRaw until they are upserted
         * again.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addColumnIfMissing(db, "post_cache", "summaryHtml", "TEXT NOT NULL DEFAULT ''")
                addColumnIfMissing(db, "post_cache", "contentRaw", "TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * ALTER TABLE ADD COLUMN throws if the column already exists, so this check lets a
         * migration run against a table that already has it. The table and column names are
         * inserted into the SQL text as given.
         */
        private fun addColumnIfMissing(
            db: SupportSQLiteDatabase,
            table: String,
            column: String,
            declaration: String
        ) {
            val exists = db.query("PRAGMA table_info(`$table`)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                var found = false
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 when the field is absent. In that case found stays
                    // false and the ALTER still runs. The match ignores case, so an existing
                    // TagsCsv counts as tagsCsv.
                    if (nameIndex >= 0 && column.equals(cursor.getString(nameIndex), ignoreCase = true)) {
                        found = true
                        break
                    }
                }
                found
            }
            if (!exists) {
                // The declaration string is appended as is, so it carries the type, nullability
                // and any DEFAULT.
                db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $declaration")
            }
        }
    }
}
