/*
 * Shows a web sign-in page in a WebView after restoring cookies fetched through GidSdk. The page
 * URL comes from an intent extra set by createWebActivityIntent; without it the activity just
 * closes. When the page navigates to a URL whose scheme equals the redirect scheme resource,
 * cookies for the base URL are saved and the URL is handed to an ACTION_VIEW intent instead of
 * being loaded in the WebView.
 */
package ru.ralveto.sdk.presentationlayer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.R
import ru.ralveto.sdk.datalayer.CookieController
import ru.ralveto.sdk.log.GidLogger

class WebActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        val webView = findViewById<WebView>(R.id.web_view).also {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning true stops the WebView from loading the redirect itself; any other
                    // scheme gets the default handling.
                    return if (request?.url?.scheme == getString(R.string.gid_redirect_url_scheme)) {
                        CookieController.saveCookies(getString(R.string.gid_base_url))
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = request.url
                        startActivity(intent)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
        }

        // The URL is loaded only inside this callback, after any cookies are put in place. It
        // still loads when fetching fails or returns neither cookies nor an error.
        GidSdk.fetchAnchorCookies { cookies, error ->
            if (cookies != null) {
                CookieController.loadCookies(getString(R.string.gid_base_url), cookies)
            } else if (error != null) {
                GidLogger.e(error)
            }
            loadUrlOrFinish(webView)
        }
    }

    private fun loadUrlOrFinish(webView: WebView) {
        val url = intent.getStringExtra(KEY_AUTH_URL)
        if (url != null) {
            webView.loadUrl(url)
        } else {
            finish()
        }
    }

    companion object {
        private const val KEY_AUTH_URL = "auth_url"

        fun createWebActivityIntent(context: Context, authUrl: String): Intent {
            val webViewIntent = Intent(context, WebActivity::class.java)
            webViewIntent.putExtra(KEY_AUTH_URL, authUrl)
            return webViewIntent
        }
    }
}
