/*
 * Turns a server error body into a GidException and attaches a user-facing description. A blank
 * body gives a default exception, and non-JSON text becomes the message. JSON fields fill the
 * exception, with defaults for missing keys. The description then comes from a throttle cooldown,
 * from errors_description, or from the error code through the injected matcher.
 */
package ru.ralveto.sdk.exceptions

import org.json.JSONObject
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.exceptions.GidException.Companion.API_EXCEPTION_DESCRIPTION
import ru.ralveto.sdk.exceptions.GidException.Companion.EMPTY_VALUE
import ru.ralveto.sdk.exceptions.GidException.Companion.NO_VALUE
import ru.ralveto.sdk.exceptions.GidException.Companion.REQUEST_THROTTLED
import ru.ralveto.sdk.exceptions.GidException.Companion.STATUS_CODE_THROTTLED
import ru.ralveto.sdk.exceptions.GidException.Companion.THROTTLED

class ExceptionFactory {
    /**
     * Resolved from the service locator on first use, so the locator must be set up before any
     * exception is localized.
     */
    private val messageMatcher by lazy {
        GidServiceLocator.inject(IExceptionMessageMatcher::class.java)
    }

    fun createGidException(body: String?): GidException {
        val json = body.toJson()
        return if (body.isNullOrBlank()) {
            GidException()
        } else if (json == null) {
            GidException(errorDescription = body)
        } else {
            GidException(
                statusCode = json.optInt(status_code, NO_VALUE),
                error = json.optString(error, EMPTY_VALUE),
                errorDescription = json.optString(error_description, API_EXCEPTION_DESCRIPTION),
                errorsCode = json.optString(errors_code, EMPTY_VALUE),
                errorsDescription = json.optString(errors_description, EMPTY_VALUE),
                retryAfterSeconds = json.optInt(retry_after_seconds, NO_VALUE),
                captchaId = json.optString(captcha_id, EMPTY_VALUE),
                captchaImage = json.optString(captcha_image, EMPTY_VALUE)
            )
        }.addLocalizedMessage()
    }

    /**
     * Returns null for null, blank or unparseable text, which lets createGidException tell plain
     * text apart from JSON.
     */
    private fun String?.toJson(): JSONObject? = this?.takeIf(String::isNotBlank)?.let {
        runCatching { JSONObject(this) }.getOrNull()
    }

    private fun GidException.addLocalizedMessage(): GidException {
        // A throttled response whose message contains digits takes precedence over every other
        // branch.
        getCoolDownSeconds()?.let { value ->
            coolDownSeconds = value
            localizedDescription =
                messageMatcher.getThrottledMessage(value)
            return this
        }

        if (errorsDescription.isNotEmpty()) {
            errorsDescription.also {
                localizedDescription =
                    if (retryAfterSeconds != NO_VALUE) {
                        messageMatcher.getThrottledMessage(errorsDescription, retryAfterSeconds)
                    } else {
                        errorsDescription
                    }
            }
        } else {
            localizedDescription = messageMatcher.getMessage(error)
        }
        return this
    }

    private fun GidException.getCoolDownSeconds(): Long? {
        if (statusCode == STATUS_CODE_THROTTLED &&
            (
                    error.equals(REQUEST_THROTTLED, true) ||
                            error.equals(THROTTLED, true)
                    ) &&
            this.message != null
        ) {
            // Strips every non-digit character, so "Try again in 45 seconds" yields 45, a message
            // with several numbers joins their digits together, and a message with no digits gives
            // null.
            return message!!
                .replace(DIGITAL_REGEX, "")
                .toLongOrNull()
        }
        return null
    }

    private companion object Fields {

        val DIGITAL_REGEX = "[^0-9]".toRegex()

        const val status_code = "status_code"
        const val error = "error"
        const val error_description = "error_description"
        const val errors_code = "errors_code"
        const val errors_description = "errors_description"
        const val retry_after_seconds = "retry_after_seconds"
        const val captcha_id = "captcha_id"
        const val captcha_image = "captcha_image_base64"
    }
}
