/*
 * Builds the explicit Intent that asks an installed anchor app to authorize this client. It
 * refreshes the cipher, then packs these extras: the app and device ids from storage, the
 * AnchorApp's AuthParameters, the anchor's user, and the cipher's challenge and method.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Intent
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.datalayer.GidStorage
import ru.ralveto.sdk.objects.AnchorApp

internal class CreateAnchorIntentRequest(
    private val anchor: AnchorApp
) : AbstractRequest<Intent>() {

    private val storage: GidStorage by GidServiceLocator.inject()
    private val cipher: GidCipher by GidServiceLocator.inject()

    override fun execute(): Intent {
        // Must run before challenge() and method() are read below, even when FindAnchorRequest or
        // GetAnchorRequest already called encrypt() while building the AnchorApp.
        cipher.encrypt()

        val info = anchor.info
        val parameters = anchor.parameters

        // The action is the anchor package name followed by .OPEN_AUTH, and setPackage() limits
        // delivery to that same package.
        return Intent("${info.packageName}.OPEN_AUTH").apply {
            setPackage(info.packageName)
            putExtra("EXTRAS.OPEN_AUTH.APP_ID", storage.appId())
            putExtra("EXTRAS.OPEN_AUTH.DEVICE_ID", storage.deviceId())
            putExtra("EXTRAS.OPEN_AUTH.CLIENT_ID", parameters.clientId)
            putExtra("EXTRAS.OPEN_AUTH.REDIRECT_URI", parameters.redirectUri)
            putExtra("EXTRAS.OPEN_AUTH.STATE", parameters.state)
            putExtra("EXTRAS.OPEN_AUTH.SCOPE", parameters.scope)
            putExtra("EXTRAS.OPEN_AUTH.NONCE", parameters.nonce)
            putExtra("EXTRAS.OPEN_AUTH.USER_ID", info.user.id)
            putExtra("EXTRAS.OPEN_AUTH.USER_NAME", info.user.name)
            putExtra("EXTRAS.OPEN_AUTH.CHALLENGE", cipher.challenge())
            putExtra("EXTRAS.OPEN_AUTH.METHOD", cipher.method())
        }
    }
}
