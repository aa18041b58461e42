/*
 * Keeps a device id and an app id in the GidStorage preferences and creates each only once, on
 * first request. Context and preferences come lazily through ContextProvider and
 * PreferencesProvider, so neither is fetched until one of them is first used. The device id
 * prefers ANDROID_ID and falls back to a random UUID, while the app id is always a random UUID.
 */
package app.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.io.Closeable
import java.util.UUID

class DeviceIdentifiers : Closeable {

    private val contextLazy = lazy(ContextProvider)
    private val prefsLazy = lazy(PreferencesProvider)

    @SuppressLint("HardwareIds")
    fun readAndroidId(): String? = try {
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    } catch (e: Throwable) {
        null
    }

    fun getOrCreate(key: String, create: () -> String): String {
        var id = prefs.getString(key, null)
        if (id == null) {
            id = create()
            @SuppressLint("CommitPrefEdits")
            val editor = prefs.edit()
            editor.putString(key, id)
            // commit writes synchronously, so a later call finds the stored id instead of creating
            // a new one.
            editor.commit()
        }
        return id
    }

    /**
     * The fallback UUID is not stored here; only getOrCreateDeviceId persists it.
     */
    fun getDeviceIdOrUuid(): String = readAndroidId() ?: UUID.randomUUID().toString()

    fun generateUuid(): String = UUID.randomUUID().toString()

    fun getOrCreateDeviceId(): String = getOrCreate("gid.device_id") { getDeviceIdOrUuid() }

    fun getOrCreateAppId(): String = getOrCreate("gid.app_id") { generateUuid() }

    val context: Context get() = contextLazy.value

    val prefs: SharedPreferences get() = prefsLazy.value

    override fun close() {}

    companion object
}
