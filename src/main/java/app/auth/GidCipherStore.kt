/*
 * Generates a random verifier and its SHA-256 challenge, both in URL-safe unpadded Base64, and
 * keeps the pair in a SharedPreferences file named GidCipher. verifier and challenge return empty
 * strings until generateAndStore has run.
 */
package app.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.auth.PrefsFactory
import app.core.ServiceLocator
import java.security.MessageDigest
import java.security.SecureRandom

class GidCipherStore {
    private val contextLazy = lazy { ServiceLocator.get(Context::class.java) }
    private val prefsLazy = lazy { PrefsFactory.create("GidCipher") }

    fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    private val prefs: SharedPreferences by prefsLazy

    companion object {
        private const val VERIFIER_PREF = "GID_CIPHER.VERIFIER"
        private const val CHALLENGE_PREF = "GID_CIPHER.CHALLENGE"
    }

    val verifier: String
        get() = prefs.getString(VERIFIER_PREF, null).orEmpty()

    val challenge: String
        get() = prefs.getString(CHALLENGE_PREF, null).orEmpty()

    fun hashVerifier(verifier: String): String = MessageDigest.getInstance("SHA-256")
        .run {
            val bytes = verifier.toByteArray(Charsets.US_ASCII)
            update(bytes, 0, bytes.size)
            digest().encodeBase64()
        }

    /**
     * 32 random bytes encode to a 43-character string that uses only the URL-safe Base64 alphabet.
     */
    fun generateVerifier(): String = ByteArray(32)
        .apply(SecureRandom()::nextBytes)
        .encodeBase64()


    @SuppressLint("ApplySharedPref")
    fun generateAndStore() {
        val verifier = generateVerifier()
        val challenge = hashVerifier(verifier)

        prefs.edit().apply {
            putString(VERIFIER_PREF, verifier)
            putString(CHALLENGE_PREF, challenge)
            // commit writes synchronously, so the pair is on disk before this returns.
            commit()
        }
    }
}
