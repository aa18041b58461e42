/*
 * Results of the GID API calls, in the order GidObjectFactory reads their fields.
 */
package ru.ralveto.sdk.objects

data class AnonymToken(
    val token: String,
    val expiredAt: Long
)

data class OAuth2Info(
    val code: String,
    val state: String
)

data class LoginOtpInfo(
    val status: String,
    val waitSeconds: Int,
    val smsId: String,
    val otpSid: String
)

data class PhoneInfo(
    val success: Boolean,
    val inactive: Boolean,
    val tos: Boolean,
    val hasPassword: Boolean,
    val acceptTargeting: Boolean,
    val deleted: Boolean,
    val hasResetPassword: Boolean
)

data class RegistrationOtpInfo(
    val id: String,
    val phone: String,
    val smsId: String,
    val otpSid: String
)
