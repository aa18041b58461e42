/*
 * Exchanges an OAuth2 code for a token, then asks for user info to get the phone that names the
 * account. execute is final: subclasses only supply the params and the exchange call. An exception
 * from the exchange reaches the caller. A failed user-info call is logged and treated as no phone.
 * With a phone, the account and token are stored, the ID token is saved and login runs. Without
 * one, a token is still returned, but nothing is stored.
 */
package ru.ralveto.sdk.businesslayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidAccountPreferences
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.GidStorage
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.datalayer.IGidApi
import ru.ralveto.sdk.datalayer.IGidAuthHandler
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.objects.GidAccount
import ru.ralveto.sdk.objects.OpenAuthToken

internal abstract class AbstractOAuth2CodeRequest(
    val code: String,
    val state: String
) : AbstractRequest<GidAccount>() {

    protected val accountStorage by lazy { GidServiceLocator.inject(IAccountStorage::class.java) }
    protected val cipher by lazy { GidServiceLocator.inject(GidCipher::class.java) }
    protected val gidApi by lazy { GidServiceLocator.inject(IGidApi::class.java) }
    protected val storage by lazy { GidServiceLocator.inject(GidStorage::class.java) }

    /**
     * appId and deviceId are read from storage on first use, for subclasses to put into their
     * params.
     */
    protected val appId by lazy { storage.appId() }
    protected val deviceId by lazy { storage.deviceId() }

    private val authHandler by lazy { GidServiceLocator.inject(IGidAuthHandler::class.java) }

    @Throws(IOException::class, JSONException::class)
    final override fun execute(): GidAccount {
        val params = createParams()
        val token = executeCustomRequest(params)
        // the user phone is taken from the user info request
        val userInfo = try {
            gidApi.requestUserInfo(token)
        } catch (ex: Exception) {
            GidLogger.e("User info request failed", ex)
            null
        }
        val phone = userInfo?.phone
        // A null phone and an empty phone both go to the else branch.
        return if (!phone.isNullOrEmpty()) {
            val accountName = GidUtils.clearPhone(phone)
            accountStorage.addAccount(accountName)
            accountStorage.setToken(accountName, token)
            // Saved so that AbstractLogoutIntentRequest can later send it as id_token_hint.
            GidAccountPreferences.currentOauth2IdToken = token.idToken
            authHandler.login(accountName)
            GidAccount(accountName, token)
        } else {
            // The empty name marks an account that was never stored, and no login is reported for
            // it.
            GidAccount("", token)
        }
    }

    protected abstract fun createParams(): Map<String, String>

    @Throws(IOException::class, JSONException::class)
    protected abstract fun executeCustomRequest(params: Map<String, String>): OpenAuthToken
}
