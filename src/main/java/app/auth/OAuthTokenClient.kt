/*
 * Fetches a token by POSTing form-encoded params to /oauth2/token under the configured authUrl and
 * parsing the reply.
 */
package app.auth

import auth.Token

open class OAuthTokenClient : BaseHttpClient(), TokenClient {

    /**
     * Read from the config on each access.
     */
    override val baseUrl: String
        get() = tokenProviderLazy.value.authUrl

    override fun fetchToken(params: Map<String, String>): Token {
        val body = apiService.toQueryString(params)
        val conn = openConnection("/oauth2/token")
        sendPostBody(conn, BaseHttpClient.getFormContentType(), body)
        checkResponse(conn)
        val response = readResponse(conn.inputStream)
        return apiService.parseToken(response)
    }
}
