/*
 * Reads a cookie string from another app's content provider, trying each configured anchor app in
 * turn. Its dependencies come lazily from ServiceLocator, so ServiceLocator.reset must already
 * have stored the Context and ClientConfig before any query runs.
 */
package sdk

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.auth.GidCipherStore
import auth.ClientConfig

internal class CookieProvider {

    private val context: Context by lazy { ServiceLocator.get(Context::class.java) }
    private val config: ClientConfig by lazy { ServiceLocator.get(ClientConfig::class.java) }
    private val service: GidCipherStore by lazy { ServiceLocator.get(GidCipherStore::class.java) }

    fun buildCookieUri(packageName: String): Uri {
        return Uri.parse("content://$packageName.GID_PROVIDER/cookies")
    }

    /**
     * Returns the "cookies" column of the first row, or null when the provider gives no cursor or
     * no rows; the cursor is closed in finally even if the query or the read throws.
     */
    fun queryCookie(packageName: String): String? {
        var cursor: Cursor? = null
        var result: String? = null

        try {
            cursor = context.contentResolver.query(buildCookieUri(packageName), null, null, null, null)
            if (cursor != null && cursor.count != 0) {
                cursor.moveToFirst()
                val cookies = cursor.getString(cursor.getColumnIndex("cookies"))
                result = cookies
            }
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Walks config.anchorApps in order, skipping the caller's own package, and returns the first
     * non-null cookie; e.g. anchors [a, b, c] with packageName b query a, then c only if a gave
     * null.
     */
    fun findCookieInAnchorApps(packageName: String): String? {
        var result: String? = null

        for (value in config.anchorApps) {
            if (packageName == value) {
                continue
            }

            val cookie = queryCookie(value)

            if (cookie != null) {
                result = cookie
                break
            }
        }

        return result
    }

}
