/*
 * Carries an error reported by the Gid SDK: an HTTP status, an error code, descriptions, and
 * optional retry and captcha data. The errorDescription passed in becomes the RuntimeException
 * message. The companion object holds placeholder defaults and the error code strings;
 * GidExceptionMessageMatcher uses those strings as keys to choose a localized message.
 */
package ru.ralveto.sdk.exceptions

open class GidException(
    val statusCode: Int = NO_VALUE,
    val error: String = EMPTY_VALUE,
    val errorDescription: String = UNKNOWN_EXCEPTION_DESCRIPTION,
    val errorsCode: String = EMPTY_VALUE,
    val errorsDescription: String = EMPTY_VALUE,
    var retryAfterSeconds: Int = NO_VALUE,
    var captchaId: String = EMPTY_VALUE,
    var captchaImage: String = EMPTY_VALUE
) : RuntimeException(
    errorDescription
) {
    /**
     * Starts as null and is mutable, so a readable text can be attached after the exception is
     * built.
     */
    var localizedDescription: String? = null
    /**
     * Nullable Long, unlike retryAfterSeconds, which is an Int that defaults to NO_VALUE.
     */
    var coolDownSeconds: Long? = null

    companion object {
        /**
         * Default for statusCode and retryAfterSeconds when the caller gives no value.
         */
        @JvmStatic val NO_VALUE = -1
        /**
         * Default for the string fields the caller leaves out.
         */
        @JvmStatic val EMPTY_VALUE = ""
        /**
         * 429 is the HTTP Too Many Requests status.
         */
        @JvmStatic val STATUS_CODE_THROTTLED = 429
        /**
         * Code strings are matched exactly in ERROR_MAP, so the mix of hyphens and underscores
         * must be kept as written.
         */
        @JvmStatic val API_EXCEPTION = "api_exception"
        @JvmStatic val CAPTCHA_IS_NOT_CORRECT = "captcha-is-not-correct"
        @JvmStatic val CAPTCHA_RATE_LIMIT = "captcha-rate-limit"
        @JvmStatic val EMPTY_PHONE_FIELD = "empty_phone_field"
        @JvmStatic val EXPIRED_OTP_CODE = "expired_otp_code"
        @JvmStatic val FIELD_ERRORS = "field-errors"
        @JvmStatic val INTERNAL_SERVER_ERROR = "internal_server_error"
        @JvmStatic val INVALID_CLIENT = "invalid_client"
        @JvmStatic val INVALID_GRANT = "invalid_grant"
        @JvmStatic val INVALID_OTP_CODE = "invalid_otp_code"
        @JvmStatic val INVALID_PHONE_FIELD = "invalid_phone_field"
        @JvmStatic val INVALID_REQUEST = "invalid_request"
        @JvmStatic val INVALID_SCOPE = "invalid_scope"
        @JvmStatic val NOT_AUTHENTICATED = "not_authenticated"
        @JvmStatic val NOT_FOUND = "not_found"
        @JvmStatic val VALIDATION_ERROR = "validation_error"
        @JvmStatic val OTP_ERROR = "otp-error"
        @JvmStatic val OTP_RATE_LIMIT = "otp-rate-limit"
        @JvmStatic val PERMISSION_DENIED = "permission_denied"
        @JvmStatic val REQUEST_ERROR = "request_error"
        /**
         * ERROR, REQUEST_THROTTLED, THROTTLED and INVALID_CLIENT_ID have no ERROR_MAP entry, so
         * getMessage returns the fallback text for them.
         */
        @JvmStatic val ERROR = "error"
        @JvmStatic val REQUEST_THROTTLED = "request_throttled"
        @JvmStatic val REQUEST_CONFLICT = "request_conflict"
        @JvmStatic val SCOPE_NOT_GRANTED = "scope_not_granted"
        @JvmStatic val TEMPORARILY_UNAVAILABLE = "temporarily_unavailable"
        @JvmStatic val THROTTLED = "throttled"
        @JvmStatic val UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type"
        @JvmStatic val USED_OTP_CODE = "used_otp_code"
        @JvmStatic val USER_EXISTS = "user_exists"
        @JvmStatic val INVALID_CLIENT_ID = "invalid_client_id"
        @JvmStatic val API_EXCEPTION_DESCRIPTION = "Gid API error"
        /**
         * Default errorDescription, so an exception built with no arguments still has a message.
         */
        @JvmStatic val UNKNOWN_EXCEPTION_DESCRIPTION = "Unknown error"
    }
}
