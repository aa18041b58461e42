/*
 * Implements IGidApi on top of the connection helpers of AbstractApi, with one method per remote
 * endpoint. Each call maps a GidPath key to a URL through IPathProvider, opens a connection,
 * checks the response, downloads the body and hands the text to factory to parse into a model
 * object. config and checkPhone pass params straight to createConnection. The other request
 * methods, except requestUserInfo, encode params as JSON and post them along with the headers the
 * caller supplies. requestUserInfo builds its own Authorization header from an OpenAuthToken.
 * Dependencies come lazily from GidServiceLocator.
 */
package ru.ralveto.sdk

import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

import org.json.JSONException

import ru.ralveto.sdk.datalayer.AbstractApi
import ru.ralveto.sdk.datalayer.GidPath
import ru.ralveto.sdk.datalayer.GidStorage
import ru.ralveto.sdk.datalayer.IGidApi
import ru.ralveto.sdk.datalayer.IPathProvider
import ru.ralveto.sdk.objects.GidScore
import ru.ralveto.sdk.objects.GidSdkConfig
import ru.ralveto.sdk.objects.LoginOtpInfo
import ru.ralveto.sdk.objects.OpenAuthToken
import ru.ralveto.sdk.objects.PhoneInfo
import ru.ralveto.sdk.objects.RegistrationOtpInfo
import ru.ralveto.sdk.objects.SignInOtpInfo
import ru.ralveto.sdk.objects.UserInfo

/**
 * Class responsible for communicating with Gid external services
 */
open class GidApi : AbstractApi(), IGidApi {
    /**
     * Resolved through GidServiceLocator on first access and then cached by lazy. The locator must
     * be able to supply GidStorage by the time a member first reads this, not when the object is
     * constructed.
     */
    protected val storage: GidStorage by lazy {
        GidServiceLocator.inject(GidStorage::class.java)
    }

    /**
     * Lazily resolved like storage. Every endpoint method reads it first to turn a GidPath value
     * into the URL it connects to.
     */
    private val pathProvider: IPathProvider by lazy {
        GidServiceLocator.inject(IPathProvider::class.java)
    }

    //region IGidApi methods
    override fun baseUrl(): String {
        // Reads config.value, inherited from AbstractApi, on every call instead of keeping a copy
        // here.
        return config.value.baseUrl
    }

    @Throws(IOException::class, JSONException::class)
    override fun config(params: Map<String, String>): GidSdkConfig {
        // Here params go to createConnection together with the URL. The posting methods below
        // serialize params into a JSON body instead.
        val url  = pathProvider.getPath(GidPath.REQUEST_CONFIG)
        val con: HttpURLConnection = createConnection(url, params)
        val response: String
        // HttpURLConnection.getInputStream throws IOException on an HTTP error status, so
        // checkResponse receives the connection before the body is read. Every method in this
        // class keeps that order.
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createGidSdkConfig(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun checkPhone(params: Map<String, String>): PhoneInfo {
        val url  = pathProvider.getPath(GidPath.REQUEST_CHECK_PHONE)
        val con: HttpURLConnection = createConnection(url, params)
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createPhoneInfo(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestLoginOtp(params: Map<String, String>, headers: Map<String, String>): LoginOtpInfo {
        // Headers are added before post because HttpURLConnection rejects new request properties
        // once the request has been sent.
        val json = factory.toJsonString(params)
        val url  = pathProvider.getPath(GidPath.REQUEST_SEND_OTP_PASSWORD)
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(headers)
        con.post(APPLICATION_JSON, json)
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createOtpInfo(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestRegistrationOtp(params: Map<String, String>, headers: Map<String, String>): RegistrationOtpInfo {
        val json = factory.toJsonString(params)
        val url  = pathProvider.getPath(GidPath.REQUEST_REGISTER)
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(headers)
        con.post(APPLICATION_JSON, json)
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createRegisterInfo(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestScore(params: Map<String, String>, headers: Map<String, String>): GidScore {
        val json = factory.toJsonString(params)
        // Shares the GidScore result type with requestCaptchaRefresh, so both responses are parsed
        // by createGidScore.
        val url  = pathProvider.getPath(GidPath.REQUEST_SCORE)
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(headers)
        con.post(APPLICATION_JSON, json)
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createGidScore(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestUserInfo(token: OpenAuthToken): UserInfo {
        val url  = pathProvider.getPath(GidPath.REQUEST_USER_INFO)
        // Takes its only header from the token, not from the caller. No body is posted.
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(createAuthenticatedHeaders(token))
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createUserInfo(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestSignIn(params: Map<String, String>, headers: Map<String, String>): SignInOtpInfo {
        val json = factory.toJsonString(params)
        val url = pathProvider.getPath(GidPath.REQUEST_SIGN_IN)
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(headers)
        con.post(APPLICATION_JSON, json)
        checkResponse(con)
        val inputStream = con.inputStream
        val response = inputStream.downloadBody()
        return factory.createSignInOtpInfo(response)
    }

    @Throws(IOException::class, JSONException::class)
    override fun requestCaptchaRefresh(params: Map<String, String>, headers: Map<String, String>): GidScore {
        val json = factory.toJsonString(params)
        val url  = pathProvider.getPath(GidPath.REQUEST_CAPTCHA_REFRESH)
        val con: HttpURLConnection = createConnection(url)
        con.addHeaders(headers)
        con.post(APPLICATION_JSON, json)
        val response: String
        checkResponse(con)
        val inputStream = con.inputStream
        response = inputStream.downloadBody()
        return factory.createGidScore(response)
    }
    //endregion

    //region Instance methods
    /**
     * Prepare authenticated headers
     * @param token Token information
     * @return Key-value pair of header name and their value
     */
    protected fun createAuthenticatedHeaders(token: OpenAuthToken): MutableMap<String, String> {
        // The header value is the normalized type, one space, then the access token. For example,
        // type "bearer" with token "abc" gives Authorization "Bearer abc".
        return mutableMapOf(Pair(GidDictionary.HEADER_AUTHORIZATION, "${getTokenType(token)} ${token.accessToken}"))
    }

    /**
     * Get the token type with its first letter in title case
     * Example: Basic, Bearer and etc...
     * @param openAuthToken Token information
     * @return Token type in correct format
     */
    private fun getTokenType(openAuthToken: OpenAuthToken): String {
        // Only the first character can change: "bearer" becomes "Bearer", while "Bearer" and
        // "BASIC" are returned as they are. An empty type is returned empty.
        var tokenType = openAuthToken.tokenType
        if (tokenType.isNotEmpty()) {
            val firstChar = tokenType[0]
            if (firstChar.isLowerCase()) {
                // Char.titlecase with the default locale is locale-sensitive, so a leading
                // lowercase 'i' can map differently under, for example, a Turkish locale.
                tokenType = firstChar.titlecase(Locale.getDefault()) + tokenType.substring(1)
            } else {
                tokenType = firstChar.toString() + tokenType.substring(1)
            }
        }
        return tokenType
    }
    //endregion
}
