/*
 * Turns SDK error codes and wait times into user-facing text from Android string resources.
 * getMessage looks the code up in a fixed map keyed by GidException constants and uses a generic
 * resource when the code is missing. The two throttled overloads build their text differently: one
 * fills a pattern resource with the wait time, and the other appends the wait time and a unit
 * label to a message the caller supplies.
 */
package ru.ralveto.sdk.exceptions

import android.content.Context

import ru.ralveto.sdk.R

/**
 * Each call resolves its string through this context.
 */
class GidExceptionMessageMatcher(val context: Context) : IExceptionMessageMatcher {

    /**
     * waitSeconds is the format argument for the pattern resource, so its placeholder decides how
     * the value, including null, is shown.
     */
    override fun getThrottledMessage(waitSeconds: Long?): String {
        return context.getString(R.string.gid_error_throttled_pattern, waitSeconds)
    }

    /**
     * For example, message "Too many attempts" with waitSeconds 30 gives "Too many attempts 30 "
     * followed by the wait_seconds text.
     */
    override fun getThrottledMessage(message: String, waitSeconds: Int): String {
        return "$message $waitSeconds ${context.getString(R.string.wait_seconds)}"
    }

    /**
     * For example, "invalid_grant" resolves to gid_error_invalid_grant, while "throttled" is not a
     * key and gets the fallback text.
     */
    override fun getMessage(error: String?): String {
        // Unknown or null error codes fall back to the generic message
        val id = ERROR_MAP[error] ?: ERROR_FALLBACK_MESSAGE
        return context.getString(id)
    }

    companion object {
        /**
         * Keys are the exact GidException strings. A code added there without an entry here will
         * show the fallback message.
         */
        private val ERROR_MAP = mapOf(
            GidException.API_EXCEPTION to R.string.gid_error_api_exception,
            GidException.CAPTCHA_IS_NOT_CORRECT to R.string.gid_error_captcha_is_not_correct,
            GidException.CAPTCHA_RATE_LIMIT to R.string.gid_error_captcha_rate_limit,
            GidException.EMPTY_PHONE_FIELD to R.string.gid_error_empty_phone_field,
            GidException.EXPIRED_OTP_CODE to R.string.gid_error_expired_otp_code,
            GidException.FIELD_ERRORS to R.string.gid_error_field_errors,
            GidException.INTERNAL_SERVER_ERROR to R.string.gid_error_internal_server_error,
            GidException.INVALID_CLIENT to R.string.gid_error_invalid_client,
            GidException.INVALID_GRANT to R.string.gid_error_invalid_grant,
            GidException.INVALID_OTP_CODE to R.string.gid_error_invalid_otp_code,
            GidException.INVALID_PHONE_FIELD to R.string.gid_error_invalid_phone_field,
            GidException.INVALID_REQUEST to R.string.gid_error_invalid_request,
            GidException.INVALID_SCOPE to R.string.gid_error_invalid_scope,
            GidException.NOT_AUTHENTICATED to R.string.gid_error_not_authenticated,
            GidException.NOT_FOUND to R.string.gid_error_not_found,
            GidException.VALIDATION_ERROR to R.string.gid_error_validation_error,
            GidException.OTP_ERROR to R.string.gid_error_otp_error,
            GidException.OTP_RATE_LIMIT to R.string.gid_error_otp_rate_limit,
            GidException.PERMISSION_DENIED to R.string.gid_error_permission_denied,
            GidException.REQUEST_ERROR to R.string.gid_error_request_error,
            GidException.REQUEST_CONFLICT to R.string.gid_error_request_conflict,
            GidException.SCOPE_NOT_GRANTED to R.string.gid_error_scope_not_granted,
            GidException.TEMPORARILY_UNAVAILABLE to R.string.gid_error_temporarily_unavailable,
            GidException.UNSUPPORTED_GRANT_TYPE to R.string.gid_error_unsupported_grant_type,
            GidException.USED_OTP_CODE to R.string.gid_error_used_otp_code,
            GidException.USER_EXISTS to R.string.gid_error_user_exists
        )
        /**
         * A resource id, not text. getMessage resolves it only when the lookup fails.
         */
        private val ERROR_FALLBACK_MESSAGE: Int = R.string.gid_error_fallback_message
    }
}
