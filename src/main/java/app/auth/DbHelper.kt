/*
 * Defines and versions the SQLite schema: an account table, and a token table that references
 * account._id, stored in a file named after the app package plus .db. Upgrades run the migration
 * registered for each version step in order. A downgrade discards both tables and rebuilds them
 * empty.
 */
package app.auth

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class DbHelper(context: Context) : SQLiteOpenHelper(context, context.packageName + DB_SUFFIX, null, DB_VERSION) {
    companion object {
        private const val DB_VERSION = 3
        private const val DB_SUFFIX = ".db"
    }

    internal interface Migration {
        fun migrate(db: SQLiteDatabase)
    }

    private class AddTimestampsMigration : Migration {
        override fun migrate(db: SQLiteDatabase) {
            db.beginTransaction()

            // The DEFAULT is the time the migration runs, fixed into the column definition, so
            // every row without a value gets that same number.
            db.execSQL("ALTER TABLE token ADD COLUMN created_at INTEGER DEFAULT ${Utils.currentTimeSeconds()}")
            db.execSQL("ALTER TABLE token ADD COLUMN updated_at INTEGER DEFAULT ${Utils.currentTimeSeconds()}")

            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }

    private class RecreateTokenTableMigration : Migration {
        override fun migrate(db: SQLiteDatabase) {
            db.beginTransaction()

            // Existing token rows are discarded here, along with any timestamp columns added by
            // the version 2 migration.
            db.execSQL("DROP TABLE IF EXISTS token")

            db.execSQL("CREATE TABLE token (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER NOT NULL,token_type TEXT,token TEXT,FOREIGN KEY(account_id) REFERENCES account(_id))")

            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }

    private val migrations: Map<Int, Migration> = mapOf(
        2 to AddTimestampsMigration(),
        3 to RecreateTokenTableMigration()
    )

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT NOT NULL,account_type TEXT NOT NULL,password TEXT)")

        db.execSQL("CREATE TABLE token (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER NOT NULL,token_type TEXT,token TEXT,FOREIGN KEY(account_id) REFERENCES account(_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // For example, an upgrade from 1 to 3 runs the version 2 migration and then version 3; a
        // step with no map entry is skipped.
        for (version in (oldVersion + 1)..newVersion) {
            migrations[version]?.migrate(db)
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS account")
        db.execSQL("DROP TABLE IF EXISTS token")
        onCreate(db)
    }
}
