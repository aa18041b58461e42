/*
 * Requests that read what the installed anchor apps share: their accounts, their cookies and
 * which one keeps the accounts in the system account manager. This app's own package is skipped.
 */
package ru.ralveto.sdk.businesslayer

import android.accounts.Account
import android.content.Context
import ru.ralveto.sdk.GidAnchorInfoProvider
import ru.ralveto.sdk.GidServiceLocator

internal class FetchAnchorAccountsRequest : AbstractRequest<List<Account>>() {
    private val context: Context by GidServiceLocator.inject()

    override fun execute(): List<Account> =
        GidAnchorInfoProvider().fetchAnchorAccounts(context.packageName)
}

internal class FetchAnchorCookiesRequest : AbstractRequest<String>() {
    private val context: Context by GidServiceLocator.inject()

    override fun execute(): String? = GidAnchorInfoProvider().getAnchorCookies(context.packageName)
}

internal class FindPrimaryAnchorApp : AbstractRequest<String>() {
    private val context: Context by GidServiceLocator.inject()

    override fun execute(): String? = GidAnchorInfoProvider().findPrimaryAnchor(context.packageName)
}
