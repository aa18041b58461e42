/*
 * Default IGidAuthHandler that only writes a debug log line on login and logout, ignoring the
 * username.
 */
package ru.ralveto.sdk.datalayer

import ru.ralveto.sdk.log.GidLogger

/**
 * Дефолтный обработчик событий авторизации
 *
 * Записывает события в лог
 */
class GidAuthHandler : IGidAuthHandler {

    override fun login(username: String) {
        GidLogger.d("Login success")
    }

    override fun logout() {
        GidLogger.d("Logout success")
    }
}
