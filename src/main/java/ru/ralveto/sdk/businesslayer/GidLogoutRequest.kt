/*
 * Revokes an OAuth token: createParams packs the token's access token with the configured client
 * id and secret, and executeRequest sends that map through the injected GidAuthApi's revoke call
 * and returns its Boolean result.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidAuthApi
import ru.ralveto.sdk.objects.OpenAuthToken

internal class GidLogoutRequest(accountName: String, token: OpenAuthToken) :
    AbstractLogoutRequest(accountName, token) {

    private val api: GidAuthApi by GidServiceLocator.inject()

    override fun createParams(token: OpenAuthToken): Map<String, String> {
        return mapOf(
            "client_id" to config.clientId,
            "token" to token.accessToken,
            "client_secret" to config.clientSecret
        )
    }

    override fun executeRequest(params: Map<String, String>): Boolean {
        return api.revoke(params)
    }
}
