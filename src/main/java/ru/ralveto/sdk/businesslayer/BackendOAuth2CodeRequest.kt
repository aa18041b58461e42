/*
 * Finishes the browser OAuth2 flow by trading the returned code for an OpenAuthToken through
 * api.oauth2Code(). The form carries the cipher's PKCE verifier and the same
 * config.oauth2RedirectUri that AbstractOAuth2IntentRequest puts into the authorization URI.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.objects.OpenAuthToken

internal class BackendOAuth2CodeRequest(code: String, state: String) :
    AbstractOAuth2CodeRequest(code, state) {

    private val api: IBackendApi by GidServiceLocator.inject()

    override fun createParams(): Map<String, String> {
        return mapOf(
            "code" to code,
            "code_verifier" to cipher.verifier(),
            "client_id" to config.clientId,
            "grant_type" to "authorization_code",
            "redirect_uri" to config.oauth2RedirectUri
        )
    }

    override fun executeCustomRequest(params: Map<String, String>): OpenAuthToken {
        return api.oauth2Code(params)
    }
}
