/*
 * Keeps account-related flags and the current OAuth2 ID token in one preferences file, with each
 * property or method reading and writing its own key. Every read returns false or null until a
 * value has been written.
 */
package ru.ralveto.sdk.datalayer

import android.content.SharedPreferences
import androidx.core.content.edit
import ru.ralveto.sdk.PrefsFactory

/**
 * Объект для хранения информации об аккаунте пользователя
 */
object GidAccountPreferences {

    /**
     * Приватные SharedPreferences
     *
     * Будут созданы при первом обращении
     */
    private val preferences: SharedPreferences by lazy {
        // Created once on first access through PrefsFactory; every property and method below
        // shares this instance.
        PrefsFactory.getOrCreate(PREFERENCES_NAME)
    }

    /**
     * Существуют ли данные о текущем пользователе в БД
     */
    var dbStorageUsed: Boolean
        get() = preferences.getBoolean(KEY_DB_STORAGE_USED_BEFORE, false)
        set(value) = preferences.edit {
            // edit without commit applies the change asynchronously, so the setter returns before
            // the value reaches disk, though reads in this process see it at once.
            putBoolean(KEY_DB_STORAGE_USED_BEFORE, value)
        }

    /**
     * Разрешение на доступ к аккаунтам устройства
     */
    var accountsPermissionGranted: Boolean
        get() = preferences.getBoolean(KEY_ACCOUNTS_PERMISSION_GRANTED, false)
        set(value) = preferences.edit {
            putBoolean(KEY_ACCOUNTS_PERMISSION_GRANTED, value)
        }

    /**
     * Разрешение на доступ к аккаунтам устройства было запрошено, но не предоставлено
     */
    var accountsPermissionRejected: Boolean
        get() = preferences.getBoolean(KEY_ACCOUNTS_PERMISSION_REJECTED, false)
        set(value) = preferences.edit {
            // Together with the granted flag, this feeds isAccountsPermissionRequested, which is
            // true once either is set. With both at their false default, the permission counts as
            // never requested.
            putBoolean(KEY_ACCOUNTS_PERMISSION_REJECTED, value)
        }

    /**
     * Разрешение на доступ к аккаунтам устройства запрашивалось ранее
     */
    val isAccountsPermissionRequested: Boolean
        get() = accountsPermissionGranted || accountsPermissionRejected

    /**
     * Сохранить ID-токен текущего OAuth2 аккаунта
     *
     * @param idToken ID-токен
     */
    var currentOauth2IdToken: String?
        set(idToken) {
        // Stored under KEY_CURRENT_OAUTH2_ID_TOKEN, so the getter returns the last
        // value written here, or null if none was.
        preferences.edit {
            putString(KEY_CURRENT_OAUTH2_ID_TOKEN, idToken)
        }
    }

    /**
     * Получить ID-токен текущего OAuth2 аккаунта
     *
     * @return ID-токен
     */
        get() {
        return preferences.getString(KEY_CURRENT_OAUTH2_ID_TOKEN, null)
    }

    /**
     * Константы
     */
    private const val PREFERENCES_NAME = "GidAccountPreferences"

    /** Ключ для хранения информации использовался ли ранее DbStorage */
    private const val KEY_DB_STORAGE_USED_BEFORE = "db_storage_used_before"

    /** Ключ для хранения информации о разрешении на получение аккаунтов устройства */
    private const val KEY_ACCOUNTS_PERMISSION_GRANTED = "accounts_permission_granted"

    /** Ключ для хранения информации об отклоненном запросе на разрешение использовать аккаунты устройства */
    private const val KEY_ACCOUNTS_PERMISSION_REJECTED = "accounts_permission_rejected"

    /** Ключ для хранения ID-токена текущего OAuth2 аккаунта */
    private const val KEY_CURRENT_OAUTH2_ID_TOKEN = "current_oauth2_account_name"
}
