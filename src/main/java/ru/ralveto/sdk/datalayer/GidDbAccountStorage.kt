/*
 * Keeps accounts and their tokens in the account and token tables of the SQLite database that
 * GidDbHelper opens. Public calls take an account name, and getAccountId turns it into the row id
 * that token rows reference in account_id, or NO_ID when the name is absent. Tokens are stored as
 * the text of OpenAuthToken.toString() and parsed back with OpenAuthToken.fromString. Rows written
 * by setToken are tagged with tokenType. getToken and setToken look rows up by account id alone,
 * while removeToken also filters by tokenType.
 */
package ru.ralveto.sdk.datalayer

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import org.json.JSONException
import ru.ralveto.sdk.objects.OpenAuthToken

/**
 * Хранилище открытой авторизации на основе БД
 *
 * @param context контекст
 * @property tokenType тип токена
 */
class GidDbAccountStorage(context: Context, val tokenType: String) :
    IAccountStorage {

    companion object {
        /**
         * Идентификатор не определен
         */
        const val NO_ID = -1
    }

    private val dbHelper = GidDbHelper(context)

    /**
     * Opened on the first query; opening it is what makes GidDbHelper create or migrate the
     * tables.
     */
    private val db : SQLiteDatabase by lazy { dbHelper.writableDatabase }

    override fun getStorageType() = "type_db"

    override fun checkIsAvailable() = super.checkIsAvailable()

    /** Возвращает список всех аккаунтов */
    override fun getAccounts(): Array<Account> {
        val accounts = mutableListOf<Account>()
        val projection = arrayOf(BaseColumns._ID, "account_name", "account_type")
        val cursor = db.query(
            "account",
            projection,
            null,
            null,
            null,
            null,
            null
        )

        while (cursor.moveToNext()) {
            val accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"))
            val accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"))
            // Rows with an empty name are skipped, so they are never returned and never seen by
            // accountExists.
            if (accountName.isNotEmpty()) accounts.add(Account(accountName, accountType))
        }
        cursor.close()

        return accounts.toTypedArray()
    }

    /** Устанавливает токен аккаунту */
    @Throws(JSONException::class)
    override fun setToken(accountName: String, token: OpenAuthToken) {
        val accountId = getAccountId(accountName)
        // For an unknown name nothing is stored and the call returns silently.
        if (accountId == NO_ID) return

        val currentToken = getToken(accountId)
        // Chooses update or insert by whether any token row exists for the account, whatever its
        // token_type.
        if (currentToken != null) updateToken(accountId, token) else insertToken(accountId, token)
    }

    private fun updateToken(accountId:Int , token: OpenAuthToken) {
        val values = ContentValues().apply {
            put("token_type", tokenType)
            put("token", token.toString())
        }
        // Rewrites every token row of the account and sets its token_type to this storage's
        // tokenType.
        db.update("token", values, "account_id = ?", arrayOf(accountId.toString()))
    }

    private fun insertToken(accountId:Int , token: OpenAuthToken) {
        val values = ContentValues().apply {
            put("account_id", accountId)
            put("token_type", tokenType)
            put("token", token.toString())
        }
        db.insert("token", null, values)
    }

    /** Возвращает токен аккаунта по имени аккаунта */
    @Throws(JSONException::class)
    override fun getToken(accountName: String): OpenAuthToken? {
        // Returns null both for an unknown name and for an account that has no token row.
        return getAccountId(accountName).takeIf { it != NO_ID }?.let {
            getToken(it)
        }
    }

    private fun getAccountId(accountName: String): Int {
        val projection = arrayOf(BaseColumns._ID, "account_name", "account_type")
        val cursor = db.query(
            "account",
            projection,
            "account_name = ?",
            arrayOf(accountName),
            null,
            null,
            null
        )

        // If several rows share the name, the first row the cursor returns supplies the id.
        var accountId: Int = NO_ID
        if (cursor.moveToFirst()) {
            accountId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID))
        }
        cursor.close()
        return accountId
    }

    @Throws(JSONException::class)
    private fun getToken(accountId: Int): OpenAuthToken? {
        val cursor = db.query(
            "token",
            arrayOf(BaseColumns._ID, "token_type", "token"),
            "account_id = ?",
            arrayOf(accountId.toString()),
            null,
            null,
            null
        )

        var token: OpenAuthToken? = null
        // Only the first row for the account is parsed, regardless of its token_type.
        try {
            if (cursor.moveToFirst()) token = OpenAuthToken.fromString(cursor.getString(cursor.getColumnIndexOrThrow("token")))
        } finally {
            cursor.close()
        }
        return token
    }

    /** Добавляет аккаунт */
    override fun addAccount(accountName: String): Account? {
        // Existence is checked by scanning all accounts, so an empty name never counts as
        // existing. The returned Account is built from the arguments, not read back after the
        // insert.
        return if (!accountExists(accountName)) {
            val values = ContentValues().apply {
                put("account_name", accountName)
                put("account_type", "ru.ralveto.sdk.account")
            }
            db.insert("account", null, values)
            Account(accountName, "ru.ralveto.sdk.account")
        } else null
    }

    private fun accountExists(phone: String): Boolean {
        val accounts = getAccounts()
        for (account in accounts) {
            if (account.name == phone) {
                return true
            }
        }
        return false
    }

    /** Возвращает аккаунт по номеру телефона */
    override fun getAccount(accountName: String): Account? {
        val projection = arrayOf(BaseColumns._ID, "account_name", "account_type")
        val cursor = db.query(
            "account",
            projection,
            "account_name = ?",
            arrayOf(accountName),
            null,
            null,
            null
        )

        var account: Account? = null
        if (cursor.moveToFirst()) {
            // An empty stored name yields null, matching how getAccounts skips such rows.
            val accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"))
            val accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"))
            if (accountName.isNotEmpty()) account = Account(accountName, accountType)
        }
        cursor.close()
        return account
    }

    /** Удаляет аккаунт номер телефона и возвращает количество удаленных аккаунтов */
    override fun removeAccount(accountName: String): Int {
        // Tokens are deleted first, while the account row still resolves the name to its id. For
        // an unknown name the id is NO_ID (-1), which matches no autoincrement row. The returned
        // count comes only from the account table.
        db.delete("token", "account_id = ?", arrayOf(getAccountId(accountName).toString()))
        return db.delete("account", "account_name = ?", arrayOf(accountName))
    }

    /** Удаление токена */
    override fun removeToken(accountName: String) {
        // Only rows of this storage's tokenType are removed; token rows of other types for the
        // same account stay.
        db.delete(
            "token",
            "account_id = ? AND token_type = ?",
            arrayOf(getAccountId(accountName).toString(), tokenType)
        )
    }

    /** Удаляет все аккаунты */
    override fun removeAllAccounts(): Int {
        // Clears tokens before accounts. The returned count covers account rows only.
        db.delete("token", null, null)
        return db.delete("account", null, null)
    }

}
