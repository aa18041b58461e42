/*
 * Revokes an OpenAuthToken on the backend. createParams() sends only the client id and the token's
 * access token, and executeRequest() returns the Boolean from api.revoke().
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.objects.OpenAuthToken

internal class BackendLogoutRequest(accountName: String, token: OpenAuthToken) :
    AbstractLogoutRequest(accountName, token) {

    private val api: IBackendApi by GidServiceLocator.inject()

    override fun createParams(token: OpenAuthToken): Map<String, String> = mapOf(
        "client_id" to config.clientId,
        "token" to token.accessToken
    )

    override fun executeRequest(params: Map<String, String>): Boolean = api.revoke(params)
}
