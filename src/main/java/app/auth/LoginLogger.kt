/*
 * Handles login success by logging a debug line without the username.
 */
package app.auth

import logging.Logger

class LoginLogger : LoginListener {
    override fun onLoginSuccess(username: String) {
        Logger.debug("Login success")
    }
}
