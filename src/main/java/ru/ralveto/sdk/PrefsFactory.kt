/*
 * Hands out SharedPreferences by name, creating each one once and caching it. Creation first tries
 * AndroidX EncryptedSharedPreferences. If that throws, it falls back to GidSharedPreferences only
 * when the SDK config enables the workaround, and otherwise rethrows. Context and config are taken
 * lazily from the service locator, so calls must follow SDK initialization.
 */
package ru.ralveto.sdk

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.nio.charset.Charset

import javax.crypto.spec.SecretKeySpec

import ru.ralveto.sdk.datalayer.GidSharedPreferences
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.objects.GidSdkConfig

object PrefsFactory {

    /**
     * Resolved on first use; the Context is only present after GidServiceLocator.initialize has
     * run.
     */
    private val context: Context by GidServiceLocator.inject()

    private val sdkConfig: GidSdkConfig by GidServiceLocator.inject()

    /**
     * A failed creation is not stored, so the next call with the same name tries again.
     */
    private val prefsMap: MutableMap<String, SharedPreferences> = mutableMapOf()

    @Synchronized
    fun getOrCreate(prefsName: String): SharedPreferences {
        return prefsMap[prefsName] ?: create(prefsName).also { prefsMap[prefsName] = it }
    }

    private fun create(prefsName: String): SharedPreferences {
        return try {
            createEncryptedSharedPreferences(prefsName)
        } catch (e: Exception) {
            GidLogger.e("Failed to create EncryptedSharedPreferences", e)
            if (sdkConfig.enableCryptoWa) {
                GidLogger.d("enableCryptoWa enabled. Create GidSharedPreferences")
                createGidSharedPreferences(prefsName)
            } else {
                throw e
            }
        }
    }

    private fun createEncryptedSharedPreferences(prefsName: String): SharedPreferences {
        // Uses the default master key alias, so every preferences file created here shares one
        // keystore key.
        val masterKey = MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            prefsName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * The fallback store is keyed with the UTF-8 bytes of a string resource, used as an AES
     * SecretKeySpec.
     */
    private fun createGidSharedPreferences(prefsName: String): SharedPreferences {
        val encKeyStr = context.getString(R.string.gid_salt)
        val encKeyBytes = encKeyStr.toByteArray(Charset.forName("UTF-8"))
        val encKey = SecretKeySpec(encKeyBytes, "AES")
        return GidSharedPreferences.create(context, prefsName, encKey)
    }
}
