/*
 * Persists accounts and one token record per account in the local SQLite database opened through
 * DbHelper. createAccount adds an account row with a fixed account type when no account with that
 * name is listed. saveToken looks up that row's _id and then updates or inserts the token row
 * keyed by it, so an account must be created before its token can be saved. The writable database
 * is opened lazily on first query, which is when the helper creates or migrates the schema.
 */
package app.auth

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import auth.Token
import java.util.ArrayList

internal class AccountTokenStore(context: Context, private val tokenType: String) : Storage {
    private val helper: DbHelper = DbHelper(context)
    private val db = lazy { helper.writableDatabase }
    private val storageType = "type_db"

    override fun createAccount(accountName: String): Account? {
        // A name that is already listed is rejected by returning null without writing. The
        // returned Account is built from the same values rather than read back, and the insert
        // result is not checked.
        return if (!hasAccount(accountName)) {
            val values = ContentValues().apply {
                put("account_name", accountName)
                put("account_type", "ru.ralveto.sdk.account")
            }
            database.insert("account", null, values)
            Account(accountName, "ru.ralveto.sdk.account")
        } else {
            null
        }
    }

    override fun saveToken(accountName: String, token: Token) {
        val id = getAccountId(accountName)
        // An unknown account name is ignored: no token row is written and nothing is reported.
        if (id == -1) return
        // The stored token is read only to choose between update and insert, so this path inserts
        // at most once per account.
        val tokenInDb = readToken(id)
        if (tokenInDb != null) {
            updateToken(id, token)
        } else {
            insertToken(id, token)
        }
    }

    /**
     * This check goes through the accounts list, so an account stored with an empty name is never
     * found here.
     */
    private fun hasAccount(accountName: String): Boolean = accounts.any { it.name == accountName }

    private fun getAccountId(accountName: String): Int {
        val projection = arrayOf(
            "_id",
            "account_name",
            "account_type"
        )
        val selection = "account_name = ?"
        val selectionArgs = arrayOf(accountName)
        val cursor = database.query("account", projection, selection, selectionArgs, null, null, null)
        // Takes the first matching row's _id; -1 means no account row has that name.
        val id = if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow("_id")
            cursor.getInt(columnIndex)
        } else {
            -1
        }
        cursor.close()
        return id
    }

    override val accounts: Array<Account>
        get() {
            val list = ArrayList<Account>()
            val projection = arrayOf(
                "_id",
                "account_name",
                "account_type"
            )
            val cursor = database.query("account", projection, null, null, null, null, null)

            while (cursor.moveToNext()) {
                val accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"))
                val accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"))
                // Rows with an empty account_name are skipped and do not appear in the result.
                if (accountName.isNotEmpty()) {
                    list.add(Account(accountName, accountType))
                }
            }

            cursor.close()
            return list.toTypedArray<Account>()
        }

    private val database: SQLiteDatabase
        get() = db.value

    private fun readToken(accountId: Int): Token? {
        val selection = "account_id = ?"
        val selectionArgs = arrayOf(accountId.toString())
        val projection = arrayOf(
            "_id",
            "token_type",
            "token"
        )
        val cursor = database.query("token", projection, selection, selectionArgs, null, null, null)
        // Only the first token row for the account is parsed; the token_type column is selected
        // but not used.
        val token = if (cursor.moveToFirst()) {
            val jsonToken = cursor.getString(cursor.getColumnIndexOrThrow("token"))
            Token.parse(jsonToken)
        } else {
            null
        }
        cursor.close()
        return token
    }

    private fun insertToken(accountId: Int, token: Token) {
        val values = ContentValues()
        values.put("account_id", accountId)
        values.put("token_type", tokenType)
        // The token is stored as its toString form, which readToken later hands back to
        // Token.parse.
        values.put("token", token.toString())
        database.insert("token", null, values)
    }

    private fun updateToken(accountId: Int, token: Token) {
        val values = ContentValues()
        values.put("token_type", tokenType)
        values.put("token", token.toString())
        val whereClause = "account_id = ?"
        val whereArgs = arrayOf(accountId.toString())
        // Rewrites every token row with this account_id and replaces its type with this store's
        // tokenType.
        database.update("token", values, whereClause, whereArgs)
    }
}
