/*
 * Stores the current account name in a shared-preferences file fetched from PreferencesProvider on
 * first use.
 */
package app.auth

import android.content.SharedPreferences
import androidx.core.content.edit
import core.PreferencesProvider

internal object AccountStore {
    private val accountPrefsLazy: Lazy<SharedPreferences> = lazy { PreferencesProvider.get("GidAccountPreferences") }
    private val accountPrefs : SharedPreferences by accountPrefsLazy

    /**
     * Save current account name.
     */
    internal fun saveAccountName(idToken: String) {
        // The default edit uses apply, so the write is asynchronous.
        accountPrefs.edit {
            putString("current_oauth2_account_name", idToken)
        }
    }
}
