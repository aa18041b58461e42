/*
 * Requests that build the Intents which open the OAuth2 and logout pages, in a browser or in
 * the SDK's WebActivity.
 */
package ru.ralveto.sdk.businesslayer

import android.content.Context
import android.content.Intent
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.presentationlayer.WebActivity

class OAuth2BrowserIntentRequest : AbstractOAuth2IntentRequest() {
    override fun execute(): Intent = Intent(Intent.ACTION_VIEW, createUri())
}

class OAuth2WebViewIntentRequest : AbstractOAuth2IntentRequest() {
    private val context: Context by GidServiceLocator.inject()

    override fun execute(): Intent =
        WebActivity.createWebActivityIntent(context, createUri().toString())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

internal class LogoutBrowserIntentRequest : AbstractLogoutIntentRequest() {
    override fun execute(): Intent = Intent(Intent.ACTION_VIEW, createUri())
}

internal class LogoutWebViewIntentRequest : AbstractLogoutIntentRequest() {
    private val context: Context by GidServiceLocator.inject()

    override fun execute(): Intent =
        WebActivity.createWebActivityIntent(context, createUri().toString())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
