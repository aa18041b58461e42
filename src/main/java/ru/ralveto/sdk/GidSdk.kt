/*
 * Provides the SDK's public entry point: a singleton that must be initialized once with a Context,
 * then turns each public call into a request object and passes it to a provider taken from the
 * service locator. Initialization takes a given config or builds one from string resources, checks
 * its required fields, optionally registers a backend API factory, seeds the locator and stores
 * the client id as the token type. The useBackend flag chooses between backend and direct variants
 * of logout, OAuth2 code exchange and auth code requests. Intent builders run their requests at
 * once and return the Intent to the caller.
 */
package ru.ralveto.sdk

import android.accounts.Account
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import ru.ralveto.sdk.businesslayer.AbstractRequest
import ru.ralveto.sdk.businesslayer.BackendAuthCodeRequest
import ru.ralveto.sdk.businesslayer.BackendLogoutRequest
import ru.ralveto.sdk.businesslayer.BackendOAuth2CodeRequest
import ru.ralveto.sdk.businesslayer.CreateAnchorIntentRequest
import ru.ralveto.sdk.businesslayer.FetchAnchorAccountsRequest
import ru.ralveto.sdk.businesslayer.FetchAnchorCookiesRequest
import ru.ralveto.sdk.businesslayer.FindAnchorRequest
import ru.ralveto.sdk.businesslayer.FindPrimaryAnchorApp
import ru.ralveto.sdk.businesslayer.GetAnchorRequest
import ru.ralveto.sdk.businesslayer.GetTokenForUserRequest
import ru.ralveto.sdk.businesslayer.GidAuthCodeRequest
import ru.ralveto.sdk.businesslayer.GidLogoutRequest
import ru.ralveto.sdk.businesslayer.GidOAuth2CodeRequest
import ru.ralveto.sdk.businesslayer.GidProvider
import ru.ralveto.sdk.businesslayer.LogoutBrowserIntentRequest
import ru.ralveto.sdk.businesslayer.LogoutWebViewIntentRequest
import ru.ralveto.sdk.businesslayer.OAuth2BrowserIntentRequest
import ru.ralveto.sdk.businesslayer.OAuth2WebViewIntentRequest
import ru.ralveto.sdk.businesslayer.SelectAnchorAppIntentRequest
import ru.ralveto.sdk.businesslayer.UserInfoRequest
import ru.ralveto.sdk.datalayer.GidPermissionManager
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.log.ILogger
import ru.ralveto.sdk.objects.AnchorApp
import ru.ralveto.sdk.objects.EnvironmentType
import ru.ralveto.sdk.objects.GidAccount
import ru.ralveto.sdk.objects.GidConfig
import ru.ralveto.sdk.objects.OpenAuthToken
import ru.ralveto.sdk.objects.UserInfo

object GidSdk {

    /**
     * Assigned only at the end of a successful initializeInternal; execute checks isInitialized
     * first, so the uninitialized lateinit is never read through it.
     */
    private lateinit var provider: GidProvider

    var useOldApi = false

    /**
     * Read during initialization, where it decides whether the backend base URL is required and
     * the backend factory is registered, and again on every logout, oauth2Code and authCode call.
     * Changing it after initialization switches the request variant but does not register a
     * factory.
     */
    var useBackend = true

    /**
     * Set true only after the locator is seeded and the provider is injected, so if a field check
     * throws, it stays false and initialization can be attempted again.
     */
    var isInitialized = false

