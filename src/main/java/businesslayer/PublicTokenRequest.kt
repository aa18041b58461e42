/*
 * Exchanges the authorization code as a public client through PublicTokenApi. It sends the same
 * code, verifier, client id, grant type and redirect URI as the confidential variant, but no
 * client secret.
 */
package businesslayer

import app.auth.PublicTokenApi
import auth.Token
import core.ServiceLocator
import java.io.IOException
import org.json.JSONException

class PublicTokenRequest(
    authCode: String,
    state: String,
) : TokenRequest(
    authCode,
    state
) {
    private val publicApi: PublicTokenApi by lazy { ServiceLocator.get(PublicTokenApi::class.java) }
    override fun buildTokenParams(): Map<String, String> = mapOf(
        "code" to authCode,
        "code_verifier" to pkce.verifier,
        "client_id" to config.clientId,
        "grant_type" to "authorization_code",
        "redirect_uri" to config.oauth2RedirectUri,
    )

    /**
     * The declared exceptions pass out through TokenRequest.execute to GidProvider's error
     * callback.
     */
    @Throws(IOException::class, JSONException::class)
    override fun requestToken(params: Map<String, String>): Token {
        return publicApi.exchangeCode(params)
    }
}
