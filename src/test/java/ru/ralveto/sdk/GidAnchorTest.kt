package ru.ralveto.sdk

import android.accounts.Account
import android.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.ralveto.sdk.datalayer.GidCipher
import ru.ralveto.sdk.objects.GidConfig
import stubs.anchor.AnchorProvider
import stubs.anchor.AnchorProvider.Row
import stubs.gid.GidServer
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class GidAnchorTest {
    private lateinit var server: GidServer

    @After
    fun stop() = server.close()

    @Test
    fun anchorIsFoundAndItsAuthIntentCarriesTheParameters() {
        server = startSdk()
        assertNull(await { GidSdk.findAnchor(it) }.first)
        val provider = installAnchor()
        assertNull(await { GidSdk.findAnchor(it) }.first)
        // Version 2 keeps the phone encoded
        val cipher = GidServiceLocator.inject(GidCipher::class.java)
        provider.current = Row("u1", cipher.encode(PHONE), "ru.ralveto.sdk.account", 2)

        val found = await { GidSdk.findAnchor(it) }.first!!
        assertEquals(PHONE, found.info.user.phone)
        assertEquals(43, found.parameters.state.length)
        val got = await { GidSdk.getAnchor(ANCHOR, it) }.first!!
        assertEquals(found.info, got.info)
        assertEquals("lka://anchor", got.parameters.redirectUri)
        assertNull(await { GidSdk.getAnchor("ru.not.installed", it) }.first)

        val intent = GidSdk.createAuthIntent(found)
        assertEquals("$ANCHOR.OPEN_AUTH", intent.action)
        assertEquals(ANCHOR, intent.`package`)
        assertEquals("mobile_v7", intent.getStringExtra("EXTRAS.OPEN_AUTH.CLIENT_ID"))
        assertEquals(found.parameters.state, intent.getStringExtra("EXTRAS.OPEN_AUTH.STATE"))
        assertEquals("u1", intent.getStringExtra("EXTRAS.OPEN_AUTH.USER_ID"))
        assertEquals(PHONE, intent.getStringExtra("EXTRAS.OPEN_AUTH.USER_NAME"))
        assertEquals("S256", intent.getStringExtra("EXTRAS.OPEN_AUTH.METHOD"))
        val digest = MessageDigest.getInstance("SHA-256").digest(cipher.verifier().toByteArray())
        val challenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        assertEquals(challenge, intent.getStringExtra("EXTRAS.OPEN_AUTH.CHALLENGE"))
    }

    @Test
    fun accountsCookiesAndPrimaryAppAcrossAnchors() {
        server = startSdk()
        val other = "ru.other.anchor"
        val config = GidServiceLocator.inject(GidConfig::class.java)
        // The app's own package is listed too and is skipped
        GidSdk.setDebugConfig(config.copy(anchorApps = listOf(appContext.packageName, ANCHOR, other)))
        val first = installAnchor()
        val second = Robolectric.setupContentProvider(AnchorProvider::class.java, "$other.GID_PROVIDER")
        first.accounts += listOf(Row("1", PHONE, "t1", 1), Row("2", PHONE, "t2", 1))
        second.accounts += Row("3", GidServiceLocator.inject(GidCipher::class.java).encode("+70000000000"), "t3", 2)
        assertEquals(
            listOf(Account(PHONE, "t1"), Account("+70000000000", "t3")),
            await { GidSdk.fetchAnchorAccounts(it) }.first
        )

        assertNull(await { GidSdk.fetchAnchorCookies(it) }.first)
        second.cookies = "session=2"
        assertEquals("session=2", await { GidSdk.fetchAnchorCookies(it) }.first)
        first.cookies = "session=1"
        assertEquals("session=1", await { GidSdk.fetchAnchorCookies(it) }.first)

        first.storageType = "type_db"
        assertNull(await { GidSdk.findPrimaryApp(it) }.first)
        second.storageType = "type_am"
        assertEquals(other, await { GidSdk.findPrimaryApp(it) }.first)
    }
}
