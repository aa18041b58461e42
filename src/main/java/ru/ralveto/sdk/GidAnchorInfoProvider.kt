/*
 * Reads and writes account data held by other anchor apps through their content providers, whose
 * authority is the package name followed by GID_PROVIDER. Lookup methods walk config.anchorApps in
 * order, skip the caller's own package, and return the result from the first anchor that answers,
 * while fetchAnchorAccounts merges the accounts of every other anchor. Phones stored with version
 * above 1 go through the injected cipher: they are decoded on read and encoded on write, and the
 * encoded value also forms the account URI path. Context, config and cipher are resolved lazily
 * from GidServiceLocator on first use, so they must be registered before any method runs.
 */
package ru.ralveto.sdk

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.objects.AnchorInfo
import ru.ralveto.sdk.objects.GidConfig
import ru.ralveto.sdk.objects.GidUser

class GidAnchorInfoProvider {

    private val context by lazy { GidServiceLocator.inject(Context::class.java) }
    private val config by lazy { GidServiceLocator.inject(GidConfig::class.java) }
    private val cipher by lazy { GidServiceLocator.inject(GidCipher::class.java) }

    private fun contentCurrentAccount(packageName: String): Uri {
        return Uri.parse(
            "content://$packageName.GID_PROVIDER/accounts/current"
        )
    }

    private fun contentAccounts(packageName: String): Uri {
        return Uri.parse(
            "content://$packageName.GID_PROVIDER/accounts"
        )
    }

    /**
     * The accountName segment is the cipher-encoded phone, not the plain one. addAccount and
     * removeAccount both build it this way, so they address the same row.
     */
    private fun contentAccount(packageName: String, accountName: String): Uri {
        return Uri.parse(
            "content://$packageName.GID_PROVIDER/account/$accountName"
        )
    }

    private fun contentStorage(packageName: String): Uri {
        return Uri.parse(
            "content://$packageName.GID_PROVIDER/storage"
        )
    }

    private fun contentCookies(packageName: String): Uri {
        return Uri.parse(
            "content://$packageName.GID_PROVIDER/cookies"
        )
    }

    /**
     * Returns the first anchor other than packageName that has a current-account row. For example,
     * with anchorApps [A, B, C] and packageName A, it queries B and, if B has no row, then C.
     */
    fun findAuthorizedAnchorApp(packageName: String): AnchorInfo? {
        var result: AnchorInfo?

        for (anchor in config.anchorApps) {
            if (packageName == anchor) {
                continue
            }

            result = extractAnchorInfo(anchor)

            if (result != null) {
                return result
            }
        }

        return null
    }

