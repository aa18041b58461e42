package ru.bridafen.mobile_v7

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yandex.authsdk.YandexAuthSdk
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.PHONE
import ru.ralveto.sdk.browse
import ru.ralveto.sdk.pointAt
import stubs.gid.GidServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: GidServer
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var dart: DartSide

    @Before
    fun start() {
        GidSdk.isInitialized = false
        GidSdk.useBackend = true
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        server = pointAt(GidServer("YOUR_GID_APP_ID", "YOUR_GID_APP_SECRET", PHONE))
        dart = DartSide(controller.get())
    }

    @After
    fun stop() = server.close()

    private fun deepLink(uri: Uri) = controller.newIntent(Intent(Intent.ACTION_VIEW, uri))

    private fun answer(): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (dart.answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return dart.answers.single()
    }

    @Test
    fun authGpAnswersTheAccessToken() {
        dart.call("authGp")
        val page = shadowOf(controller.get()).nextStartedActivity.data!!
        deepLink(browse(page))
        assertTrue(answer().matches(Regex("authGp success: [0-9a-f-]{36}")))
    }

    @Test
    fun authGpWithABadCodeAnswersTheError() {
        dart.call("authGp")
        deepLink(Uri.parse("lka://login?code=forged&state=s"))
        assertEquals("authGp error: Ya code 1 Ya fail Unknown or used code", answer())
    }

    @Test
    fun authGpRefusedByTheUserAnswersTheError() {
        dart.call("authGp")
        deepLink(Uri.parse("lka://login?error=access_denied&state=s"))
        assertEquals("authGp error: Ya code 1 Ya fail access_denied", answer())
    }

    @Test
    fun coldStartByTheLoginRedirectDoesNotCrash() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("lka://login?code=sber-code&state=s"))
        assertTrue(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().flutterEngine != null)
    }

    @Test
    fun authYaAnswersTokenFailureOrCancel() {
        val activity = controller.get()
        val results = listOf(
            Activity.RESULT_OK to Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, "ya-token"),
            Activity.RESULT_CANCELED to Intent().putExtra(YandexAuthSdk.EXTRA_ERROR, "denied"),
            Activity.RESULT_CANCELED to null
        )
        for ((code, data) in results) {
            dart.call("authYa")
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(YandexAuthSdk.ACTION_LOGIN, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, code, data)
        }
        assertEquals("authYa success: ya-token", dart.answers[0])
        assertTrue(dart.answers[1].startsWith("authYa error: YaError YaError com.yandex.authsdk.YandexAuthException: denied"))
        assertEquals("authYa error: YaCancel YaCancel null", dart.answers[2])
    }

    @Test
    fun authSberAnswersTheCodeOrTheError() {
        dart.call("authSber")
        val login = shadowOf(controller.get()).nextStartedActivity.data!!
        assertEquals("lka://login", login.getQueryParameter("redirect_uri"))
        deepLink(Uri.parse("lka://login?code=sber-code&state=s"))
        dart.call("authSber")
        deepLink(Uri.parse("lka://login?error=access_denied&error_description=User+refused"))
        assertEquals(listOf("authSber success: sber-code", "authSber error: Sber error Sber error User refused"), dart.answers)
    }

    @Test
    fun createFileWritesTheTextFile() {
        dart.call("createFile", mapOf("fileName" to "notes", "content" to "hello"))
        assertEquals("hello", File(controller.get().filesDir, "notes.txt").readText())
        assertEquals(listOf("createFile success: true"), dart.answers)
    }

    @Test
    fun deviceModelAndUnknownMethods() {
        dart.call("getDeviceModel")
        dart.call("nothing")
        assertEquals(listOf("getDeviceModel success: mobile model"), dart.answers)
    }
}
