/*
 * Hands out SharedPreferences instances by name, opening each one once and caching it. Opening
 * first tries EncryptedSharedPreferences under the default master key. On failure the error is
 * logged and rethrown, unless SdkOptions.enableCryptoWa is set; in that case GidSharedPreferences,
 * keyed from a string resource, is used instead.
 */
package sdk

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKey.KeyScheme
import app.auth.GidSharedPreferences
import auth.SdkOptions
import logging.GidLogger
import java.nio.charset.Charset
import javax.crypto.spec.SecretKeySpec

/**
 * Prefs Store used for prefs encryption
 * uses EncryptedSharedPreferences; if that fails and enableCryptoWa is set,
 * falls back to GidSharedPreferences with an app-provided key
 */
internal object PrefsStore {

    private val context: Context by lazy { ServiceLocator.get(Context::class.java) }
    private val cryptoConfig: SdkOptions by lazy { ServiceLocator.get(SdkOptions::class.java) }
    /**
     * Guarded by getPrefs being synchronized; it holds only prefs that opened successfully, so a
     * failed open is tried again on the next call.
     */
    private val prefsCache = mutableMapOf<String, SharedPreferences>()

    /**
     * Get prefs with cache
     */
    @Synchronized
    public fun getPrefs(prefsName: String): SharedPreferences {
        var prefs = prefsCache[prefsName]

        if (prefs == null) {
            prefs = openPrefs(prefsName)
            prefsCache[prefsName] = prefs
        }

        return prefs
    }

    /**
     * An exception thrown by createFallbackPrefs is not caught here and propagates to getPrefs.
     */
    private fun openPrefs(name: String): SharedPreferences {
        try {
            return createEncryptedPrefs(name)
        } catch (t: Exception) {
            GidLogger.logError("Failed to create EncryptedSharedPreferences", t)
            if (!cryptoConfig.enableCryptoWa) {
                throw t
            }
            GidLogger.log("enableCryptoWa enabled. Create GidSharedPreferences")
            return createFallbackPrefs(name)
        }
    }

    private fun createEncryptedPrefs(name: String): SharedPreferences {
        val masterKey: MasterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(KeyScheme.AES256_GCM)
            .build()

        // AES256_SIV for preference names is deterministic, so the same name always encrypts to
        // the same stored key and lookups work; values use AES256_GCM.
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun createFallbackPrefs(name: String): SharedPreferences {
        val encKeyStr = context.getString(R.string.gid_salt);
        // The AES key is the UTF-8 encoding of the gid_salt string resource, so the same resource
        // always yields the same key.
        val encKeyBytes = encKeyStr.toByteArray(Charset.forName("UTF-8"))
        val encKey = SecretKeySpec(encKeyBytes, "AES")
        return GidSharedPreferences.FACTORY.create(context, name, encKey)
    }

}
