/*
 * Holds the SDK's shared constants: version tags, theme names, header and request values, Intent
 * extra keys and suffixes, and the column and MIME type names for storage, cookie and account
 * data. Only getApiVersion contains logic, choosing between the two API version strings from
 * GidSdk.useOldApi each time it is called.
 */
package ru.ralveto.sdk

/**
 * Class contains all constants for SDK
 */
@Suppress("MemberVisibilityCanBePrivate")
object GidDictionary {
    const val VERSION = 2
    const val VN = "1.0.0"
    const val OS = "android"
    const val BACKEND_API_VERSION = "1"
    const val GID_API_VERSION = "1"
    const val GID_API_VERSION_OLD = "0.3"

    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"
    const val THEME_DEFAULT = "default"

    const val SDK_OTP = "sdk_otp"
    const val MOBILELITE_SIGN_IN = "MOBILELITE_SIGN_IN"
    const val AUTHORIZATION_CODE = "authorization_code"
    const val HEADER_AUTHORIZATION = "Authorization"
    const val BN = 10


    /* Request params and their value */
    const val REQUEST_PARAM_CODE_VALUE = "code"
    const val REQUEST_PARAM_METHOD_VALUE = "S256"

    /**
     * Implemented signature version depending on the version flag of the old api
     */
    fun getApiVersion() : String {

        // The flag is read on every call, not captured once. Changing GidSdk.useOldApi at runtime
        // switches later calls between "0.3" and "1".
        if (GidSdk.useOldApi) {
            return GID_API_VERSION_OLD
        }
        else {
            return GID_API_VERSION
        }
    }

    const val EXTRAS_AUTHENTICATOR_ACCOUNT_TYPE = "EXTRAS.AUTHENTICATOR.ACCOUNT_TYPE"
    const val EXTRAS_AUTHENTICATOR_AUTH_TYPE = "EXTRAS.AUTHENTICATOR.AUTH_TYPE"
    const val EXTRAS_AUTHENTICATOR_CREATE_ACCOUNT = "EXTRAS.AUTHENTICATOR.CREATE_ACCOUNT"

    /* Open auth related extra params */
    const val EXTRAS_OPEN_AUTH_APP_ID = "EXTRAS.OPEN_AUTH.APP_ID"
    const val EXTRAS_OPEN_AUTH_CLIENT_ID = "EXTRAS.OPEN_AUTH.CLIENT_ID"
    const val EXTRAS_OPEN_AUTH_DEVICE_ID = "EXTRAS.OPEN_AUTH.DEVICE_ID"
    const val EXTRAS_OPEN_AUTH_CODE = "EXTRAS.OPEN_AUTH.CODE"
    const val EXTRAS_OPEN_AUTH_USER_ID = "EXTRAS.OPEN_AUTH.USER_ID"
    const val EXTRAS_OPEN_AUTH_USER_NAME = "EXTRAS.OPEN_AUTH.USER_NAME"
    const val EXTRAS_OPEN_AUTH_CAPTCHA_ID = "EXTRAS.OPEN_AUTH.CAPTCHA_ID"
    const val EXTRAS_OPEN_AUTH_METHOD = "EXTRAS.OPEN_AUTH.METHOD"
    const val EXTRAS_OPEN_AUTH_ERROR = "EXTRAS.OPEN_AUTH.ERROR"
    const val EXTRAS_OPEN_AUTH_CHALLENGE = "EXTRAS.OPEN_AUTH.CHALLENGE"
    const val EXTRAS_OPEN_AUTH_NONCE = "EXTRAS.OPEN_AUTH.NONCE"
    const val EXTRAS_OPEN_AUTH_STATE = "EXTRAS.OPEN_AUTH.STATE"
    const val EXTRAS_OPEN_AUTH_SCOPE = "EXTRAS.OPEN_AUTH.SCOPE"
    const val EXTRAS_OPEN_AUTH_PACKAGE_NAME = "EXTRAS.OPEN_AUTH.PACKAGE_NAME"
    const val EXTRAS_OPEN_AUTH_REDIRECT_URI = "EXTRAS.OPEN_AUTH.REDIRECT_URI"
    const val EXTRAS_OPEN_AUTH_CAPTCHA_IMAGE = "EXTRAS.OPEN_AUTH.CAPTCHA_IMAGE"
    const val EXTRAS_OPEN_AUTH_SIGN_IN_OTP_INFO = "EXTRAS.OPEN_AUTH.SIGN_IN_OTP_INFO"


    /* Intent suffixes for open auth flow */
    const val INTENT_OPEN_CAPTCHA_SUFFIX = "OPEN_CAPTCHA"
    const val INTENT_OPEN_LOGIN_SUFFIX = "OPEN_LOGIN"
    const val INTENT_OPEN_AUTH_SUFFIX = "OPEN_AUTH"
    const val INTENT_OPEN_SELECT_ANCHOR_APP_SUFFIX = "OPEN_SELECT_ANCHOR_APP"

    object Storage {
        const val STORAGE_TYPE = "storage_type"

        /**
         * COLUMNS is a val holding a shared Array, so its elements can still be overwritten by any
         * caller, and every reader would see the change.
         */
        val COLUMNS = arrayOf(STORAGE_TYPE)
    }

    object Cookie {
        const val COOKIES = "cookies"

        val COLUMNS = arrayOf(COOKIES)
    }

    const val STORAGE_TYPE_AM = "type_am"
    const val STORAGE_TYPE_DB = "type_db"

    const val ACCOUNT_TYPE = "ru.ralveto.sdk.account"

    const val AUTHORITY_SUFFIX = "GID_PROVIDER"

    object Accounts {
        const val USER_ID = "user_id"
        const val PHONE = "phone"
        const val TYPE = "type"
        /**
         * Inside Accounts, VERSION names a column and shadows the outer integer
         * GidDictionary.VERSION, so the COLUMNS entry below is the string "version", not 2.
         */
        const val VERSION = "version"

        val COLUMNS = arrayOf(USER_ID, PHONE, TYPE, VERSION)

        /**
         * These follow Android's ContentProvider MIME convention: vnd.android.cursor.dir for a set
         * of rows and vnd.android.cursor.item for a single row.
         */
        const val CONTENT_TYPE = "vnd.android.cursor.dir/gid.sdk.account"
        const val CONTENT_ITEM_TYPE = "vnd.android.cursor.item/gid.sdk.account"
    }
}
