/*
 * Performs OAuth2 token requests against the auth server. Each method form-encodes its parameters,
 * POSTs them to a path relative to baseUrl(), checks the response and then reads the body. The
 * OTP, code, OAuth2-code and refresh exchanges share one token path and parse the body into an
 * OpenAuthToken, while revoke uses its own path and returns a Boolean.
 */
package ru.ralveto.sdk.datalayer

import ru.ralveto.sdk.objects.OpenAuthToken

open class GidAuthApi : AbstractApi(), IBackendApi {

    /**
     * authUrl is read from config on each call rather than cached in this class.
     */
    override fun baseUrl(): String = config.value.authUrl

    override fun authOtp(params: Map<String, Any?>, headers: Map<String, String>): OpenAuthToken {

        val request = factory.toFormString(params)
        val connection = createConnection(REQUEST_AUTH_TOKEN_DEFAULT)
        // Only authOtp sends caller-supplied headers. They are added before post writes the
        // request body.
        addHeaders(connection, headers)
        connection.post(APPLICATION_FORM, request)

        checkResponse(connection)
        val response = connection.inputStream.downloadBody()
        return factory.createOpenAuthToken(response)
    }

    override fun authCode(params: Map<String, String>): OpenAuthToken {

        val request = factory.toFormString(params)
        val connection = createConnection(REQUEST_AUTH_TOKEN_DEFAULT)
        connection.post(APPLICATION_FORM, request)

        checkResponse(connection)
        val response = connection.inputStream.downloadBody()
        return factory.createOpenAuthToken(response)
    }

    override fun oauth2Code(params: Map<String, String>): OpenAuthToken {

        val request = factory.toFormString(params)
        val connection = createConnection(REQUEST_AUTH_TOKEN_DEFAULT)
        connection.post(APPLICATION_FORM, request)

        checkResponse(connection)
        val response = connection.inputStream.downloadBody()
        return factory.createOpenAuthToken(response)
    }

    override fun refresh(params: Map<String, String>): OpenAuthToken {

        val body = factory.toFormString(params)
        val connection = createConnection(REQUEST_AUTH_TOKEN_DEFAULT)
        connection.post(APPLICATION_FORM, body)

        checkResponse(connection)
        val response = connection.inputStream.downloadBody()
        return factory.createOpenAuthToken(response)
    }

    override fun revoke(params: Map<String, String>): Boolean {

        val body = factory.toFormString(params)
        val connection = createConnection(REQUEST_REVOKE_DEFAULT)
        connection.post(APPLICATION_FORM, body)

        checkResponse(connection)
        val responseBody = connection.inputStream.downloadBody()
        // Revocation counts as successful only when the server returns an empty body; any content
        // gives false.
        return responseBody.isEmpty()
    }

    companion object {

        @Suppress("ConstPropertyName")
        protected const val REQUEST_AUTH_TOKEN_DEFAULT = "/oauth2/token"

        @Suppress("ConstPropertyName")
        protected const val REQUEST_REVOKE_DEFAULT = "/oauth2/revoke"
    }
}
