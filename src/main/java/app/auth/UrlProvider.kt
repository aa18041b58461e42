/*
 * Maps each API and OAuth endpoint enum value to a path, taking it from string resources and
 * falling back to a built-in default when the resource is blank. Both when expressions list every
 * enum constant without an else, so adding a constant will not compile until it gets a branch
 * here.
 */
package app.auth

import android.content.Context
import core.R

class UrlProvider(private val context: Context) : UrlSource {
    override fun getUrl(path: ApiRequest): String =
        when (path) {
            // ifBlank also catches whitespace-only resources; e.g. a path_config of " " yields
            // "/api/v1/sdk/actions/config".
            ApiRequest.REQUEST_CONFIG -> context.getString(R.string.path_config).ifBlank { "/api/v1/sdk/actions/config" }
            // These v0.3 defaults end with a trailing slash, unlike the v1 ones.
            ApiRequest.REQUEST_CHECK_PHONE -> context.getString(R.string.path_check_phone).ifBlank { "/api/v0.3/sdk/actions/check_phone/" }
            ApiRequest.REQUEST_SEND_OTP_PASSWORD -> context.getString(R.string.path_send_otp_password).ifBlank { "/api/v0.3/sdk/actions/send_otp_password/" }
            ApiRequest.REQUEST_REGISTER -> context.getString(R.string.path_register).ifBlank { "/api/v0.3/sdk/accounts/register" }
            ApiRequest.REQUEST_SCORE -> context.getString(R.string.path_score).ifBlank { "/api/v1/sdk/users/score" }
            ApiRequest.REQUEST_USER_INFO -> context.getString(R.string.path_user_info).ifBlank { "/api/v1/userinfo" }
            ApiRequest.REQUEST_SIGN_IN -> context.getString(R.string.path_sign_in).ifBlank { "/api/v1/sdk/actions/sign-in" }
            ApiRequest.REQUEST_CAPTCHA_REFRESH -> context.getString(R.string.path_captcha_refresh).ifBlank { "/api/v1/sdk/actions/captcha-refresh" }
        }

    override fun getOAuthUrl(path: OAuthEndpoint): String =
        when (path) {
            OAuthEndpoint.REQUEST_AUTH_OTP -> context.getString(R.string.path_otp_auth).ifBlank { "/api/v1/backend/auth" }
            // Auth-code, OAuth2-code and refresh share the same default token path and differ only
            // by their resources.
            OAuthEndpoint.REQUEST_AUTH_CODE -> context.getString(R.string.path_oauth_code).ifBlank { "/api/v1/backend/oauth/token" }
            OAuthEndpoint.REQUEST_OAUTH2_CODE -> context.getString(R.string.path_oauth2_code).ifBlank { "/api/v1/backend/oauth/token" }
            OAuthEndpoint.REQUEST_REFRESH -> context.getString(R.string.path_refresh).ifBlank { "/api/v1/backend/oauth/token" }
            OAuthEndpoint.REQUEST_REVOKE -> context.getString(R.string.path_revoke).ifBlank { "/api/v1/backend/oauth/revoke" }
        }
}
