/*
 * Builds an Intent without running anything; its action is the host app's package name plus
 * .OPEN_SELECT_ANCHOR_APP.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Context
import android.content.Intent
import ru.ralveto.sdk.GidServiceLocator

internal class SelectAnchorAppIntentRequest : AbstractLogoutIntentRequest() {

    private val context: Context by GidServiceLocator.inject()

    override fun execute(): Intent {
        return Intent("${context.packageName}.OPEN_SELECT_ANCHOR_APP")
    }
}
