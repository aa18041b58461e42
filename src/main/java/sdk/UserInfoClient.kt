/*
 * Fetches the user's profile: it sends a GET to the user-info endpoint with an Authorization
 * header built from the token, checks the response, then reads it and parses it into UserInfo.
 * Unlike AuthCodeClient, its base URL is tokenProvider.baseUrl rather than the backend base URL.
 */
package sdk

import app.auth.ApiRequest
import app.auth.BaseHttpClient
import app.auth.DeviceIdentifiers
import app.auth.UrlSource
import app.auth.UserInfoApi
import auth.Token
import auth.UserInfo
import java.util.Locale

open class UserInfoClient : BaseHttpClient(), UserInfoApi {

    private val deviceIdentifiers: DeviceIdentifiers by lazy { ServiceLocator.get(DeviceIdentifiers::class.java) }
    val endpoints: UrlSource by lazy { ServiceLocator.get(UrlSource::class.java) }

    override fun fetchUserInfo(token: Token): UserInfo {
        val url = endpoints.getUrl(ApiRequest.REQUEST_USER_INFO)
        val headers = buildAuthHeaders(token)
        val conn = openConnection(url, isGet = true)

        applyHeaders(conn, headers)
        checkResponse(conn)

        val stream = conn.inputStream
        val responseBody = readResponse(stream)
        return responseParser.parseUserInfo(responseBody)
    }

    override fun getBaseUrl(): String {
        return tokenProvider.baseUrl
    }

    fun buildAuthHeaders(token: Token): Map<String, String> {
        // For example, tokenType "bearer" and accessToken "abc" give the header value "Bearer
        // abc".
        return mapOf("Authorization" to "${capitalizedTokenType(token)} ${token.accessToken}")
    }

    // Token type with its first character in title case, used as the Authorization scheme
    fun capitalizedTokenType(token: Token): String {
        // Only the first character changes, and only if it is lowercase, using the default locale;
        // an already capitalized type passes through unchanged.
        return token.tokenType.replaceFirstChar {
            if (it.isLowerCase()) {
                it.titlecase(Locale.getDefault())
            } else {
                it.toString()
            }
        }
    }

}
