/*
 * Base for logout requests that produce an Intent. It builds the logout URL from the auth URL, the
 * stored OAuth2 ID token hint and the configured redirect.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Intent
import android.net.Uri
import ru.ralveto.sdk.datalayer.GidAccountPreferences

internal abstract class AbstractLogoutIntentRequest : AbstractRequest<Intent>() {

    /**
     * Computed once, when the object is built, from config.authUrl.
     */
    private val baseUrl = config.authUrl + REQUEST_LOGOUT

    /**
     * When no ID token is stored, id_token_hint is sent as an empty value rather than left out.
     */
    fun createUri(): Uri = Uri.parse(baseUrl)
        .buildUpon()
        .appendQueryParameter(PARAM_ID_TOKEN_HINT, GidAccountPreferences.currentOauth2IdToken ?: "")
        .appendQueryParameter(PARAM_POST_LOGOUT_REDIRECT_URI, config.logoutRedirectUri)
        .build()

    companion object {
        private const val REQUEST_LOGOUT = "/oauth2/sessions/logout"

        private const val PARAM_ID_TOKEN_HINT = "id_token_hint"
        private const val PARAM_POST_LOGOUT_REDIRECT_URI = "post_logout_redirect_uri"
    }
}
