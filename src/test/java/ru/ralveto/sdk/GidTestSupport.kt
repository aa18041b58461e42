package ru.ralveto.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.ralveto.sdk.objects.GidConfig
import stubs.anchor.AnchorProvider
import stubs.gid.GidServer

const val PHONE = "+79991234567"
const val ANCHOR = "ru.ralveto.anchor"

val appContext: Context get() = RuntimeEnvironment.getApplication()

/** Initialises GidSdk as an app does, from its gid_* resources, pointed at a new stand-in server. */
fun startSdk(useBackend: Boolean = true): GidServer {
    GidSdk.isInitialized = false
    GidSdk.useBackend = useBackend
    GidSdk.initializeInternal(appContext)
    return pointAt(GidServer("mobile_v7", "secret", PHONE))
}

/** Points the running SDK at the server through its own debug setting. */
fun pointAt(server: GidServer): GidServer {
    val config = GidServiceLocator.inject(GidConfig::class.java)
    GidSdk.setDebugConfig(config.copy(baseUrl = server.url, authUrl = server.url, backendBaseUrl = server.url))
    return server
}

/** Runs an SDK call and waits for its callback on the main looper. */
fun <T> await(call: ((T?, Throwable?) -> Unit) -> Unit): Pair<T?, Throwable?> {
    var result: Pair<T?, Throwable?>? = null
    call { value, error -> result = value to error }
    val deadline = System.currentTimeMillis() + 10_000
    while (result == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return checkNotNull(result) { "No callback" }
}

/** Plays the browser: opens the page and returns where the server redirects. */
fun browse(uri: Uri): Uri {
    val connection = URL(uri.toString()).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    check(connection.responseCode == 302) { "No redirect: ${connection.responseCode}" }
    return Uri.parse(connection.getHeaderField("Location"))
}

/** Signs in through the OAuth2 browser flow and returns the signed-in account. */
fun signIn() = browse(GidSdk.createOAuth2BrowserIntent().data!!).let { redirect ->
    await { GidSdk.oauth2Code(redirect.getQueryParameter("code")!!, redirect.getQueryParameter("state")!!, it) }
}

/** Installs the stand-in anchor app with its provider. */
fun installAnchor(): AnchorProvider {
    val info = PackageInfo().apply {
        packageName = ANCHOR
        applicationInfo = ApplicationInfo().apply { packageName = ANCHOR }
    }
    shadowOf(appContext.packageManager).installPackage(info)
    return Robolectric.setupContentProvider(AnchorProvider::class.java, "$ANCHOR.GID_PROVIDER")
}
