/*
 * Exchanges an authorization code for a token as a confidential client. It sends the PKCE verifier
 * and the client secret through OAuthTokenClient, while TokenRequest.execute handles the state
 * check and account saving.
 */
package businesslayer

import app.auth.OAuthTokenClient
import auth.Token
import core.ServiceLocator
import java.io.IOException
import org.json.JSONException

class ConfidentialTokenRequest(authCode: String, state: String) : TokenRequest(authCode, state) {

    private val confidentialApi: OAuthTokenClient by lazy { ServiceLocator.get(OAuthTokenClient::class.java) }

    override fun buildTokenParams(): Map<String, String> = mapOf(
        "code" to authCode,
        "code_verifier" to pkce.verifier,
        "client_id" to config.clientId,
        "grant_type" to "authorization_code",
        "redirect_uri" to config.oauth2RedirectUri,
        "client_secret" to config.clientSecret
    )

    @Throws(IOException::class, JSONException::class)
    override fun requestToken(params: Map<String, String>): Token {
        return confidentialApi.fetchToken(params)
    }
}
