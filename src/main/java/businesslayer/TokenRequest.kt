/*
 * Completes the login after the redirect. execute checks the returned state, lets the subclass
 * build the parameters and fetch a token, then looks up user info. If a phone number is found, it
 * normalizes it, stores it with the token, saves the account name and notifies the login listener.
 */
package businesslayer

import app.auth.AccountStore
import app.auth.DeviceIdentifiers
import app.auth.GidCipherStore
import app.auth.LoginListener
import app.auth.Storage
import app.auth.UserInfoApi
import app.auth.Utils
import auth.Account
import auth.Token
import core.ServiceLocator
import java.io.IOException
import logging.Log
import org.json.JSONException

abstract class TokenRequest(
    protected val authCode: String,
    protected val state: String,
) : BaseRequest<Account>() {
    private val storage: Storage by lazy { ServiceLocator.get(Storage::class.java) }
    protected val pkce: GidCipherStore by lazy { ServiceLocator.get(GidCipherStore::class.java) }
    private val userInfoApi: UserInfoApi by lazy { ServiceLocator.get(UserInfoApi::class.java) }
    private val deviceIdentifiers: DeviceIdentifiers by lazy { ServiceLocator.get(DeviceIdentifiers::class.java) }

    private val appId by lazy { deviceIdentifiers.getOrCreateAppId() }
    private val deviceId by lazy { deviceIdentifiers.getOrCreateDeviceId() }
    private val loginListener: LoginListener by lazy { ServiceLocator.get(LoginListener::class.java) }

    abstract fun buildTokenParams(): Map<String, String>

    @Throws(IOException::class, JSONException::class)
    abstract fun requestToken(params: Map<String, String>): Token

    @Throws(IOException::class, JSONException::class)
    override fun execute(): Account {
        // A missing or mismatched state aborts before any network call.
        val expectedState = AuthorizationRequest.pendingState
        if (expectedState == null || expectedState != state) {
            throw IOException("Authorization state does not match")
        }
        // Clearing the state after it matches means each pending state can be used only once.
        AuthorizationRequest.pendingState = null

        val params = buildTokenParams()
        val token = requestToken(params)

        // A failed user-info lookup does not end the login: it is logged and treated the same as a
        // missing phone.
        val userInfo = try {
            userInfoApi.fetchUserInfo(token)
        } catch (e: Exception) {
            Log.e("User info request failed", e)
            null
        }

        val rawPhone = userInfo?.phone
        if (rawPhone.isNullOrEmpty()) {
            // Without a phone nothing is stored or announced, and the caller still gets the token
            // with an empty account name.
            return Account("", token)
        }

        val phone = Utils.normalizePhone(rawPhone)

        // The current user and the stored token both use the normalized phone as their key.
        storage.setCurrentUser(phone)
        storage.saveToken(phone, token)
        AccountStore.saveAccountName(token.idToken)

        loginListener.onLogin(phone)

        return Account(phone, token)
    }
}
