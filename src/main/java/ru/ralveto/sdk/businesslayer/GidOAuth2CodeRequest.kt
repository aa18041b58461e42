/*
 * Exchanges an authorization code for an OAuth token: createParams builds the authorization_code
 * grant form from the code, the cipher's verifier and the configured client id, secret and
 * redirect URI, and executeCustomRequest sends it through GidAuthApi.oauth2Code.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidAuthApi
import ru.ralveto.sdk.objects.OpenAuthToken

internal class GidOAuth2CodeRequest(code: String, state: String) : AbstractOAuth2CodeRequest(code, state) {

    private val api: GidAuthApi by GidServiceLocator.inject()

    override fun createParams(): Map<String, String> {
        // Under PKCE, the server checks code_verifier against this authorization code.
        return mapOf(
            "code" to code,
            "code_verifier" to cipher.verifier(),
            "client_id" to config.clientId,
            "grant_type" to "authorization_code",
            "redirect_uri" to config.oauth2RedirectUri,
            "client_secret" to config.clientSecret
        )
    }

    override fun executeCustomRequest(params: Map<String, String>): OpenAuthToken {
        return api.oauth2Code(params)
    }
}
