/*
 * Keeps two identifiers, an app id and a device id, each created on first request and read back
 * afterwards from the preferences named by PREFERENCES_NAME. Both accessors share getOrCreate,
 * which returns the stored value or generates, commits and returns a new one.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.core.content.edit
import java.io.Closeable
import java.util.UUID
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.PrefsFactory

class GidStorage : Closeable {
    companion object {
        protected const val PREFERENCES_NAME = "GidStorage"
        protected const val KEY_DEVICE_ID = "gid.device_id"
        protected const val KEY_APP_ID = "gid.app_id"
    }

    protected val context: Context by GidServiceLocator.inject()

    private val preferences: SharedPreferences by lazy {
        PrefsFactory.getOrCreate(PREFERENCES_NAME)
    }

    fun appId(): String {
        return getOrCreate(KEY_APP_ID, ::createAppId)
    }

    fun deviceId(): String {
        return getOrCreate(KEY_DEVICE_ID, ::createDeviceId)
    }

    /**
     * Writes with commit = true, so a newly created id is already on disk when it is returned and
     * later calls read it back instead of creating another.
     */
    protected fun getOrCreate(key: String, create: () -> String): String {
        val value = preferences.getString(key, null)

        return if (value != null) {
            value
        } else {
            val newValue = create()
            preferences.edit(commit = true) {
                putString(key, newValue)
            }
            newValue
        }
    }

    protected fun createAppId(): String {
        return UUID.randomUUID().toString()
    }

    protected fun createDeviceId(): String {
        // Uses the system ANDROID_ID when it can be read and falls back to a random UUID when it
        // is null or the lookup throws.
        return extractAndroidId() ?: UUID.randomUUID().toString()
    }

    protected fun extractAndroidId(): String? {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * Holds nothing that needs releasing, so closing does nothing.
     */
    override fun close() = Unit
}
