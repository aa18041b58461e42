/*
 * Sends the SDK's token requests to the backend and turns each reply into an OpenAuthToken, or
 * into a yes/no result for revoke. Every method follows the same order. The params are written as
 * JSON by factory. A connection is opened to the path that pathProvider gives for that request.
 * The body is posted, the response is checked, and only then is the body read. A new request path
 * means adding a BackendPath value and following this same order.
 */
package ru.ralveto.sdk

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.datalayer.AbstractApi
import ru.ralveto.sdk.datalayer.BackendPath
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.datalayer.IPathProvider
import ru.ralveto.sdk.objects.OpenAuthToken

open class SimpleBackendApi : AbstractApi(), IBackendApi {

    /**
     * Read from config.value on every call and never cached, so a changed backendBaseUrl applies
     * to the next request.
     */
    override fun baseUrl(): String =
        config.value.backendBaseUrl

    /**
     * Resolved from GidServiceLocator on the first request, so IPathProvider must be registered
     * before any method here runs.
     */
    protected val pathProvider by lazy { GidServiceLocator.inject(IPathProvider::class.java) }

    @Throws(IOException::class, JSONException::class)
    override fun authOtp(params: Map<String, Any?>, headers: Map<String, String>): OpenAuthToken {
        val body = factory.toJsonString(params)
        val connection = createConnection(pathProvider.getPath(BackendPath.REQUEST_AUTH_OTP))
        addHeaders(connection, headers)
        post(connection, APPLICATION_JSON, body)
        // The check comes before inputStream is read, so the body is parsed only after it.
        checkResponse(connection)
        return factory.createOpenAuthToken(downloadBody(connection.inputStream))
    }

    @Throws(IOException::class, JSONException::class)
    override fun authCode(params: Map<String, String>): OpenAuthToken {
        val body = factory.toJsonString(params)
        val connection = createConnection(pathProvider.getPath(BackendPath.REQUEST_AUTH_CODE))
        post(connection, APPLICATION_JSON, body)
        checkResponse(connection)
        return factory.createOpenAuthToken(downloadBody(connection.inputStream))
    }

    @Throws(IOException::class, JSONException::class)
    override fun oauth2Code(params: Map<String, String>): OpenAuthToken {
        val body = factory.toJsonString(params)
        val connection = createConnection(pathProvider.getPath(BackendPath.REQUEST_OAUTH2_CODE))
        post(connection, APPLICATION_JSON, body)
        checkResponse(connection)
        return factory.createOpenAuthToken(downloadBody(connection.inputStream))
    }

    @Throws(IOException::class, JSONException::class)
    override fun refresh(params: Map<String, String>): OpenAuthToken {
        val body = factory.toJsonString(params)
        val connection = createConnection(pathProvider.getPath(BackendPath.REQUEST_REFRESH))
        post(connection, APPLICATION_JSON, body)
        checkResponse(connection)
        return factory.createOpenAuthToken(downloadBody(connection.inputStream))
    }

    @Throws(IOException::class, JSONException::class)
    override fun revoke(params: Map<String, String>): Boolean {
        val body = factory.toJsonString(params)
        val connection = createConnection(pathProvider.getPath(BackendPath.REQUEST_REVOKE))
        post(connection, APPLICATION_JSON, body)
        checkResponse(connection)
        val response = downloadBody(connection.inputStream)
        // an empty body means the token was revoked
        return response.isEmpty()
    }
}
