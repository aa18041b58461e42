/*
 * Exchanges an authorization code for a Token over HTTP: the parameters are encoded and posted to
 * the OAuth code endpoint, which is looked up lazily through ServiceLocator, and the response body
 * is parsed into the Token.
 */
package sdk

import app.auth.BaseHttpClient
import app.auth.OAuthEndpoint
import app.auth.PublicTokenApi
import app.auth.UrlSource
import auth.Token

open class AuthCodeClient : BaseHttpClient(), PublicTokenApi {

    val endpoints: UrlSource by lazy { ServiceLocator.get(UrlSource::class.java) }

    override fun exchangeCode(params: Map<String, String>): Token {
        val body = responseParser.encodeParams(params)
        val url = endpoints.getOAuthUrl(OAuthEndpoint.REQUEST_OAUTH2_CODE)
        val conn = openConnection(url)

        // The body is sent before checkResponse runs, and the input stream is read only after
        // checkResponse returns.
        sendPostBody(conn, jsonContentType, body)
        checkResponse(conn)

        val stream = conn.inputStream
        val responseBody = readResponse(stream)
        return responseParser.parseToken(responseBody)
    }

    override fun getBaseUrl(): String {
        return tokenProvider.backendBaseUrl
    }

}
