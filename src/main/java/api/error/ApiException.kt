/*
 * Carries one API error as a RuntimeException whose message is the server's error description,
 * along with the parsed codes, retry data and captcha data. The companion keeps the wire values as
 * private constants and republishes most of them under camelCase names. The parser compares
 * against those names, and the localized message table uses them as keys.
 */
package api.error

/**
 * Every parameter has a default, so ApiErrorParser can build one from no data, from plain text, or
 * from a JSON body with any subset of keys.
 */
open class ApiException(
    val statusCode: Int = UNKNOWN_CODE,
    val error: String = EMPTY_VALUE,
    private val errorDescription: String = UNKNOWN_ERROR_MESSAGE,
    private val errorsCode: String = EMPTY_VALUE,
    val errorsDescription: String = EMPTY_VALUE,
    var retryAfterSeconds: Int = UNKNOWN_CODE,
    var captchaId: String = EMPTY_VALUE,
    var captchaImage: String = EMPTY_VALUE
) : RuntimeException(errorDescription) {

    /**
     * Stays null until ApiErrorParser.resolveMessage runs; only code in this module can set it.
     */
    var displayMessage: String? = null
        internal set

    /**
     * Set only for a throttle error whose message contains digits. For example, a 429
     * request_throttled response saying to wait 42 seconds gives 42; every other error leaves it
     * null.
     */
    var waitSeconds: Long? = null
        internal set

    companion object {
        /**
         * Sentinel for absent integers; resolveMessage compares retryAfterSeconds against it to
         * decide whether to append the retry time.
         */
        private const val UNKNOWN_CODE = -1
        private const val EMPTY_VALUE = ""
        /**
         * HTTP status for Too Many Requests. A throttle is recognised only when this status comes
         * with REQUEST_THROTTLED or THROTTLED, compared case-insensitively.
         */
        private const val TOO_MANY_REQUESTS_CODE = 429

        private const val API_EXCEPTION = "api_exception"
        private const val CAPTCHA_INCORRECT = "captcha-is-not-correct"
        private const val CAPTCHA_RATE_LIMIT = "captcha-rate-limit"
        private const val EMPTY_PHONE = "empty_phone_field"
        private const val EXPIRED_OTP = "expired_otp_code"
        private const val FIELD_ERRORS = "field-errors"
        private const val INTERNAL_SERVER_ERROR = "internal_server_error"
        private const val INVALID_CLIENT = "invalid_client"
        private const val INVALID_GRANT = "invalid_grant"
        private const val INVALID_OTP = "invalid_otp_code"
        private const val INVALID_PHONE = "invalid_phone_field"
        private const val INVALID_REQUEST = "invalid_request"
        private const val INVALID_SCOPE = "invalid_scope"
        private const val NOT_AUTHENTICATED = "not_authenticated"
        private const val NOT_FOUND = "not_found"
        private const val VALIDATION_ERROR = "validation_error"
        private const val OTP_ERROR = "otp-error"
        private const val OTP_RATE_LIMIT = "otp-rate-limit"
        private const val PERMISSION_DENIED = "permission_denied"
        private const val REQUEST_ERROR = "request_error"
        private const val ERROR = "error"
        private const val REQUEST_THROTTLED = "request_throttled"
        private const val REQUEST_CONFLICT = "request_conflict"
        private const val SCOPE_NOT_GRANTED = "scope_not_granted"
        private const val TEMPORARILY_UNAVAILABLE = "temporarily_unavailable"
        private const val THROTTLED = "throttled"
        private const val UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type"
        private const val USED_OTP_CODE = "used_otp_code"
        private const val USER_EXISTS = "user_exists"
        private const val INVALID_CLIENT_ID = "invalid_client_id"

        /**
         * Used when a JSON body lacks error_description, whereas UNKNOWN_ERROR_MESSAGE is the
         * constructor default that a blank raw error keeps.
         */
        private const val GID_API_ERROR_MESSAGE = "Gid API error"
        private const val UNKNOWN_ERROR_MESSAGE = "Unknown error"

        /**
         * Public non-const mirrors of the private constants, read by ApiErrorParser and used as
         * keys of the localized message table.
         */
        val temporarilyUnavailable = TEMPORARILY_UNAVAILABLE
        val throttled = THROTTLED
        val unsupportedGrantType = UNSUPPORTED_GRANT_TYPE
        val usedOtpCode = USED_OTP_CODE
        val userExists = USER_EXISTS
        val validationError = VALIDATION_ERROR
        val apiException = API_EXCEPTION
        val gidApiErrorMessage = GID_API_ERROR_MESSAGE
        val captchaIncorrect = CAPTCHA_INCORRECT
        val captchaRateLimit = CAPTCHA_RATE_LIMIT
        val emptyPhone = EMPTY_PHONE
        val emptyValue = EMPTY_VALUE
        val expiredOtp = EXPIRED_OTP
        val fieldErrors = FIELD_ERRORS
        val internalServerError = INTERNAL_SERVER_ERROR
        val invalidClient = INVALID_CLIENT
        val invalidGrant = INVALID_GRANT
        val invalidOtp = INVALID_OTP
        val invalidPhone = INVALID_PHONE
        val invalidRequest = INVALID_REQUEST
        val invalidScope = INVALID_SCOPE
        val notAuthenticated = NOT_AUTHENTICATED
        val notFound = NOT_FOUND
        val unknownCode = UNKNOWN_CODE
        val otpError = OTP_ERROR
        val otpRateLimit = OTP_RATE_LIMIT
        val permissionDenied = PERMISSION_DENIED
        val requestConflict = REQUEST_CONFLICT
        val requestError = REQUEST_ERROR
        val requestThrottled = REQUEST_THROTTLED
        val scopeNotGranted = SCOPE_NOT_GRANTED
        val tooManyRequestsCode = TOO_MANY_REQUESTS_CODE
    }
}
