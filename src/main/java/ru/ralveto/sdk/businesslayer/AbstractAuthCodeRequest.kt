/*
 * Base for requests that trade a phone, code and state for a token and then sign that phone's
 * account in. In execute, the subclass builds the params and makes the network call. The token is
 * then stored under the normalized phone, and the login handler is told.
 */
package ru.ralveto.sdk.businesslayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidStorage
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.datalayer.IGidAuthHandler
import ru.ralveto.sdk.objects.GidAccount
import ru.ralveto.sdk.objects.OpenAuthToken

internal abstract class AbstractAuthCodeRequest(
    val phone: String,
    val code: String,
    val state: String
) : AbstractRequest<GidAccount>() {

    private val accountStorage by lazy { GidServiceLocator.inject(IAccountStorage::class.java) }
    protected val storage by lazy { GidServiceLocator.inject(GidStorage::class.java) }

    private val authHandler by lazy { GidServiceLocator.inject(IGidAuthHandler::class.java) }

    @Throws(IOException::class, JSONException::class)
    override fun execute(): GidAccount {
        // The phone is normalized once, so storage, the login handler and the returned account all
        // use the same key.
        val clearPhone = GidUtils.clearPhone(phone)
        val params = createParams()
        val token = executeRequest(params)
        // The account is added before its token is set, and login runs only after both are stored.
        // If executeRequest throws, nothing is stored.
        accountStorage.addAccount(clearPhone)
        accountStorage.setToken(clearPhone, token)
        authHandler.login(clearPhone)
        return GidAccount(clearPhone, token)
    }

    abstract fun createParams(): Map<String, String>

    @Throws(IOException::class, JSONException::class)
    abstract fun executeRequest(params: Map<String, String>): OpenAuthToken
}