    /**
     * A null or empty cursor yields null. A null version cell counts as 1, and a null type cell
     * falls back to ru.ralveto.sdk.account.
     */
    fun extractAnchorInfo(packageName: String): AnchorInfo? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                contentCurrentAccount(packageName),
                null,
                null,
                null,
                null
            )

            if (cursor != null && cursor.count != 0) {
                cursor.moveToFirst()

                val version: Int = cursor.getColumnIndex("version")
                    .takeIf { !cursor.isNull(it) }
                    ?.let { cursor.getInt(it) } ?: 1

                val userId = cursor.getString(cursor.getColumnIndex("user_id"))

                val phoneSrc = cursor.getString(cursor.getColumnIndex("phone"))

                // Version 1 stores the phone as plain text, so only version 2 and above are
                // decoded.
                val phone = if (version > 1) cipher.decode(phoneSrc) else phoneSrc

                val type = cursor.getColumnIndex("type")
                    .takeIf { !cursor.isNull(it) }
                    ?.let { cursor.getString(it) } ?: "ru.ralveto.sdk.account"

                val user = GidUser(
                    userId = userId,
                    phone = phone,
                    type = type
                )

                return AnchorInfo(
                    packageName,
                    version,
                    user
                )
            }

        } finally {
            // Runs on every exit, including the return from inside the try block.
            cursor?.close()
        }

        return null
    }

    /**
     * A null packageName matches no anchor name, so every anchor is queried. Duplicates are
     * removed only within one anchor's list, so the same phone from two anchors appears twice.
     */
    fun fetchAnchorAccounts(packageName: String?): List<Account> {
        val accounts = mutableListOf<Account>()
        for (anchor in config.anchorApps) {
            if (packageName == anchor) {
                continue
            }

            accounts += fetchAccounts(anchor)
        }

        return accounts
    }

    private fun fetchAccounts(packageName: String): List<Account> {
        val accounts = mutableListOf<Account>()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                contentAccounts(packageName),
                null,
                null,
                null,
                null
            )

            if (cursor != null && cursor.count != 0) {

                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once.
                while (cursor.moveToNext()) {
                    val phoneSrc = cursor.getString(cursor.getColumnIndex("phone"))

                    val version = cursor.getColumnIndex("version")
                        .takeIf { !cursor.isNull(it) }
                        ?.let { cursor.getInt(it) }

                    // A missing version counts as 1 here too, so plain-text phones pass through
                    // unchanged.
                    val phone = if ((version ?: 1) > 1) cipher.decode(phoneSrc) else phoneSrc

                    val type = cursor.getColumnIndex("type")
                        .takeIf { !cursor.isNull(it) }
                        ?.let { cursor.getString(it) } ?: "ru.ralveto.sdk.account"

                    val account = Account(phone, type)

                    // Only the first account seen for each phone is kept, so a later row with the
                    // same phone but another type is dropped.
                    if (!accounts.map(Account::name).contains(phone)) {
                        accounts.add(account)
                    }
                }
            }
        } finally {
            cursor?.close()
        }

        return accounts
    }

    fun addAccount(packageName: String, accountName: String): Uri? {
        // The name is encoded once and used both as the stored phone and as the URI path. Version
        // 2 makes readers decode it. The result is whatever insert returns.
        val value = cipher.encode(accountName)
        val values = ContentValues()
        values.put("phone", value)
        values.put("version", GidDictionary.VERSION)
        return context.contentResolver.insert(
            contentAccount(packageName, value),
            values
        )
    }

    fun removeAccount(packageName: String, accountName: String): Boolean {
        val name = cipher.encode(accountName)
        val result = context.contentResolver.delete(
            contentAccount(packageName, name),
            null,
            null
        )

        // True only when exactly one row was deleted. Zero or several deleted rows both give
        // false.
        return result == 1
    }

    /**
     * Returns the first other anchor whose storage type is type_am. Anchors with no row, a null
     * value or any other type are skipped.
     */
    fun findPrimaryAnchor(packageName: String): String? {
        var result: String?
        for (anchor in config.anchorApps) {
            if (packageName == anchor) {
                continue
            }
            result = getStorageType(anchor)

            if (result == "type_am") {
                return anchor
            }
        }

        return null
    }

    /**
     * Returns the first non-null cookie string found among anchors other than packageName.
     */
    fun getAnchorCookies(packageName: String): String? {
        var result: String?
        for (anchor in config.anchorApps) {
            if (packageName == anchor) {
                continue
            }
            result = extractCookie(anchor)

            if (result != null) {
                return result
            }
        }

        return null
    }

    private fun extractCookie(packageName: String): String? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                contentCookies(packageName),
                null,
                null,
                null,
                null
            )

            // An early return still closes the cursor through finally.
            if (cursor == null || cursor.count == 0) {
                return null
            }

            cursor.moveToFirst()
            // Only the first row's cookies column is read, and any other rows are ignored.
            return cursor.getString(cursor.getColumnIndex("cookies"))
        } finally {
            cursor?.close()
        }
    }

    private fun getStorageType(packageName: String): String? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                contentStorage(packageName),
                null,
                null,
                null,
                null
            )

            if (cursor == null || cursor.count == 0) {
                return null
            }
            cursor.moveToFirst()

            // Reads storage_type from the first row only. findPrimaryAnchor compares this value
            // with type_am.
            return cursor.getString(cursor.getColumnIndex("storage_type"))
        } finally {
            cursor?.close()
        }
    }
}
