package ru.ralveto.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralveto.sdk.datalayer.GidDbAccountStorage
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.exceptions.GidException
import ru.ralveto.sdk.objects.GidAccount
import ru.ralveto.sdk.objects.OpenAuthToken
import stubs.gid.GidServer

@RunWith(RobolectricTestRunner::class)
class GidSdkSignInTest {
    private lateinit var server: GidServer

    @After
    fun stop() = server.close()

    @Test
    fun oauth2CodeThroughBackendStoresTheAccount() {
        server = startSdk(useBackend = true)
        val (account, error) = signIn()
        assertNull(error)
        assertEquals(PHONE, account!!.name)
        val storage = GidServiceLocator.inject(IAccountStorage::class.java)
        assertEquals(account.token, storage.getToken(PHONE))
        assertEquals("type_db", (storage as GidDbAccountStorage).getStorageType())
    }

    @Test
    fun oauth2CodeDirectAndUserInfoAndToken() {
        server = startSdk(useBackend = false)
        val account = signIn().first!!
        val (info, _) = await { GidSdk.requestUserInfo(account.token, it) }
        assertEquals(PHONE, info!!.phone)
        assertEquals(account.token, await { GidSdk.token(PHONE, it) }.first)
    }

    @Test
    fun usedCodeIsRefusedWithTheServerError() {
        server = startSdk()
        val redirect = browse(GidSdk.createOAuth2BrowserIntent().data!!)
        val code = redirect.getQueryParameter("code")!!
        assertNull(await<GidAccount> { GidSdk.oauth2Code(code, "s", it) }.second)
        val error = await<GidAccount> { GidSdk.oauth2Code(code, "s", it) }.second as GidException
        assertEquals("invalid_grant", error.error)
        assertEquals("Unknown or used code", error.message)
        assertEquals(appContext.getString(R.string.gid_error_invalid_grant), error.localizedDescription)
    }

    @Test
    fun authCodeWithAnAnchorCodeDirectAndBackend() {
        for (backend in listOf(false, true)) {
            server = startSdk(useBackend = backend)
            installAnchor().current = stubs.anchor.AnchorProvider.Row("u1", PHONE, "ru.ralveto.sdk.account", 1)
            val anchor = await { GidSdk.findAnchor(it) }.first!!
            val intent = GidSdk.createAuthIntent(anchor)
            // The anchor app asks the server for a code bound to the intent's challenge
            val code = server.issueCode(PHONE, intent.getStringExtra("EXTRAS.OPEN_AUTH.CHALLENGE"))
            val (account, error) = await { GidSdk.authCode("8 (999) 123-45-67", code, anchor.parameters.state, it) }
            assertNull(error)
            assertEquals(PHONE, account!!.name)
            server.close()
        }
    }

    @Test
    fun logoutRevokesTheTokenDirectAndBackend() {
        for (backend in listOf(false, true)) {
            server = startSdk(useBackend = backend)
            val account = signIn().first!!
            assertEquals(true, await { GidSdk.logout(PHONE, account.token, it) }.first)
            assertNull(GidServiceLocator.inject(IAccountStorage::class.java).getToken(PHONE))
            val error = await { GidSdk.requestUserInfo(account.token, it) }.second as GidException
            assertEquals("not_authenticated", error.error)
            // A second logout of the same token is refused, and the error reaches the caller
            assertTrue(await { GidSdk.logout(PHONE, account.token, it) }.second is GidException)
            server.close()
        }
    }

    @Test
    fun expiredTokenIsRefreshed() {
        server = startSdk()
        val account = signIn().first!!
        val storage = GidServiceLocator.inject(IAccountStorage::class.java)
        storage.setToken(PHONE, account.token.copy(expiresIn = 1, createdAt = 0))
        val fresh = await { GidSdk.token(PHONE, it) }.first!!
        assertFalse(fresh.isExpired())
        assertEquals(fresh, storage.getToken(PHONE))
        assertTrue(await { GidSdk.token("+70000000000", it) }.second is IllegalStateException)
    }

    @Test
    fun callsBeforeInitializationFail() {
        server = GidServer("mobile_v7", "secret", PHONE)
        GidSdk.isInitialized = false
        val error = runCatching { GidSdk.token(PHONE) { _: OpenAuthToken, _ -> } }.exceptionOrNull()
        assertEquals("GidSdk is not initialized!", error!!.message)
    }
}
