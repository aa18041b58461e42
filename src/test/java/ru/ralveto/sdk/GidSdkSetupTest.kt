package ru.ralveto.sdk

import android.content.Intent
import android.webkit.CookieManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralveto.sdk.datalayer.AnonymTokenStorage
import ru.ralveto.sdk.datalayer.CookieController
import ru.ralveto.sdk.log.FileLogger
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.log.ILogger
import ru.ralveto.sdk.objects.AnonymToken
import ru.ralveto.sdk.objects.EnvironmentType
import ru.ralveto.sdk.objects.GidConfig
import ru.ralveto.sdk.presentationlayer.WebActivity
import stubs.gid.GidServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GidSdkSetupTest {
    private var server: GidServer? = null

    @After
    fun stop() {
        server?.close()
        GidLogger.debug = false
    }

    @Test
    fun initialisesFromResourcesOrConfigAndNamesABlankField() {
        server = startSdk()
        val config = GidServiceLocator.inject(GidConfig::class.java)
        assertEquals("lka://login", config.oauth2RedirectUri)
        assertEquals("lka://logout", config.logoutRedirectUri)
        assertEquals(listOf(ANCHOR), config.anchorApps)

        GidSdk.isInitialized = false
        val blank = GidConfig(clientId = " ", baseUrl = "http://localhost", backendBaseUrl = "", scope = "openid")
        val error = runCatching { GidSdk.initializeInternal(appContext, blank) }.exceptionOrNull()
        assertEquals("Can't Initialize GidSkd - Field 'clientId' is blank", error!!.message)
        assertFalse(GidSdk.isInitialized)
        // Without the backend its base URL may stay blank
        GidSdk.useBackend = false
        GidSdk.initializeInternal(appContext, blank.copy(clientId = "app"))
        assertTrue(GidSdk.isInitialized)
        assertEquals("app", GidServiceLocator.tokenType)
    }

    @Test
    fun debugConfigAndEnvironmentChooseTheServers() {
        server = startSdk()
        assertEquals(server!!.url + "/oauth2/auth", GidSdk.createOAuth2BrowserIntent().data.toString().substringBefore('?'))
        GidSdk.setEnvironmentType(EnvironmentType("test"))
        assertEquals("test", GidServiceLocator.inject(EnvironmentType::class.java).environmentType)
    }

    @Test
    fun loggersGetEachEntryAndTheFileLoggerWritesIt() {
        val seen = mutableListOf<String>()
        GidSdk.addLogger(object : ILogger {
            override fun d(tag: String, message: String) { seen += "$tag D $message" }
            override fun e(tag: String, message: String) { seen += "$tag E $message" }
            override fun e(tag: String, message: String, error: Throwable) { seen += "$tag E $message ${error.message}" }
        }, "TEST")
        GidSdk.addLogger(FileLogger(appContext), "TEST")
        GidLogger.d("hello")
        GidLogger.e("failed", IllegalStateException("boom"))
        assertEquals(listOf("TEST D hello", "TEST E failed boom"), seen)
        val text = File(appContext.filesDir, "logs").listFiles()!!.single().readText()
        assertTrue(text, text.contains("TEST /D : hello\n"))
        assertTrue(text, text.contains("TEST /E : failed\njava.lang.IllegalStateException: boom"))

        GidSdk.setLoggerEnabled(true)
        GidSdk.setLoggerEnabled(true)
        assertEquals(1, GidLogger.getLoggers().count { it.javaClass.simpleName == "SimpleLogger" })
        GidSdk.setLoggerEnabled(false)
        assertEquals(0, GidLogger.getLoggers().count { it.javaClass.simpleName == "SimpleLogger" })
    }

    @Test
    fun intentsOpenThePagesWithTheirParameters() {
        server = startSdk()
        val browser = GidSdk.createOAuth2BrowserIntent()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val uri = browser.data!!
        assertEquals("mobile_v7", uri.getQueryParameter("client_id"))
        assertEquals("lka://login", uri.getQueryParameter("redirect_uri"))
        assertEquals("S256", uri.getQueryParameter("code_challenge_method"))
        assertEquals(43, uri.getQueryParameter("state")!!.length)
        // Each page gets a new challenge
        assertNotEquals(uri.getQueryParameter("code_challenge"), GidSdk.createOAuth2BrowserIntent().data!!.getQueryParameter("code_challenge"))

        val web = GidSdk.createOAuth2WebViewIntent()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("auth_url")!!.startsWith(server!!.url + "/oauth2/auth?client_id=mobile_v7"))
        assertTrue(web.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        signIn()
        val logout = GidSdk.createLogoutBrowserIntent().data!!
        assertEquals(server!!.url + "/oauth2/sessions/logout", logout.toString().substringBefore('?'))
        assertTrue(logout.getQueryParameter("id_token_hint")!!.isNotEmpty())
        assertEquals("lka://logout", logout.getQueryParameter("post_logout_redirect_uri"))
        val logoutWeb = GidSdk.createLogoutWebViewIntent()
        assertEquals(logout.toString(), logoutWeb.getStringExtra("auth_url"))

        assertEquals("ru.bridafen.mobile_v7.OPEN_SELECT_ANCHOR_APP", GidSdk.createSelectAnchorIntent().action)
    }

    @Test
    fun storageKeepsValuesEncryptedAndReadsThemBack() {
        server = startSdk()
        // No Android keystore here, so the plain fallback is taken, its values encrypted
        val prefs = PrefsFactory.getOrCreate("TestPrefs")
        assertSame(prefs, PrefsFactory.getOrCreate("TestPrefs"))
        prefs.edit().putString("secret", "value").putString("second", "chained").commit()
        assertEquals("value", prefs.getString("secret", null))
        assertEquals("chained", prefs.getString("second", null))
        assertEquals("default", prefs.getString("absent", "default"))
        val raw = appContext.getSharedPreferences("TestPrefs", 0).all
        assertFalse(raw.toString(), raw.toString().contains("value"))
        assertTrue(prefs.contains("secret"))
        prefs.edit().remove("secret").commit()
        assertFalse(prefs.contains("secret"))
        assertNull(prefs.getString("secret", null))

        val tokens = AnonymTokenStorage()
        tokens.put(AnonymToken("anon", 1234))
        assertEquals(AnonymToken("anon", 1234), tokens.get())
        tokens.put(AnonymToken("anon", 0))
        assertNull(tokens.get())
        tokens.clear()
        assertNull(tokens.get())

        val url = "http://localhost"
        CookieController.loadCookies(url, "a=1; b=2")
        CookieController.saveCookies(url)
        assertEquals(CookieManager.getInstance().getCookie(url), CookieController.getSavedCookies())
        assertTrue(CookieController.getSavedCookies()!!.contains("a=1"))
    }
}
