/*
 * Generates a PKCE code verifier and its SHA-256 challenge, keeps both in a SharedPreferences
 * file, and offers URL-safe Base64 helpers. encrypt() must run before verifier() or challenge()
 * return anything but an empty string. Each call to encrypt() replaces the stored pair, and both
 * getters read the values back from preferences rather than from fields.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.PrefsFactory
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Base Cipher class for generate pkce verifier / challenge
 */
@Suppress("MemberVisibilityCanBePrivate", "FunctionName")
open class GidCipher {

    companion object {
        protected const val METHOD = "S256"
        protected const val SHA_256 = "SHA-256"

        protected const val VERIFIER_SIZE = 32

        protected const val PREFERENCES_NAME = "GidCipher"

        protected const val KEY_VERIFIER = "GID_CIPHER.VERIFIER"
        protected const val KEY_CHALLENGE = "GID_CIPHER.CHALLENGE"
    }

    protected val context: Context by GidServiceLocator.inject()

    /**
     * Resolved on first use, so no preferences file is touched until encrypt(), verifier() or
     * challenge() is called.
     */
    private val preferences: SharedPreferences by lazy {
        PrefsFactory.getOrCreate(PREFERENCES_NAME)
    }

    /**
     * Generate verifier and challenge for PKCE
     */
    fun encrypt() {
        val verifier = createVerifier()
        val challenge = createCodeChallenge(verifier)
        with(preferences.edit()) {
            putString(KEY_VERIFIER, verifier)
            putString(KEY_CHALLENGE, challenge)
            // commit() writes synchronously before returning, instead of in the background.
            commit()
        }
    }

    /**
     * Return PKCE encryption method
     */
    fun method(): String = METHOD

    /**
     * Return PCKE code verifier
     */
    fun verifier(): String = preferences.getString(KEY_VERIFIER, null).orEmpty()

    /**
     * Return PKCE code challengen
     */
    fun challenge(): String = preferences.getString(KEY_CHALLENGE, null).orEmpty()

    /** Create verifier */
    protected fun createVerifier(): String {
        // 32 random bytes encode to 43 URL-safe characters without padding, because 256 bits / 6
        // bits per character = 42.67, which rounds up to 43.
        val randomBytes = ByteArray(VERIFIER_SIZE)
        SecureRandom().nextBytes(randomBytes)
        return base64URLEncode(randomBytes)
    }

    /** Create challenge from verifier */
    protected fun createCodeChallenge(verifier: String): String {
        // The challenge hashes the verifier's ASCII text, not the random bytes it came from. The
        // 32-byte digest also encodes to 43 characters.
        val bytes = verifier.toByteArray(Charsets.US_ASCII)
        val messageDigest = MessageDigest.getInstance(SHA_256)
        messageDigest.update(bytes, 0, bytes.size)
        val digest = messageDigest.digest()
        return base64URLEncode(digest)
    }

    /** Base64 Url encode */
    protected fun base64URLEncode(bytes: ByteArray): String {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. NO_PADDING drops trailing '='
        // characters, and NO_WRAP keeps the result on one line.
        return Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
    }

    /** Base64 encode */
    fun encode(value: String): String {
        return Base64.encodeToString(
            value.toByteArray(Charsets.US_ASCII),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
    }

    /** Base64 decode */
    fun decode(value: String): String {
        // Expects input made with the same flags that encode() uses. Base64.decode throws
        // IllegalArgumentException on input it cannot decode.
        val decoded = Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return String(decoded, Charsets.US_ASCII)
    }

}
