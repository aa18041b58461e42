/*
 * Supplies user-facing error texts from Android string resources through the ErrorMessageProvider
 * interface. Error codes map to resource IDs through a fixed table, wait times fill a format
 * pattern, and retry times are appended with a suffix. Every string comes from the held Context,
 * so it follows that context's locale.
 */
package api.error

import android.content.Context

import de.R

class LocalizedErrorMessages(
    private val context: Context
) : ErrorMessageProvider {

    /**
     * A null key, or one missing from the table such as throttled or request_throttled, resolves
     * to DEFAULT_MESSAGE_RES_ID.
     */
    override fun getMessage(errorKey: String?): String =
        context.getString(CODE_TO_RESOURCE[errorKey] ?: DEFAULT_MESSAGE_RES_ID)

    /**
     * waitSeconds is passed as the format argument of the error_throttled_pattern resource.
     */
    override fun getWaitMessage(waitSeconds: Long?): String =
        context.getString(R.string.error_throttled_pattern, waitSeconds)

    /**
     * Joins the parts with single spaces: "Try again in" and 30 give "Try again in 30" followed by
     * the retry_seconds_suffix text.
     */
    override fun formatMessage(message: String, retrySeconds: Int): String {
        return "$message $retrySeconds ${context.getString(R.string.retry_seconds_suffix)}"
    }

    companion object {
        val DEFAULT_MESSAGE_RES_ID = R.string.error_unknown

        /**
         * Keys are the wire codes from ApiException, so a code must appear here to get its own
         * text instead of the default.
         */
        private val CODE_TO_RESOURCE: Map<String, Int> = mapOf(
            ApiException.apiException to R.string.error_api_exception,
            ApiException.captchaIncorrect to R.string.error_captcha_is_not_correct,
            ApiException.captchaRateLimit to R.string.error_captcha_rate_limit,
            ApiException.emptyPhone to R.string.error_empty_phone_field,
            ApiException.expiredOtp to R.string.error_expired_otp_code,
            ApiException.fieldErrors to R.string.error_field_errors,
            ApiException.internalServerError to R.string.error_internal_server_error,
            ApiException.invalidClient to R.string.error_invalid_client,
            ApiException.invalidGrant to R.string.error_invalid_grant,
            ApiException.invalidOtp to R.string.error_invalid_otp_code,
            ApiException.invalidPhone to R.string.error_invalid_phone_field,
            ApiException.invalidRequest to R.string.error_invalid_request,
            ApiException.invalidScope to R.string.error_invalid_scope,
            ApiException.notAuthenticated to R.string.error_not_authenticated,
            ApiException.notFound to R.string.error_not_found,
            ApiException.validationError to R.string.error_validation_error,
            ApiException.otpError to R.string.error_otp_error,
            ApiException.otpRateLimit to R.string.error_otp_rate_limit,
            ApiException.permissionDenied to R.string.error_permission_denied,
            ApiException.requestError to R.string.error_request_error,
            ApiException.requestConflict to R.string.error_request_conflict,
            ApiException.scopeNotGranted to R.string.error_scope_not_granted,
            ApiException.temporarilyUnavailable to R.string.error_temporarily_unavailable,
            ApiException.unsupportedGrantType to R.string.error_unsupported_grant_type,
            ApiException.usedOtpCode to R.string.error_used_otp_code,
            ApiException.userExists to R.string.error_user_exists,
        )
    }
}
