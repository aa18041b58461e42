/*
 * Stand-in for an installed anchor app: the content provider it serves at
 * content://<package>.GID_PROVIDER/ with its accounts (accounts, accounts/current,
 * account/<name>), the kind of account storage it uses (storage) and its web cookies (cookies).
 * What it holds is what its owner puts in `accounts`, `current`, `storageType` and `cookies`.
 */
package stubs.anchor

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class AnchorProvider : ContentProvider() {

    data class Row(val userId: String, val phone: String, val type: String, val version: Int)

    val accounts = mutableListOf<Row>()
    var current: Row? = null
    var storageType: String? = null
    var cookies: String? = null

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        return when (uri.path) {
            "/accounts" -> accountCursor(accounts)
            "/accounts/current" -> accountCursor(listOfNotNull(current))
            "/storage" -> MatrixCursor(arrayOf("storage_type")).apply { storageType?.let { addRow(arrayOf(it)) } }
            "/cookies" -> MatrixCursor(arrayOf("cookies")).apply { cookies?.let { addRow(arrayOf(it)) } }
            else -> throw IllegalArgumentException("Unknown uri $uri")
        }
    }

    private fun accountCursor(rows: List<Row>) = MatrixCursor(arrayOf("user_id", "phone", "type", "version")).apply {
        rows.forEach { addRow(arrayOf(it.userId, it.phone, it.type, it.version)) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val phone = values?.getAsString("phone") ?: return null
        accounts += Row("", phone, "ru.ralveto.sdk.account", values.getAsInteger("version") ?: 1)
        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val name = uri.lastPathSegment
        val before = accounts.size
        accounts.removeAll { it.phone == name }
        return before - accounts.size
    }

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
