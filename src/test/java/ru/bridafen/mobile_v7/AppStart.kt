package ru.bridafen.mobile_v7

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.yandex.authsdk.YandexAuthSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.browse
import ru.ralveto.sdk.pointAt
import stubs.gid.GidServer

/**
 * The start: runs MainActivity under Robolectric as a launcher would, with the stand-in GID server
 * on this machine, and plays the Dart side of its channel, printing each answer. Input comes from
 * -Dstart.phone, -Dstart.yandexToken, -Dstart.sberCode, -Dstart.fileName and -Dstart.content.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun input(name: String) = checkNotNull(System.getProperty("start.$name")) { "Give -Dstart.$name" }

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        GidServer("YOUR_GID_APP_ID", "YOUR_GID_APP_SECRET", input("phone")).use { server ->
            pointAt(server)
            println("GID server on ${server.url}")
            val dart = DartSide(activity)
            fun answer() {
                val deadline = System.currentTimeMillis() + 10_000
                while (dart.answers.isEmpty() && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(5)
                }
                println(dart.answers.removeFirstOrNull() ?: "no answer")
            }

            dart.call("authGp")
            val page = shadowOf(activity).nextStartedActivity.data!!
            println("browser opens $page")
            val redirect = browse(page)
            println("deep link $redirect")
            controller.newIntent(Intent(Intent.ACTION_VIEW, redirect))
            answer()

            dart.call("authYa")
            val yandex = shadowOf(activity).nextStartedActivityForResult
            println("Yandex screen ${yandex.intent.action}")
            shadowOf(activity).receiveResult(yandex.intent, Activity.RESULT_OK,
                Intent().putExtra(YandexAuthSdk.EXTRA_TOKEN, input("yandexToken")))
            answer()

            dart.call("authSber")
            val login = shadowOf(activity).nextStartedActivity.data!!
            println("Sber ID opens $login")
            val back = Uri.parse(login.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", input("sberCode"))
                .appendQueryParameter("state", login.getQueryParameter("state")).build()
            println("deep link $back")
            controller.newIntent(Intent(Intent.ACTION_VIEW, back))
            answer()

            dart.call("createFile", mapOf("fileName" to input("fileName"), "content" to input("content")))
            answer()
            println("file ${activity.filesDir}/${input("fileName")}.txt holds: " +
                java.io.File(activity.filesDir, input("fileName") + ".txt").readText())

            dart.call("getDeviceModel")
            answer()

            dart.call("unknownMethod")
            answer()
        }
        GidSdk.isInitialized = false
    }
}
