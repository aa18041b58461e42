/*
 * Supplies the preferences named GidStorage through Prefs.pref, used lazily by DeviceIdentifiers.
 */
package app.auth

import android.content.SharedPreferences
import de.Prefs

object PreferencesProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences {
        return Prefs.pref("GidStorage")
    }
}
