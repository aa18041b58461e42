/*
 * Sends the app-to-app OAuth2 request to the auth URL from the shared config, with headers built
 * from the caller's OpenAuthToken. The response body is then parsed into OAuth2Info by the
 * factory. Connection setup and response checking come from GidApi.
 */
package ru.ralveto.sdk

import ru.ralveto.sdk.datalayer.IAnchorApi
import ru.ralveto.sdk.objects.AnonymToken
import ru.ralveto.sdk.objects.OAuth2Info
import ru.ralveto.sdk.objects.OpenAuthToken

class GidAnchorApi : GidApi(), IAnchorApi {

    companion object {

        const val REQUEST_OAUTH2_AUTH = "/oauth2/auth/a2a"

    }

    override fun baseUrl(): String = config.value.authUrl

    override fun openAuth(params: Map<String, String?>, token: OpenAuthToken): OAuth2Info {
        val headers = createAuthenticatedHeaders(token)
        val connection = createConnection(REQUEST_OAUTH2_AUTH, params)
        connection.addHeaders(headers)
        connection.checkResponse()

        // The body is read into a byte array only after checkResponse, so the factory only parses
        // bodies that passed that check.
        val bytes = connection.inputStream.downloadBody()

        return factory.createOAuth2Info(bytes)
    }

    override fun fetchAnonymToken(params: Map<String, String>): AnonymToken {
        TODO("Not yet implemented")
    }

    override fun refreshAnonymToken(token: AnonymToken): AnonymToken {
        TODO("Not yet implemented")
    }
}