    fun initializeInternal(
        context: Context,
        gidConfig: GidConfig? = null,
        backendApiClass: Class<out IBackendApi>? = null
    ) {
        // A second call returns here, so a different config or backendApiClass passed later has no
        // effect.
        if (isInitialized) {
            GidLogger.d("GidSdk already initialized")
            return
        }
        // When no config is passed, each value comes from app resources, and the auth URL and the
        // three redirect URLs are built by the private helpers below.
        val config = gidConfig ?: GidConfig(
            clientId = context.getString(R.string.gid_client_id),
            secret = context.getString(R.string.gid_secret),
            baseUrl = context.getString(R.string.gid_base_url),
            authUrl = getAuthUrl(context),
            backendBaseUrl = context.getString(R.string.gid_backend_base_url),
            scope = context.getString(R.string.gid_scope),
            deviceType = context.getString(R.string.gid_device_type),
            anchorRedirectUri = createAnchorRedirectUrl(context),
            oauth2RedirectUri = createOAuth2RedirectUrl(context),
            logoutRedirectUri = createLogoutRedirectUrl(context),
            anchorApps = context.resources.getStringArray(R.array.gid_anchor_apps).toList(),
            clientSecret = context.getString(R.string.gid_client_secret),
        )

        "clientId" check config.clientId
        "baseUrl" check config.baseUrl
        // Each check throws IllegalStateException naming the field when its value is empty or
        // whitespace only. The backend base URL is required only in backend mode.
        if (useBackend) {
            "ba\u0441kendBaseUrl" check config.backendBaseUrl
        }
        "scope" check config.scope

        // The factory is registered only when backend mode is on and a class is given. Because
        // addFactory pushes to the front of the list, it is asked before the default factory.
        if (useBackend && backendApiClass != null) {
            GidServiceLocator.addFactory(BackendApiFactory(backendApiClass))
        }
        // This clears every implementation registered earlier, so values set through
        // setDebugConfig or setEnvironmentType before this point are lost.
        GidServiceLocator.initialize(context, config)

        // The token type is set before the provider is injected, so it is already available while
        // the provider is being created.
        GidServiceLocator.tokenType = config.clientId
        // The first inject builds the provider through the factories and caches it in the locator
        // for later calls.
        provider = GidServiceLocator.inject(GidProvider::class.java)
        GidLogger.d("GidSdk initialized successfully")
        isInitialized = true
    }

    /**
     * Replaces the stored config only when called after initialization, because initialization
     * clears the registry and stores its own config.
     */
    fun setDebugConfig(debugConfig: GidConfig) {
        GidServiceLocator.addImplementation(GidConfig::class.java, debugConfig)
    }

    /**
     * Persists only when called after initialization, for the same reason as setDebugConfig.
     */
    fun setEnvironmentType(environmentType: EnvironmentType) {
        GidServiceLocator.addImplementation(EnvironmentType::class.java, environmentType)
    }

    fun addLogger(logger: ILogger, tag: String = "GID_SDK") {
        GidLogger.addLogger(logger, tag)
    }

    fun setLoggerEnabled(value: Boolean) {
        GidLogger.debug = value
    }

    /**
     * The early return makes sure only one variant runs. Backend mode sends BackendLogoutRequest;
     * otherwise GidLogoutRequest is sent.
     */
    fun logout(
        accountName: String,
        token: OpenAuthToken,
        callback: (Boolean, Throwable?) -> Unit,
    ) {
        if (useBackend) {
            execute(BackendLogoutRequest(accountName, token), callback)
            return
        }
        execute(GidLogoutRequest(accountName, token), callback)
    }

    fun findAnchor(
        callback: (AnchorApp?, Throwable?) -> Unit,
    ) {
        execute(FindAnchorRequest(), callback)
    }

    fun getAnchor(
        packageName: String,
        callback: (AnchorApp?, Throwable?) -> Unit,
    ) {
        execute(GetAnchorRequest(packageName), callback)
    }

    fun fetchAnchorAccounts(
        callback: (List<Account>, Throwable?) -> Unit,
    ) {
        execute(FetchAnchorAccountsRequest(), callback)
    }

    fun fetchAnchorCookies(
        callback: (String?, Throwable?) -> Unit,
    ) {
        execute(FetchAnchorCookiesRequest(), callback)
    }

    fun findPrimaryApp(callback: (String?, Throwable?) -> Unit) {
        execute(FindPrimaryAnchorApp(), callback)
    }

