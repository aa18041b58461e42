/*
 * Builds the browser URI that starts an OAuth2 authorization-code login with PKCE, for subclasses
 * of AbstractRequest<Intent>. createUri() calls cipher.encrypt() before it reads
 * cipher.challenge(). It then adds the client id, redirect URI, scope, a random nonce and a state
 * from createRandomString(43) to the auth endpoint.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Intent
import android.net.Uri
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.log.GidLogger

abstract class AbstractOAuth2IntentRequest : AbstractRequest<Intent>() {

    companion object {
        private const val REQUEST_OAUTH2_AUTH = "/oauth2/auth"
    }

    private val cipher: GidCipher by GidServiceLocator.inject()

    /**
     * Built once at construction by plain concatenation, so a trailing slash on config.authUrl
     * would give a doubled slash in the path.
     */
    private val baseUrl = config.authUrl + REQUEST_OAUTH2_AUTH

    fun createUri(): Uri {
        cipher.encrypt()
        val uri = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("client_id", config.clientId)
            .appendQueryParameter("redirect_uri", config.oauth2RedirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", config.scope)
            .appendQueryParameter("nonce", GidUtils.createRandomString())
            .appendQueryParameter("state", GidUtils.createRandomString(43))
            .appendQueryParameter("code_challenge", cipher.challenge())
            .appendQueryParameter("code_challenge_method", "S256")
            .build()

        GidLogger.d("Open $uri")
        return uri
    }
}
