/*
 * Public entry point of the SDK: initialize builds or accepts a ClientConfig, validates it, wires
 * ServiceLocator and obtains the GidProvider that later runs requests. completeLogin and
 * fetchUserInfo wrap their arguments in request objects and hand them to execute, which refuses to
 * run until initialize has finished. Initialization happens only once; later calls are logged and
 * ignored. The URI helpers join scheme and host resources into the callback, logout and account
 * URIs that are used when the config is read from resources.
 */
package sdk

import android.content.Context
import android.content.Intent
import app.auth.PublicTokenApi
import auth.Account
import auth.ClientConfig
import businesslayer.AuthIntentBuilder
import businesslayer.BaseRequest
import businesslayer.ConfidentialTokenRequest
import businesslayer.GidProvider
import businesslayer.PublicTokenRequest
import businesslayer.SignatureRequest
import logging.GidLogger

object GidSdk {

    /**
     * Set only at the end of initialize, so a failed validation leaves the SDK uninitialized and
     * initialize can be called again.
     */
    private var initialized: Boolean = false
    /**
     * Selects the public-client path: when true, the backend base URL is validated, a custom
     * PublicTokenApi may be registered, and completeLogin uses PublicTokenRequest; otherwise it
     * uses ConfidentialTokenRequest.
     */
    private var useDefaultFlow: Boolean = true

    private lateinit var provider: GidProvider

    private fun checkNotBlank(field: String, value: String) {
        if (value.isBlank()) {
            throw IllegalStateException("Can't Initialize GidSkd - Field '$field' is blank");
        }
    }

    /**
     * Initializes the GidSdk.
     *
     * @param context Context used by the sdk
     * @param config sdk configuration
     *                if not provided, it will be read from the resources
     * @param backendApiClass Backend api interface class
     */
    public fun initialize(
        context: Context,
        config: ClientConfig? = null,
        backendApiClass: Class<out PublicTokenApi>? = null
    ) {
        if (initialized) {
            GidLogger.log("GidSdk already initialized");
            return
        }

        // Without an explicit config, every field comes from resources; the auth URL goes through
        // getAuthUrl's fallback, and the anchor apps come from a string-array resource.
        val cfg: ClientConfig = config ?: run {
            ClientConfig(
                context.getString(R.string.gid_client_id),
                context.getString(R.string.gid_secret),
                context.getString(R.string.gid_base_url),
                getAuthUrl(context),
                context.getString(R.string.gid_backend_base_url),
                context.getString(R.string.gid_scope),
                context.getString(R.string.gid_device_type),
                buildCallbackUri(context),
                buildLogoutUri(context),
                buildAccountUri(context),
                context.resources.getStringArray(R.array.gid_anchor_apps).toList(),
                context.getString(R.string.gid_client_secret)
            )
        }

        // Validation
        checkNotBlank("clientId", cfg.clientId);
        checkNotBlank("baseUrl", cfg.baseUrl);
        if (useDefaultFlow) { checkNotBlank("ba\u0441kendBaseUrl", cfg.backendBaseUrl) }
        checkNotBlank("scope", cfg.scope);

        // Provide custom PublicTokenApi class
        if (useDefaultFlow && backendApiClass != null) {
            // Registered before reset, which keeps factories; registerFactory puts this factory
            // ahead of ServiceFactory, so it wins PublicTokenApi lookups.
            ServiceLocator.registerFactory(BackendApiFactory(backendApiClass))
        }

        // start service locator
        ServiceLocator.reset(context, cfg)
        // ServiceFactory reads tokenType when it creates Storage, so tokenType is set before
        // GidProvider is resolved.
        ServiceLocator.tokenType = cfg.clientId
        provider = ServiceLocator.get(GidProvider::class.java)
        GidLogger.log("GidSdk initialized successfully");
        initialized = true
    }

    /**
     * Completes login with the authorization code and state
     *
     * @param code
     * @param state
     * @param callback callback with AccountInfo or Throwable
     */
    public fun completeLogin(code: String, state: String, callback: (Account?, Throwable?) -> Unit) {
        val request = if (useDefaultFlow) PublicTokenRequest(code, state) else ConfidentialTokenRequest(code, state)
        execute(request, callback)
    }

    /**
     * Executes a SignatureRequest
     *
     * @param callback callback with the result or Throwable
     */
    public fun fetchUserInfo(callback: (String?, Throwable?) -> Unit) {
        val request = SignatureRequest()
        execute(request, callback)
    }

    /**
     * Executes async request
     *
     * @param baseRequest
     * @param callback
     */
    fun <RESPONSE> execute(
        baseRequest: BaseRequest<out RESPONSE>,
        callback: (RESPONSE, Throwable?) -> Unit
    ) {
        // provider is assigned only by initialize, so this check turns an early call into a clear
        // IllegalStateException instead of a lateinit failure.
        if (!initialized) {
            throw IllegalStateException("GidSdk is not initialized!");
        }

        provider.execute(baseRequest, callback)
    }

    /**
     * Creates the authorization Intent
     */
    public fun createAuthIntent(): Intent {
        return AuthIntentBuilder().build()
    }

    /**
     * Enables or disables build-in logging
     */
    public fun setLogEnabled(enabled: Boolean) {
        GidLogger.setEnabled(enabled)
    }

    fun getAuthUrl(context: Context): String {
        val url = context.getString(R.string.gid_auth_url)
        // An empty gid_auth_url resource falls back to gid_base_url; for example, an empty auth
        // URL returns the base URL resource unchanged.
        return if (url.isEmpty()) {
            context.getString(R.string.gid_base_url)
        } else {
            url
        }
    }

    fun buildCallbackUri(context: Context): String {
        return "${context.getString(R.string.gid_scheme)}://${context.getString(R.string.gid_callback_host)}"
    }

    fun buildLogoutUri(context: Context): String {
        return "${context.getString(R.string.gid_scheme)}://${context.getString(R.string.gid_logout_host)}"
    }

    fun buildAccountUri(context: Context): String {
        return "${context.getString(R.string.gid_scheme)}://${context.getString(R.string.gid_accounts_host)}"
    }

}
