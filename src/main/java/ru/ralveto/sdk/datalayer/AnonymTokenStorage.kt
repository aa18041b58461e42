/*
 * Persists one anonymous token and its expiry time in a dedicated preferences file. Writes store
 * both values synchronously, and a read rebuilds an AnonymToken only when both values are present.
 * Clearing wipes the whole file, which holds nothing but these two keys.
 */
package ru.ralveto.sdk.datalayer

import android.content.SharedPreferences
import androidx.core.content.edit
import ru.ralveto.sdk.PrefsFactory
import ru.ralveto.sdk.objects.AnonymToken

/**
 * Класс для хранения токена
 */
internal class AnonymTokenStorage {

    /**
     * Приватные SharedPreferences
     *
     * Будут созданы при первом обращении
     */
    private val preferences: SharedPreferences by lazy {
        PrefsFactory.getOrCreate(PREFERENCES_NAME)
    }

    /**
     * Записать токен
     *
     * @param token Токен
     */
    fun put(token: AnonymToken) {

        // commit = true writes synchronously, so both values are stored by the time put returns.
        preferences.edit(commit = true) {
            putString(KEY_TOKEN, token.token)
            putLong(KEY_EXPIRED_AT, token.expiredAt)
        }
    }

    /**
     * Получить токен
     *
     * Если токен отсутствует, то вернется `null`
     *
     * @return Токен
     */
    fun get(): AnonymToken? {

        val token = preferences.getString(KEY_TOKEN, null)
            ?: return null

        // A stored expiry of 0 counts as missing, so a token saved with expiredAt = 0 reads back
        // as null.
        val expiredAt = preferences.getLong(KEY_EXPIRED_AT, 0)
            .takeIf { it != 0L }
            ?: return null

        return AnonymToken(
            token = token,
            expiredAt = expiredAt
        )
    }

    /**
     * Удалить токен
     */
    fun clear() {
        preferences.edit(commit = true) { clear() }
    }

    /**
     * Константы
     */
    companion object {

        /** Имя SharedPreferences */
        private const val PREFERENCES_NAME: String = "AnonymTokenStorage"

        /** Ключ для хранения токена */
        private const val KEY_TOKEN: String = "ANONYM_TOKEN_STORAGE.TOKEN"

        /** Ключ для хранения даты истечения токена */
        private const val KEY_EXPIRED_AT: String = "ANONYM_TOKEN_STORAGE.EXPIRED_AT"
    }
}
