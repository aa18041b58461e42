package ru.ralveto.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ralveto.sdk.objects.GidConfig
import ru.ralveto.sdk.presentationlayer.GidLoginAsButton
import ru.ralveto.sdk.presentationlayer.GidLoginButton
import ru.ralveto.sdk.presentationlayer.GidLogoutButton
import ru.ralveto.sdk.presentationlayer.SelectAnchorAppActivity
import ru.ralveto.sdk.presentationlayer.WebActivity
import stubs.anchor.AnchorProvider.Row
import stubs.gid.GidServer

@RunWith(RobolectricTestRunner::class)
class GidScreensTest {
    private lateinit var server: GidServer

    @After
    fun stop() = server.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun webActivityShowsThePageWithAnchorCookiesAndCatchesTheRedirect() {
        server = startSdk()
        installAnchor().cookies = "sid=42"
        val intent = GidSdk.createOAuth2WebViewIntent()
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) idle()
        assertEquals(intent.getStringExtra("auth_url"), shadowOf(webView).lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(appContext.getString(R.string.gid_base_url)).contains("sid=42"))

        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, request(server.url + "/page")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("lka://login?code=c1&state=s1")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("c1", started.data!!.getQueryParameter("code"))

        // Without a page to show it closes
        val empty = Robolectric.buildActivity(WebActivity::class.java, Intent(appContext, WebActivity::class.java)).setup().get()
        while (!empty.isFinishing && System.currentTimeMillis() < deadline) idle()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun selectAnchorAppListsTheAnchorsAndReturnsThePick() {
        server = startSdk()
        val empty = Robolectric.buildActivity(SelectAnchorAppActivity::class.java, GidSdk.createSelectAnchorIntent()).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.anchor_info).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.select_anchor_app_recycler).visibility)

        val config = GidServiceLocator.inject(GidConfig::class.java)
        GidSdk.setDebugConfig(config.copy(anchorApps = listOf(appContext.packageName, ANCHOR)))
        installAnchor().current = Row("u1", PHONE, "ru.ralveto.sdk.account", 1)
        val activity = Robolectric.buildActivity(SelectAnchorAppActivity::class.java, GidSdk.createSelectAnchorIntent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.select_anchor_app_recycler)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals(ANCHOR, row.findViewById<TextView>(R.id.item_app_name).text)
        row.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = shadowOf(activity).resultIntent.getStringExtra("EXTRAS.OPEN_AUTH.PACKAGE_NAME")!!
        // The caller then starts the picked app's auth intent
        val anchor = await { GidSdk.getAnchor(picked, it) }.first!!
        assertEquals("$ANCHOR.OPEN_AUTH", GidSdk.createAuthIntent(anchor).action)
    }

    @Test
    fun loginAndLogoutButtonsTakeTheirAttributesAndOpenThePages() {
        server = startSdk()
        val activity = host()
        val colored = GidLoginButton(activity)
        val title = colored.findViewById<TextView>(R.id.button_gid_login_text)
        assertEquals(activity.getColor(R.color.gid_white), title.currentTextColor)
        assertEquals(View.VISIBLE, colored.findViewById<View>(R.id.button_gid_logo_image).visibility)
        colored.performClick()
        assertEquals(server.url + "/oauth2/auth", shadowOf(activity).nextStartedActivity.data.toString().substringBefore('?'))

        val light = GidLoginButton(activity, attrs(R.attr.colored to "false", R.attr.openMode to "webview", R.attr.customText to "Go"))
        val lightTitle = light.findViewById<TextView>(R.id.button_gid_login_text)
        assertEquals(activity.getColor(R.color.gid_dark), lightTitle.currentTextColor)
        assertEquals("Go", lightTitle.text)
        assertEquals(View.GONE, light.findViewById<View>(R.id.button_gid_logo_image).visibility)
        light.performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val compact = GidLoginButton(activity, attrs(R.attr.compactMode to "true"))
        assertEquals(View.GONE, compact.findViewById<View>(R.id.button_gid_logo_image).visibility)
        assertEquals(activity.getString(R.string.gid_login), compact.findViewById<TextView>(R.id.button_gid_login_text).text)

        // With no browser the page opens in the web view
        shadowOf(appContext as android.app.Application).checkActivities(true)
        colored.performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(appContext as android.app.Application).checkActivities(false)

        val logout = GidLogoutButton(activity)
        assertEquals(activity.getColor(R.color.gid_white), (logout.getChildAt(0) as TextView).currentTextColor)
        logout.performClick()
        val page = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("lka://logout", page.getQueryParameter("post_logout_redirect_uri"))
        val lightLogout = GidLogoutButton(activity, attrs(R.attr.colored to "false", R.attr.openMode to "webview"))
        assertEquals(activity.getColor(R.color.gid_dark), (lightLogout.getChildAt(0) as TextView).currentTextColor)
        lightLogout.performClick()
        assertEquals(page.toString(), shadowOf(activity).nextStartedActivity.getStringExtra("auth_url"))
    }

    @Test
    fun loginAsButtonShowsTheAnchorUserAndLaunchesItsAuthIntent() {
        server = startSdk()
        installAnchor().current = Row("u1", PHONE, "ru.ralveto.sdk.account", 1)
        val anchor = await { GidSdk.findAnchor(it) }.first!!
        val button = GidLoginAsButton(host())
        button.setAnchorAuthApp(anchor)
        val phone = button.findViewById<TextView>(R.id.button_gid_login_as_phone).text.toString()
        assertEquals(PHONE.length, phone.length)
        assertTrue(phone, phone != PHONE && phone.endsWith(PHONE.takeLast(2)))

        val launched = mutableListOf<Intent>()
        button.performClick()
        button.setGidAnchorAuthLauncher(object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) { launched += input }
            override fun unregister() = Unit
            override fun getContract(): ActivityResultContract<Intent, *> = throw UnsupportedOperationException()
        })
        button.performClick()
        assertEquals(listOf("$ANCHOR.OPEN_AUTH"), launched.map { it.action })
        assertEquals(anchor.parameters.state, launched.single().getStringExtra("EXTRAS.OPEN_AUTH.STATE"))
    }

    @Test
    fun permissionManagerAsksOnceForWhatIsMissing() {
        server = startSdk()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        val manager = GidSdk.getPermissionManager(activity)
        manager.addPermissions(listOf(Manifest.permission.GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS))
        manager.requestPermissions()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.GET_ACCOUNTS), asked.requestedPermissions.toList())
        manager.requestPermissions()
        assertSame(asked, shadowOf(activity).lastRequestedPermission)

        // Where the user declined before, a dialog tells why, and Allow asks again
        val again = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        shadowOf(appContext.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true)
        GidSdk.getPermissionManager(again).apply { addPermissions(listOf(Manifest.permission.GET_ACCOUNTS)) }.requestPermissions()
        assertNull(shadowOf(again).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(again.getString(R.string.caption_no_account_permission_dialog_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(Manifest.permission.GET_ACCOUNTS), shadowOf(again).lastRequestedPermission.requestedPermissions.toList())

        // Once granted nothing is asked
        shadowOf(appContext as android.app.Application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        val granted = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        GidSdk.getPermissionManager(granted).apply { addPermissions(listOf(Manifest.permission.GET_ACCOUNTS)) }.requestPermissions()
        assertNull(shadowOf(granted).lastRequestedPermission)
    }
}
