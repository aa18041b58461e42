/*
 * Trades an authorization code and its state for an OpenAuthToken through the backend API.
 * createParams() builds the token form, with the PKCE verifier from the injected cipher and the
 * device and app ids from storage. executeRequest() sends that form with api.authCode().
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.objects.OpenAuthToken

internal class BackendAuthCodeRequest(
    phone: String,
    code: String,
    state: String
) : AbstractAuthCodeRequest(phone, code, state) {

    private val api: IBackendApi by GidServiceLocator.inject()
    private val cipher: GidCipher by GidServiceLocator.inject()

    override fun createParams(): Map<String, String> = mapOf(
        "code" to code,
        "state" to state,
        "code_verifier" to cipher.verifier(),
        "client_id" to config.clientId,
        "device_id" to storage.deviceId(),
        "app_id" to storage.appId(),
        "redirect_uri" to config.anchorRedirectUri,
        "grant_type" to "authorization_code"
    )

    override fun executeRequest(params: Map<String, String>): OpenAuthToken = api.authCode(
        params
    )
}
