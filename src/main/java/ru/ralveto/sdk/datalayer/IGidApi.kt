/*
 * Declares the calls to the service for configuration, phone checks, scoring, captcha refresh,
 * user info, OTP login and registration, and sign-in. Each call takes request parameters, plus
 * headers where needed, as string maps and returns a parsed result object, and it may fail with
 * IOException or JSONException. requestUserInfo is the only call that takes an OpenAuthToken in
 * place of maps.
 */
package ru.ralveto.sdk.datalayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.objects.GidScore
import ru.ralveto.sdk.objects.GidSdkConfig
import ru.ralveto.sdk.objects.LoginOtpInfo
import ru.ralveto.sdk.objects.OpenAuthToken
import ru.ralveto.sdk.objects.PhoneInfo
import ru.ralveto.sdk.objects.RegistrationOtpInfo
import ru.ralveto.sdk.objects.SignInOtpInfo
import ru.ralveto.sdk.objects.UserInfo

interface IGidApi {
    @Throws(IOException::class, JSONException::class)
    fun config(params: Map<String, String>): GidSdkConfig

    @Throws(IOException::class, JSONException::class)
    fun checkPhone(params: Map<String, String>): PhoneInfo

    @Throws(IOException::class, JSONException::class)
    fun requestScore(params: Map<String, String>, headers: Map<String, String>): GidScore

    /**
     * Returns the same GidScore type as requestScore, so callers can handle both results with the
     * same code.
     */
    @Throws(IOException::class, JSONException::class)
    fun requestCaptchaRefresh(params: Map<String, String>, headers: Map<String, String>): GidScore

    @Throws(IOException::class, JSONException::class)
    fun requestUserInfo(token: OpenAuthToken): UserInfo

    @Throws(IOException::class, JSONException::class)
    fun requestLoginOtp(params: Map<String, String>, headers: Map<String, String>): LoginOtpInfo

    @Throws(IOException::class, JSONException::class)
    fun requestRegistrationOtp(params: Map<String, String>, headers: Map<String, String>): RegistrationOtpInfo

    @Throws(IOException::class, JSONException::class)
    fun requestSignIn(params: Map<String, String>, headers: Map<String, String>): SignInOtpInfo
}
