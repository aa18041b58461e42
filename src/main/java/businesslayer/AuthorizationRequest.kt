/*
 * Builds the browser URI that starts an OAuth2 authorization-code login with PKCE. buildAuthUri
 * first stores a fresh PKCE pair and a random state in the shared pendingState, then adds the
 * client, redirect, scope, nonce, state and challenge parameters.
 */
package businesslayer

import android.content.Intent
import android.net.Uri
import app.auth.GidCipherStore
import app.auth.Utils
import core.ServiceLocator
import logging.Log

abstract class AuthorizationRequest : BaseRequest<Intent>() {
    protected val pkce: GidCipherStore by lazy { ServiceLocator.get(GidCipherStore::class.java) }
    private val authUrl = config.authUrl + "/oauth2/auth"

    protected fun buildAuthUri(): Uri {
        // This runs before pkce.challenge is read below, so the URI carries the newly stored pair
        // that token requests later read as the verifier.
        pkce.generateAndStore()
        val state = Utils.randomString(43)
        // TokenRequest.execute compares the state returned by the redirect against this value, and
        // each call overwrites it, so only the latest URI can complete a login.
        pendingState = state
        val uri = Uri.parse(authUrl)

        val uriBuilder = uri.buildUpon()
            .appendQueryParameter("client_id", config.clientId)
            .appendQueryParameter("redirect_uri", config.oauth2RedirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", config.scope)
            .appendQueryParameter("nonce", Utils.generateNonce())
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", pkce.challenge)
            .appendQueryParameter("code_challenge_method", "S256")


        return uriBuilder.build().also {
            Log.d("Open $it")
        }
    }

    companion object {
        /**
         * Volatile because the value may be written and read on different threads.
         */
        @Volatile
        internal var pendingState: String? = null
    }
}
