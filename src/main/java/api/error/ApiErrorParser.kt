/*
 * Turns a raw API error body into an ApiException and then fills in its user-facing text.
 * parseError reads the JSON fields with a default for each one, then always passes the result to
 * resolveMessage. resolveMessage takes the first source that applies: a throttle wait time parsed
 * from the message, then the server's errors_description, then a localized text keyed by the error
 * code.
 */
package api.error

import de.ServiceLocator

import org.json.JSONObject

class ApiErrorParser {
    /**
     * Fetched on first access and then cached, so the provider only has to be registered before
     * the first message that needs it; the errors_description branch without a retry time never
     * touches it.
     */
    val messageProvider: ErrorMessageProvider by lazy {
        ServiceLocator.get(ErrorMessageProvider::class.java)
    }

    fun parseError(rawError: String?): ApiException {
        val jsonObject = parseJson(rawError)
        // Blank input yields an exception built from defaults only, and text that is not JSON
        // becomes the description as is. A JSON body missing a key gets that key's default, with
        // error_description falling back to gidApiErrorMessage rather than the constructor's
        // default.
        return (when {
            rawError.isNullOrBlank() -> ApiException()
            jsonObject == null -> ApiException(errorDescription = rawError)
            else -> ApiException(
                statusCode = jsonObject.optInt(
                    "status_code",
                    ApiException.unknownCode
                ),
                error = jsonObject.optString("error", ApiException.emptyValue),
                errorDescription = jsonObject.optString(
                    "error_description",
                    ApiException.gidApiErrorMessage
                ),
                errorsCode = jsonObject.optString("errors_code", ApiException.emptyValue),
                errorsDescription = jsonObject.optString(
                    "errors_description",
                    ApiException.emptyValue
                ),
                retryAfterSeconds = jsonObject.optInt(
                    "retry_after_seconds",
                    ApiException.unknownCode
                ),
                captchaId = jsonObject.optString("captcha_id", ApiException.emptyValue),
                captchaImage = jsonObject.optString(
                    "captcha_image_base64",
                    ApiException.emptyValue
                )
            )
        }).also { resolveMessage(it) }
    }

    fun resolveMessage(exception: ApiException) {
        extractWaitSeconds(exception)?.let { waitTime ->
            exception.waitSeconds = waitTime
            exception.displayMessage = messageProvider.getWaitMessage(waitTime)
            return
        }

        if (exception.errorsDescription.isNotEmpty()) {
            exception.displayMessage = if (exception.retryAfterSeconds != ApiException.unknownCode) {
                messageProvider.formatMessage(exception.errorsDescription, exception.retryAfterSeconds)
            } else {
                exception.errorsDescription
            }
            return
        }

        exception.displayMessage = messageProvider.getMessage(exception.error)
    }

    // Throttled responses carry the wait time as the digits of their message.
    fun extractWaitSeconds(exception: ApiException): Long? {
        val description = exception.message

        val isThrottledError =
            exception.statusCode == ApiException.tooManyRequestsCode &&
                (exception.error.equals(ApiException.requestThrottled, true) ||
                    exception.error.equals(ApiException.throttled, true))

        // The message is errorDescription. For "Expected available in 42 seconds." stripping
        // non-digits leaves "42". A message with no digits gives an empty string, toLongOrNull
        // returns null, and resolveMessage falls through to the next source.
        return if (isThrottledError && description != null) {
            NON_DIGITS.replace(description, "").toLongOrNull()
        } else {
            null
        }
    }

    /**
     * Any parse failure is swallowed and returned as null, which parseError treats as a plain-text
     * error.
     */
    fun parseJson(rawError: String?): JSONObject? = try {
        rawError?.takeIf { it.isNotBlank() }?.let(::JSONObject)
    } catch (_: Throwable) {
        null
    }

    private companion object {
        private val NON_DIGITS = "[^0-9]".toRegex()
    }
}
