/*
 * Gathers stateless helpers for masking and normalising phone numbers, making random strings and
 * nonces, checking input fields and reading the current time in seconds.
 */
package ru.ralveto.sdk.datalayer

import android.util.Base64
import java.security.SecureRandom
import java.util.UUID

object GidUtils {
    private const val MASK_CHAR = '*'
    private const val OFFSET_START = 3
    private const val OFFSET_END = 3
    const val STRING_LENGTH_SHORT: Int = 12
    const val STRING_LENGTH_LONG: Int = 43

    const val FIELD_LENGTH_MAX = 2048
    const val FIELD_REGEX_DEFAULT =  "[a-zA-Z0-9{}:.,+\\-=\"/_ ]+";



    private val NON_PHONE_SYMBOLS = Regex("[^0-9]")

    /**
     * Hides all but the first three and last three characters: "+79991234567" (12 chars) has
     * indices 3..8 masked, giving "+79******567"; strings of six characters or fewer come back
     * unchanged.
     */
    fun maskPhone(phone: String): String {
        val builder = StringBuilder(phone)
        for (i in OFFSET_START until builder.length - OFFSET_END) {
            builder[i] = MASK_CHAR
        }
        return builder.toString()
    }

    fun clearPhone(rawPhone: String): String {
        val trimmed = rawPhone.trim()
        val phone = trimmed.replace(NON_PHONE_SYMBOLS, "")

        return when {
            trimmed.startsWith('+') -> "+" + phone
            // A leading 8 is rewritten as 7: "8 (999) 123-45-67" keeps only its digits,
            // "89991234567", then becomes "+79991234567".
            trimmed.startsWith('8') -> "+" + phone.replaceFirst("8", "7")
            else -> "+" + phone
        }
    }

    /**
     * Base64 turns n bytes into about 4n/3 characters, so 12 bytes give 16 characters, which are
     * cut to 12; 43 bytes give 58, which are cut to 43.
     */
    fun createRandomString(length: Int = 12): String {
        val bytes = ByteArray(length)
        SecureRandom().nextBytes(bytes)
        var encoded = Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        if (encoded.length > length) {
            encoded = encoded.substring(0, length)
        }
        return encoded
    }

    /**
     * An empty string passes before the length check; otherwise the whole string, not just part of
     * it, must match the pattern.
     */
    fun validateField(data: String, length: Int = FIELD_LENGTH_MAX, pattern: String = FIELD_REGEX_DEFAULT): Boolean {
        // проверяем на длину
        if (data.isEmpty()) {
            return true
        }

        if (data.length > length)
            return false;

        // проверяем на валидацию
        return Regex(pattern).matches(data)
    }

    /**
     *
     * @return String с помощью UUID, 32 символа
     */
    fun generateNonce(): String{
        // Генерация UUID
        val uuid = UUID.randomUUID()

        // Преобразование UUID в строку и удаление дефисов
        val uuidString = uuid.toString().replace("-", "")
        // A UUID string has 36 characters including four hyphens, so this returns 32 lowercase hex
        // characters.
        return uuidString
    }

    fun unixTimeStamp(): Long{
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000
    }

}
