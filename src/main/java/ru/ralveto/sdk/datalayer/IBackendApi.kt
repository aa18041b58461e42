/*
 * Declares the backend calls that exchange request parameters for an OpenAuthToken and the call
 * that revokes tokens, each of which may fail with IOException or JSONException. Only oauth2Code
 * and revoke have no default body, so every implementation must supply them.
 */
package ru.ralveto.sdk.datalayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.objects.OpenAuthToken

interface IBackendApi {
    @Throws(IOException::class, JSONException::class)
    fun oauth2Code(params: Map<String, String>): OpenAuthToken

    @Throws(IOException::class, JSONException::class)
    fun authCode(params: Map<String, String>): OpenAuthToken {
        TODO("Not yet implemented")
    }

    @Throws(IOException::class, JSONException::class)
    fun authOtp(params: Map<String, Any?>, headers: Map<String, String>): OpenAuthToken {
        TODO("Not yet implemented")
    }

    @Throws(IOException::class, JSONException::class)
    fun refresh(params: Map<String, String>): OpenAuthToken {
        TODO("Not yet implemented")
    }

    @Throws(IOException::class, JSONException::class)
    fun revoke(params: Map<String, String>): Boolean
}
