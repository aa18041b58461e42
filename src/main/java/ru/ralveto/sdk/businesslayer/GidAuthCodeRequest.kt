/*
 * Trades an authorization code for an OpenAuthToken through GidAuthApi rather than the backend
 * API. Its form matches BackendAuthCodeRequest's field for field, plus config.clientSecret. The
 * verifier comes from the injected cipher and the ids come from storage.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidAuthApi
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.objects.OpenAuthToken

internal class GidAuthCodeRequest(
    phone: String,
    code: String,
    state: String
) : AbstractAuthCodeRequest(phone, code, state) {

    private val api: GidAuthApi by GidServiceLocator.inject()
    private val cipher: GidCipher by GidServiceLocator.inject()

    override fun createParams(): Map<String, String> = mapOf(
        "code" to code,
        "state" to state,
        "code_verifier" to cipher.verifier(),
        "client_id" to config.clientId,
        "device_id" to storage.deviceId(),
        "app_id" to storage.appId(),
        "redirect_uri" to config.anchorRedirectUri,
        "grant_type" to "authorization_code",
        "client_secret" to config.clientSecret
    )

    override fun executeRequest(params: Map<String, String>): OpenAuthToken = api.authCode(params)
}
