/*
 * Looks for an installed anchor app that is already authorized for this app's package. When one is
 * found, it pairs the app with fresh auth parameters for CreateAnchorIntentRequest. It returns
 * null when no anchor is found, and then cipher.encrypt() is never called.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Context
import ru.ralveto.sdk.GidAnchorInfoProvider
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.GidUtils
import ru.ralveto.sdk.objects.AnchorApp
import ru.ralveto.sdk.objects.AuthParameters

internal class FindAnchorRequest : AbstractRequest<AnchorApp>() {

    private val context: Context by GidServiceLocator.inject()
    private val cipher: GidCipher by GidServiceLocator.inject()

    private val anchorInfoProvider = GidAnchorInfoProvider()

    override fun execute(): AnchorApp? {
        val info = anchorInfoProvider.findAuthorizedAnchorApp(this.context.packageName) ?: return null
        cipher.encrypt()

        val parameters = AuthParameters(
            clientId = config.clientId,
            redirectUri = config.anchorRedirectUri,
            state = GidUtils.createRandomString(43),
            scope = config.scope,
            nonce = GidUtils.createRandomString()
        )

        return AnchorApp(info, parameters)
    }
}
