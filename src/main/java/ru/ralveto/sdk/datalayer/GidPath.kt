/*
 * Eight constants naming the SDK's request kinds, in declaration order.
 */
package ru.ralveto.sdk.datalayer

enum class GidPath {
    REQUEST_CONFIG,
    REQUEST_CHECK_PHONE,
    REQUEST_SEND_OTP_PASSWORD,
    REQUEST_REGISTER,
    REQUEST_SCORE,
    REQUEST_USER_INFO,
    REQUEST_SIGN_IN,
    REQUEST_CAPTCHA_REFRESH,
}
