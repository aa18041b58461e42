/*
 * Requests about a signed-in account: the profile behind a token, and the stored token of an
 * account, renewed with its refresh token once it has expired.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidAuthApi
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.datalayer.IGidApi
import ru.ralveto.sdk.objects.OpenAuthToken
import ru.ralveto.sdk.objects.UserInfo

internal class UserInfoRequest(private val token: OpenAuthToken) : AbstractRequest<UserInfo>() {
    private val api: IGidApi by GidServiceLocator.inject()

    override fun execute(): UserInfo = api.requestUserInfo(token)
}

internal class GetTokenForUserRequest(private val accountName: String) : AbstractRequest<OpenAuthToken>() {
    private val accountStorage: IAccountStorage by GidServiceLocator.inject()

    override fun execute(): OpenAuthToken {
        val token = checkNotNull(accountStorage.getToken(accountName)) { "No token for account $accountName" }
        if (!token.isExpired() || token.refreshToken.isEmpty()) {
            return token
        }
        val params = mapOf(
            "grant_type" to "refresh_token",
            "refresh_token" to token.refreshToken,
            "client_id" to config.clientId
        )
        // The same backend-or-direct choice as the sign-in that gave the token
        val refreshed = if (GidSdk.useBackend) {
            GidServiceLocator.inject(IBackendApi::class.java).refresh(params)
        } else {
            GidServiceLocator.inject(GidAuthApi::class.java).refresh(params + ("client_secret" to config.clientSecret))
        }
        accountStorage.setToken(accountName, refreshed)
        return refreshed
    }
}