    /**
     * These builders call the request's execute directly rather than the execute below, so the
     * isInitialized check is not applied to them.
     */
    fun createAuthIntent(anchor: AnchorApp): Intent =
        CreateAnchorIntentRequest(anchor).execute()

    fun createOAuth2BrowserIntent(): Intent = OAuth2BrowserIntentRequest().execute()

    fun createOAuth2WebViewIntent(): Intent = OAuth2WebViewIntentRequest().execute()

    fun createLogoutBrowserIntent(): Intent = LogoutBrowserIntentRequest().execute()

    fun createLogoutWebViewIntent(): Intent = LogoutWebViewIntentRequest().execute()

    fun createSelectAnchorIntent(): Intent = SelectAnchorAppIntentRequest().execute()

    /**
     * In backend mode the code and state go to BackendOAuth2CodeRequest; otherwise they go to
     * GidOAuth2CodeRequest.
     */
    fun oauth2Code(
        code: String,
        state: String,
        callback: (GidAccount?, Throwable?) -> Unit,
    ) {
        if (useBackend) {
            execute(BackendOAuth2CodeRequest(code, state), callback)
            return
        }
        execute(GidOAuth2CodeRequest(code, state), callback)
    }

    fun requestUserInfo(
        token: OpenAuthToken,
        callback: (UserInfo, Throwable?) -> Unit,
    ) {
        execute(UserInfoRequest(token), callback)
    }

    /**
     * Uses the same backend-or-direct choice as oauth2Code, passing the phone, code and state to
     * the selected request.
     */
    fun authCode(
        phone: String,
        code: String,
        state: String,
        callback: (GidAccount?, Throwable?) -> Unit
    ) {
        if (useBackend) {
            execute(BackendAuthCodeRequest(phone, code, state), callback)
            return
        }
        execute(GidAuthCodeRequest(phone, code, state), callback)
    }

    fun token(accountName: String, callback: (OpenAuthToken, Throwable?) -> Unit) {
        execute(GetTokenForUserRequest(accountName), callback)
    }

    fun getPermissionManager(activity: AppCompatActivity): GidPermissionManager =
        GidPermissionManager(activity)

    /**
     * Throws IllegalStateException with "GidSdk is not initialized!" before the provider is
     * touched, which guards the lateinit provider. The provider then delivers the response or
     * error to the callback.
     */
    fun <RESPONSE> execute(
        request: AbstractRequest<out RESPONSE>,
        callback: (RESPONSE, Throwable?) -> Unit,
    ) {
        check(isInitialized) { "GidSdk is not initialized!" }
        @Suppress("UNCHECKED_CAST")
        provider.execute(request) { response, error -> callback(response as RESPONSE, error) }
    }

    // region Private

    private fun getAuthUrl(context: Context): String {
        val authUrl = context.getString(R.string.gid_auth_url)
        // An empty gid_auth_url resource falls back to gid_base_url. For example, an empty auth
        // URL with a base URL value B yields B.
        return if (authUrl.isEmpty()) context.getString(R.string.gid_base_url) else authUrl
    }

    private fun createAnchorRedirectUrl(context: Context): String =
        context.getString(R.string.gid_redirect_url_scheme) + "://" +
            context.getString(R.string.gid_redirect_url_anchor_host)

    private fun createOAuth2RedirectUrl(context: Context): String =
        context.getString(R.string.gid_redirect_url_scheme) + "://" +
            context.getString(R.string.gid_redirect_url_oauth2_host)

    private fun createLogoutRedirectUrl(context: Context): String =
        context.getString(R.string.gid_redirect_url_scheme) + "://" +
            context.getString(R.string.gid_redirect_url_logout_host)

    // Receiver is the field name, the argument is its value
    private infix fun String.check(field: String) {
        // The value counts as blank when it is empty or only whitespace. In that case check throws
        // IllegalStateException with the receiver as the field name.
        check(field.isNotBlank()) { "Can't Initialize GidSkd - Field '$this' is blank" }
    }

    // endregion
}
