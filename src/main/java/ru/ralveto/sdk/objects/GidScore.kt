/*
 * Carries a captcha's identifier and Base64 image; either may be null.
 */
package ru.ralveto.sdk.objects

data class GidScore(
        /** Идентификатор капчи. */
        val captchaId: String?,
        /** Изображение капчи в Base64. */
        val captchaImageBase64: String?
)
