/*
 * Base for server-side logout. It builds params from the token, runs the subclass request, removes
 * the stored token and then tells the login handler. If the request throws, the token is left in
 * place.
 */
package ru.ralveto.sdk.businesslayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.datalayer.IGidAuthHandler
import ru.ralveto.sdk.objects.OpenAuthToken

internal abstract class AbstractLogoutRequest(
    private val accountName: String,
    private val token: OpenAuthToken
) : AbstractRequest<Boolean>() {

    private val accountStorage by lazy { GidServiceLocator.inject(IAccountStorage::class.java) }
    private val authHandler by lazy { GidServiceLocator.inject(IGidAuthHandler::class.java) }

    @Throws(IOException::class, JSONException::class)
    override fun execute(): Boolean {
        val params = createParams(token)
        // The Boolean from executeRequest is ignored, so execute returns true whenever no
        // exception occurs.
        executeRequest(params)
        // An empty account name skips token removal but still calls logout, which covers the
        // empty-named account that AbstractOAuth2CodeRequest can return.
        if (accountName.isNotEmpty()) {
            accountStorage.removeToken(accountName)
        }

        authHandler.logout()
        return true
    }

    abstract fun createParams(token: OpenAuthToken): Map<String, String>

    @Throws(IOException::class, JSONException::class)
    abstract fun executeRequest(params: Map<String, String>): Boolean
}
