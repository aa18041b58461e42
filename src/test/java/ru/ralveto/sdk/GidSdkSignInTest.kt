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
import ru.ralveto.sdk.datalayer.GidUtils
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
        assertFalse(account.toString().contains(account.token.accessToken))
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
    fun tokenStoredBeforeTheDatabaseUpgradeIsStillRead() {
        val token = OpenAuthToken("id", "access", "bearer", "refresh", 3600, "openid", "", GidUtils.unixTimeStamp())
        // The database as version 2 of the SDK left it
        appContext.openOrCreateDatabase("${appContext.packageName}.db", 0, null).apply {
            execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, account_type TEXT NOT NULL, password TEXT)")
            execSQL("CREATE TABLE token (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER NOT NULL, token_type TEXT, token TEXT, created_at INTEGER, updated_at INTEGER)")
            execSQL("INSERT INTO account (account_name, account_type) VALUES (?, 'ru.ralveto.sdk.account')", arrayOf(PHONE))
            execSQL("INSERT INTO token (account_id, token_type, token) VALUES (1, 'type_db', ?)", arrayOf(token.toString()))
            version = 2
            close()
        }
        server = startSdk()
        assertEquals(token, await { GidSdk.token(PHONE, it) }.first)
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
