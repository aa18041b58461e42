/*
 * Builds an AnchorApp for a package name the caller chooses, rather than searching for an
 * authorized one. If extractAnchorInfo() returns null, the request ends before the cipher is
 * touched. Otherwise it refreshes the cipher and fills AuthParameters from config, with a random
 * state and nonce.
 */
package ru.ralveto.sdk.businesslayer

import ru.ralveto.sdk.GidAnchorInfoProvider
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.objects.AnchorApp
import ru.ralveto.sdk.objects.AuthParameters

internal class GetAnchorRequest(
    private val packageName: String
) : AbstractRequest<AnchorApp>() {

    private val cipher: GidCipher by GidServiceLocator.inject()

    private val anchorInfoProvider = GidAnchorInfoProvider()

    override fun execute(): AnchorApp? {
        val info = anchorInfoProvider.extractAnchorInfo(packageName) ?: return null
        cipher.encrypt()

        val parameters = AuthParameters(
            clientId = config.clientId,
            redirectUri = config.anchorRedirectUri,
            state = GidUtils.createRandomString(),
            scope = config.scope,
            nonce = GidUtils.createRandomString()
        )

        return AnchorApp(info, parameters)
    }
}
