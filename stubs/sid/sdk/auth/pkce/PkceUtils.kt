/*
 * Stand-in for the Sber ID SDK's PKCE helpers (RFC 7636): a random verifier and its S256
 * challenge.
 */
package sid.sdk.auth.pkce

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

object PkceUtils {
    fun generateRandomCodeVerifier(random: SecureRandom): String {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    fun deriveCodeVerifierChallenge(codeVerifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }
}
