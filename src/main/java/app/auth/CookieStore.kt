/*
 * Both methods use the shared CookieManager instance, and the preferences file is opened only when
 * saveCookies first runs.
 */
package app.auth

import android.content.SharedPreferences
import android.webkit.CookieManager
import androidx.core.content.edit
import core.PreferencesProvider
import logging.Logger

/** Loads cookies into the WebView and saves WebView cookies to shared preferences. */
internal object CookieStore {
    private val cookiePrefsLazy: Lazy<SharedPreferences> = lazy { PreferencesProvider.get("GidCookiePreferences") }
    private val cookiePrefs: SharedPreferences by cookiePrefsLazy

    fun loadCookies(url: String, cookies: String) {
        Logger.debug("loadCookies: ${cookies.length} chars")
        // Each ';'-separated piece is set as its own cookie and keeps its leading space; e.g.
        // "a=1; b=2" sets "a=1" and " b=2".
        cookies.split(";").forEach {
            CookieManager.getInstance().setCookie(url, it)
        }
    }

    fun saveCookies(url: String) {
        val cookie = CookieManager.getInstance().getCookie(url)
        // commit=true writes synchronously; a null from getCookie removes the stored entry.
        cookiePrefs.edit(commit = true) {
            putString("cookies", cookie)
        }
    }
}
