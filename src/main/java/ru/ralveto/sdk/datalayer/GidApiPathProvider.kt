/*
 * Maps each SDK endpoint and each backend endpoint to a relative URL path. The path comes from a
 * string resource, so an app can override it, and falls back to a built-in constant when the
 * resource is blank. Both getPath overloads are when expressions over their enums, so adding an
 * enum constant needs a new branch here.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import ru.ralveto.sdk.R

class GidApiPathProvider(
    val context: Context
) : IPathProvider {

    override fun getPath(path: GidPath): String = when (path) {
        // ifBlank treats empty and whitespace-only resources alike. If gid_api_config_path is "",
        // the result is "/api/v1/sdk/actions/config".
        GidPath.REQUEST_CONFIG -> context.getString(R.string.gid_api_config_path)
            .ifBlank { REQUEST_CONFIG_DEFAULT }

        GidPath.REQUEST_CHECK_PHONE -> context.getString(R.string.gid_api_check_phone_path)
            .ifBlank { REQUEST_CHECK_PHONE_DEFAULT }

        GidPath.REQUEST_SEND_OTP_PASSWORD -> context.getString(R.string.gid_api_send_otp_password_path)
            .ifBlank { REQUEST_SEND_OTP_PASSWORD_DEFAULT }

        GidPath.REQUEST_REGISTER -> context.getString(R.string.gid_api_register_path)
            .ifBlank { REQUEST_REGISTER_DEFAULT }

        GidPath.REQUEST_SCORE -> context.getString(R.string.gid_api_score_path)
            .ifBlank { REQUEST_SCORE_DEFAULT }

        GidPath.REQUEST_USER_INFO -> context.getString(R.string.gid_api_user_info_path)
            .ifBlank { REQUEST_USER_INFO_DEFAULT }

        GidPath.REQUEST_SIGN_IN -> context.getString(R.string.gid_api_sign_in_path)
            .ifBlank { REQUEST_SIGN_IN_DEFAULT }

        GidPath.REQUEST_CAPTCHA_REFRESH -> context.getString(R.string.gid_api_captcha_refresh_path)
            .ifBlank { REQUEST_CAPTCHA_REFRESH_DEFAULT }
    }

    /**
     * Backend paths come from their own gid_backend_* resources and defaults, independent of the
     * SDK paths above.
     */
    override fun getPath(path: BackendPath): String = when (path) {
        BackendPath.REQUEST_AUTH_OTP -> context.getString(R.string.gid_backend_auth_otp_path)
            .ifBlank { REQUEST_AUTH_OTP_DEFAULT }

        BackendPath.REQUEST_AUTH_CODE -> context.getString(R.string.gid_backend_auth_code_path)
            .ifBlank { REQUEST_AUTH_CODE_DEFAULT }

        BackendPath.REQUEST_OAUTH2_CODE -> context.getString(R.string.gid_backend_oauth2_code_path)
            .ifBlank { REQUEST_OAUTH2_CODE_DEFAULT }

        BackendPath.REQUEST_REFRESH -> context.getString(R.string.gid_backend_refresh_path)
            .ifBlank { REQUEST_REFRESH_DEFAULT }

        BackendPath.REQUEST_REVOKE -> context.getString(R.string.gid_backend_revoke_path)
            .ifBlank { REQUEST_REVOKE_DEFAULT }
    }

    companion object {

        /**
         * Some SDK defaults use this older version. For example, check_phone resolves to
         * "/api/v0.3/sdk/actions/check_phone/", keeping a trailing slash that the v1 defaults
         * lack.
         */
        private const val API_VERSION_OLD = "v0.3"
        /**
         * API_VERSION and BACKEND_API_VERSION hold the same text but are separate constants, so
         * changing one leaves the other's defaults untouched.
         */
        private const val API_VERSION = "v1"
        private const val BACKEND_API_VERSION = "v1"

        private const val REQUEST_CONFIG_DEFAULT = "/api/$API_VERSION/sdk/actions/config"
        private const val REQUEST_CHECK_PHONE_DEFAULT = "/api/$API_VERSION_OLD/sdk/actions/check_phone/"
        private const val REQUEST_SEND_OTP_PASSWORD_DEFAULT = "/api/$API_VERSION_OLD/sdk/actions/send_otp_password/"
        private const val REQUEST_REGISTER_DEFAULT = "/api/$API_VERSION_OLD/sdk/accounts/register"
        private const val REQUEST_SCORE_DEFAULT = "/api/$API_VERSION/sdk/users/score"
        private const val REQUEST_USER_INFO_DEFAULT = "/api/$API_VERSION/userinfo"
        private const val REQUEST_SIGN_IN_DEFAULT = "/api/$API_VERSION/sdk/actions/sign-in"
        private const val REQUEST_CAPTCHA_REFRESH_DEFAULT = "/api/$API_VERSION/sdk/actions/captcha-refresh"

        private const val REQUEST_AUTH_OTP_DEFAULT = "/api/$BACKEND_API_VERSION/backend/auth"
        /**
         * The auth-code, OAuth2-code and refresh defaults resolve to the same token path; only
         * their resources can make them differ.
         */
        private const val REQUEST_AUTH_CODE_DEFAULT = "/api/$BACKEND_API_VERSION/backend/oauth/token"
        private const val REQUEST_OAUTH2_CODE_DEFAULT = "/api/$BACKEND_API_VERSION/backend/oauth/token"
        private const val REQUEST_REFRESH_DEFAULT = "/api/$BACKEND_API_VERSION/backend/oauth/token"
        private const val REQUEST_REVOKE_DEFAULT = "/api/$BACKEND_API_VERSION/backend/oauth/revoke"
    }
}
