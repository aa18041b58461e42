/*
 * Stateless helpers for phone normalization, random tokens, Unix time in seconds and a
 * length-limited pattern check.
 */
package app.auth

import android.util.Base64
import java.security.SecureRandom

object Utils {
    private val NON_DIGITS: Regex = Regex("[^0-9]")

   fun normalizePhone(rawPhone: String): String {
        val trimmed = rawPhone.trim()
        val digits = NON_DIGITS.replace(trimmed, "")
        // " 8 (912) 345-67-89" has the digits 89123456789 and becomes +79123456789, while "+7 912
        // 345" becomes +7912345.
        val digitsOnly: String = if (!trimmed.startsWith('+') && trimmed.startsWith('8')) {
            // A leading national prefix 8 becomes the country code 7
            "+".plus(digits.replaceFirst("8", "7"))
        } else {
            "+".plus(digits)
        }
        return digitsOnly
    }

   fun randomString(length: Int = 12): String {
        val bytes = ByteArray(length)
        SecureRandom().nextBytes(bytes)
        val encoded: String = Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        // Base64 gives about 4 characters per 3 bytes, so 12 bytes encode to 16 characters and are
        // cut to the first 12.
        return if (encoded.length > length) encoded.substring(0, length) else encoded
    }

   fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000

   /**
    * Empty input counts as a match, input longer than maxLength fails before the regex runs, and
    * the pattern is compiled on every call.
    */
   fun matchesPattern(data: String, maxLength: Int = 2048,pattern:String="[a-zA-Z0-9{}:.,+\\-=\"/_ ]+"): Boolean = when {
        data.isEmpty() -> true
        data.length > maxLength -> false
        else -> Regex(pattern).matches(data)
    }
}
