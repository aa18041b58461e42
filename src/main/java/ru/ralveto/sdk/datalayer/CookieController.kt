/*
 * Copies the WebView cookie string for a URL into preferences, and can read that string back. It
 * can also push a semicolon-separated cookie string into the WebView cookie store for a URL.
 * Saving and loading touch different stores, so loadCookies does not read preferences itself; the
 * string must be passed in.
 */
package ru.ralveto.sdk.datalayer

import android.content.SharedPreferences
import android.webkit.CookieManager
import androidx.core.content.edit
import ru.ralveto.sdk.PrefsFactory
import ru.ralveto.sdk.log.GidLogger

/**
 * Объект для сохранения куков
 */
object CookieController {

    /**
     * Приватные SharedPreferences
     *
     * Будут созданы при первом обращении
     */
    private val preferences: SharedPreferences by lazy {
        PrefsFactory.getOrCreate(PREFERENCES_NAME)
    }

    /**
     * Сохранить куки
     *
     * @param url Урл приложения
     */
    @Suppress("UNUSED")
    fun saveCookies(url: String) {

        val cookies = CookieManager.getInstance().getCookie(url)

        preferences.edit(commit = true) { putString(KEY_COOKIES, cookies) }
    }

    /**
     * Получить сохраненные куки
     *
     * @return Сохраненные куки
     */
    fun getSavedCookies(): String? {

        return preferences.getString(KEY_COOKIES, null)
    }

    /**
     * Загрузить куки из строки в базу
     *
     * @param url     Урл приложения
     * @param cookies Куки для загрузки
     */
    fun loadCookies(url: String, cookies: String) {

        GidLogger.d("loadCookies")

        // Each segment is set on its own. For "a=1; b=2" the calls get "a=1" and " b=2", and the
        // second keeps its leading space.
        cookies.split(";").forEach {
            CookieManager.getInstance().setCookie(url, it)
        }
    }

    /**
     * Константы
     */
    private const val PREFERENCES_NAME = "GidCookiePreferences"

    /** Ключ для хранения кук */
    private const val KEY_COOKIES: String = "cookies"
}
