package ru.ralveto.sdk

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.anchor.AnchorProvider

/**
 * An example of an app calling GidSdk: initialises it pointed at the stand-in GID server, signs in
 * with oauth2Code and with authCode, reads user info and the token, finds the anchor app, fetches
 * its accounts and cookies, and logs out, printing each result.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun example() {
        startSdk(useBackend = false).use { server ->
            println("GID server on ${server.url}")
            val (account, error) = signIn()
            println("oauth2Code: $account ${error ?: ""}")

            println("requestUserInfo: ${await { GidSdk.requestUserInfo(account!!.token, it) }}")
            println("token: ${await { GidSdk.token(PHONE, it) }}")

            installAnchor().apply {
                current = AnchorProvider.Row("user-1", PHONE, "ru.ralveto.sdk.account", 1)
                accounts += current!!
                cookies = "session=abc"
            }
            val anchor = await { GidSdk.findAnchor(it) }.first
            println("findAnchor: $anchor")
            val intent = GidSdk.createAuthIntent(anchor!!)
            println("createAuthIntent: ${intent.`package`} ${intent.extras}")
            // The anchor app asks the server for a code bound to the intent's challenge
            val code = server.issueCode(PHONE, intent.getStringExtra("EXTRAS.OPEN_AUTH.CHALLENGE"))
            val signedIn = await { GidSdk.authCode(PHONE, code, anchor.parameters.state, it) }
            println("authCode: $signedIn")

            println("fetchAnchorAccounts: ${await { GidSdk.fetchAnchorAccounts(it) }}")
            println("fetchAnchorCookies: ${await { GidSdk.fetchAnchorCookies(it) }}")
            println("logout: ${await { GidSdk.logout(PHONE, signedIn.first!!.token, it) }}")
        }
    }
}
