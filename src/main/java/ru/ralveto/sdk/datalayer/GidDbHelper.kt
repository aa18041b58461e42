/*
 * Creates and versions the SQLite file, named after the app package, that holds the account and
 * token tables. onUpgrade walks each version above oldVersion up to newVersion and applies the
 * migration registered for it. A downgrade drops both tables and recreates them, losing all stored
 * rows.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

/**
 * Аналог хелпера для БД
 *
 * @constructor
 *
 * @param context
 */
class GidDbHelper(context: Context) :
    SQLiteOpenHelper(context, "${context.packageName}.db", null, DATABASE_VERSION) {

    interface DbMigration {
        fun migrate(db: SQLiteDatabase)
    }

    /**
     * Keys are the version a migration produces; versions without an entry are skipped.
     */
    private val migrationMap: Map<Int, DbMigration> = mapOf(
        2 to object : DbMigration {
            override fun migrate(db: SQLiteDatabase) {
                // The DEFAULT value is the result of GidUtils.unixTimeStamp() at the moment the
                // migration runs, written into the SQL as a constant, so every existing row gets
                // that same value.
                db.beginTransaction()

                // add token creation and update time columns
                db.execSQL("ALTER TABLE token ADD COLUMN created_at INTEGER DEFAULT ${GidUtils.unixTimeStamp()}")
                db.execSQL("ALTER TABLE token ADD COLUMN updated_at INTEGER DEFAULT ${GidUtils.unixTimeStamp()}")

                db.setTransactionSuccessful()
                db.endTransaction()
            }
        },
        3 to object : DbMigration {
            override fun migrate(db: SQLiteDatabase) {
                db.beginTransaction()

                db.execSQL("ALTER TABLE token ADD COLUMN account_salt TEXT")
                // The old token text is copied into account_salt; the token column keeps it, since
                // getToken and setToken read it there.
                db.execSQL("UPDATE token SET account_salt = token")

                db.setTransactionSuccessful()
                db.endTransaction()
            }
        }
    )

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ACCOUNT_TABLE)
        db.execSQL(SQL_CREATE_TOKEN_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Example: upgrading from 1 to 3 runs migration 2 and then migration 3, in that order.
        for (current in (oldVersion + 1)..newVersion) {
            migrationMap[current]?.let {
                it.migrate(db)
            }
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping both tables means a downgrade discards every account and token instead of
        // failing.
        db.execSQL(SQL_DELETE_ACCOUNT_TABLE)
        db.execSQL(SQL_DELETE_TOKEN_TABLE)
        onCreate(db)
    }

    companion object {
        const val DATABASE_VERSION = 3

        private const val SQL_CREATE_ACCOUNT_TABLE =
            "CREATE TABLE account (" +
                    "${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_name TEXT NOT NULL," +
                    "account_type TEXT NOT NULL," +
                    "password TEXT)"

        private const val SQL_CREATE_TOKEN_TABLE =
            "CREATE TABLE token (" +
                    "${BaseColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "account_id INTEGER NOT NULL," +
                    "token_type TEXT," +
                    "token TEXT," +
                    "FOREIGN KEY(account_id) REFERENCES account(${BaseColumns._ID}))"

        private const val SQL_DELETE_ACCOUNT_TABLE = "DROP TABLE IF EXISTS account"
        private const val SQL_DELETE_TOKEN_TABLE = "DROP TABLE IF EXISTS token"
    }
}
