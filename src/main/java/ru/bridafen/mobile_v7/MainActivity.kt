package ru.bridafen.mobile_v7

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.util.ViewUtils
import java.io.File
import java.security.SecureRandom
import ru.ralveto.sdk.GidSdk
import ru.ralveto.sdk.objects.GidAccount
import ru.ralveto.sdk.objects.GidConfig
import sid.sdk.auth.model.SIDResultModel
import sid.sdk.auth.pkce.PkceUtils
import sid.sdk.init.SID

class MainActivity : FlutterFragmentActivity() {
    /**
     * The Dart side must open a channel with exactly this name for its calls to reach the handler
     * below.
     */
    private val CHANNEL = "ru.bridafen.mobile_v7/external_auth"
    var CurrentAuth = AuthType.SBER
    /**
     * Result of the latest auth call, overwritten by each auth branch. Reading it before the first
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: MethodChannel.Result

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // If the activity lookup returns null, the cast on the next line throws instead of
        // producing an Application.
        val context : Activity? = ViewUtils.getActivity(this)
        val applicationContext = context?.applicationContext as Application
        // SID is initialised before its settings are applied and before authSber calls SID.Login.
        SID.Initializer.initialize(applicationContext)
        SID.Settings.setMainSettings("YOUR_SID_CLIENT_ID")
        val gidPprodConfig = GidConfig(
            clientId = "YOUR_GID_PREPROD_APP_ID",
            clientSecret = "YOUR_GID_PREPROD_APP_SECRET",

            baseUrl = "https://preprod.gid-auth.ru",
            backendBaseUrl = "https://preprod-api.example/exchangeGidCode",

            scope = "offline profile anchor_validate offline_access openid phone email",
            deviceType = "mobile",
            oauth2RedirectUri = "lka://login",
        )
        val gidConfig = GidConfig(
            clientId = "YOUR_GID_APP_ID",
            clientSecret = "YOUR_GID_APP_SECRET",
            baseUrl = "https://auth.ralveto.ru",
            backendBaseUrl = "https://api.example/exchangeGidCode",
            scope = "offline profile anchor_validate offline_access openid phone email",
            deviceType = "mobile",
            oauth2RedirectUri = "lka://login"
        )
        GidSdk.initializeInternal(applicationContext, gidConfig)
        GidSdk.setLoggerEnabled(true)
        super.configureFlutterEngine(flutterEngine)
        val sdk: YandexAuthSdk = YandexAuthSdk.create(
            YandexAuthOptions(this, true)
        )
        // Registered once here and captured by the channel handler. The lambda reads the callback
        // property only when the result arrives, so it answers whichever call was stored last.
        val launcher: ActivityResultLauncher<YandexAuthLoginOptions> =
            registerForActivityResult(sdk.contract) { result: YandexAuthResult ->
                handleYandexResult(callback, result, sdk)
            }

        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Each branch either replies at once or stores result for a later reply. A method name not
        // listed gets no reply.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "authGp" -> {
                        // Set before the browser opens, so the returning redirect is parsed as a
                        // GID code.
                        CurrentAuth = AuthType.GID;
                        Log.d("==== authGp start ====", "")
                        try {
                            callback = result
                            startActivity(GidSdk.createOAuth2BrowserIntent())
                        } catch (e: Exception) {
                            Log.d("==== authGp error ====", e.toString())
                            result.error("Ya code 1", "Ya fail", e.message.toString())
                        }
                    }
                    "authYa" -> {
                        CurrentAuth = AuthType.YA
                        callback = result
                        authYandex(launcher)
                    }
                    "createFile" -> {
                        // Each !! throws before any reply if the arguments map or either key is
                        // missing.
                        val arguments: Map<String, String> = call.arguments()!!
                        val fileName = arguments["fileName"]!!
                        val content = arguments["content"]!!
                        // The name gets a .txt suffix, so "notes" becomes notes.txt.
                        createTextFile(fileName, content, result)
                    }
                    "authSber" -> {
                        Log.i("==== SBER ====","SBER SHOOT")
                        CurrentAuth = AuthType.SBER
                        callback = result
                        authSber(this)
                    }
                    "getDeviceModel" -> {
                        getDeviceType(result)
                    }
                    else -> {
                    }
                }
            }
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("log", "onNewIntent")
        // Replacing the stored intent keeps later getIntent calls in step with this redirect.
        this.setIntent(intent)
        handleIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("log", "onCreate")
        // Covers a redirect that starts the activity fresh; at this point CurrentAuth still holds
        // its SBER default.
        handleIntent(this.intent)
    }

    /**
     * Acts only on URIs with scheme lka and host login; all other intents are ignored.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val uri: Uri? = intent.data
            if (uri != null) {
                when (uri.scheme) {
                    "lka" -> {
                        when (uri.host) {
                            "login" -> {
                                if (CurrentAuth === AuthType.GID) {
                                    val code: String? = uri.getQueryParameter("code")
                                    val state : String? = uri.getQueryParameter("state")
                                    if(code != null && state != null){
                                        requestToken(code, state)
                                    } else {
                                        callback.error("Ya code 1", "Ya fail", uri.getQueryParameter("error").toString())
                                    }
                                }
                                // A cold start by the redirect has no pending channel call to answer
                                if (CurrentAuth === AuthType.SBER && ::callback.isInitialized) {
                                    Log.d("log","handleIntent1")
                                    // The Sber SDK parses the whole intent, not just the query
                                    // parameters read here.
                                    val authResult: SIDResultModel = SID.Login.getIDAuthResult(intent);
                                    // The query carries the authorization code, so it is left out of the log
                                    Log.d("log",uri.buildUpon().clearQuery().build().toString())
                                    // Comparing with true treats a null isSuccess as failure. A
                                    // null authCode would be sent as the text "null".
                                    if(authResult.isSuccess==true){
                                        Log.d("log","handleIntent true")
                                        callback.success(authResult.authCode.toString())
                                    }
                                    else{
                                        Log.d("log","handleIntent false")
                                        callback.error("Sber error","Sber error",authResult.errorDescription)
                                    }
                                }
                            }
                            else -> {

                            }
                        }
                    }
                    else -> {
                        // Обработка других сценариев, если нужно
                    }
                }
            }
        }
    }

    /**
     * Exchanges the redirect's code and state through the GID SDK. The reply is sent from the
     * SDK's callback, and any exception thrown while replying is logged instead of propagating
     * into the SDK.
     */
    fun requestToken(code: String, state: String){
        GidSdk.oauth2Code(code, state) { account: GidAccount?, error ->
            try {
                if(account != null){
                    callback.success(account.token.accessToken)
                }
                else{
                    callback.error("Ya code 1", "Ya fail", error?.message.toString())
                }
            }
            catch (handlerException: Throwable) {
                Log.d("error", handlerException.message.toString())
            }
        }
    }
    private fun authSber(activity: FragmentActivity) {
        val codeVerifier: String = PkceUtils.generateRandomCodeVerifier(SecureRandom())
        val codeChallenge: String = PkceUtils.deriveCodeVerifierChallenge(codeVerifier)
        val loginUri: Uri = SID.Login.createLoginUri("openid email mobile","ffad1d59c1e34844a1415226103d44f3","b164466651073e07ad9bbad7d0bb951c","lka://login")
        SID.Login.loginWithID(activity,loginUri)
    }
    private fun authYandex(launcher: ActivityResultLauncher<YandexAuthLoginOptions>) {
        // Default login options; the launcher delivers the outcome to handleYandexResult.
        launcher.launch(YandexAuthLoginOptions())
    }

    /**
     * The callback parameter shadows the property and holds the value read when the launcher
     * fired. Success sends the token string, Failure sends the exception as error details, and
     * Cancelled sends YaCancel with no details.
     */
    private fun handleYandexResult(callback: MethodChannel.Result, result: YandexAuthResult, sdk: YandexAuthSdk) {

        try {
            when (result) {
                is YandexAuthResult.Success -> {
                    callback.success(result.token.value)
                }

                is YandexAuthResult.Failure -> {
                    callback.error("YaError","YaError",result.exception)
                }
                YandexAuthResult.Cancelled -> {
                    try {
                        callback.error("YaCancel","YaCancel",null)
                    }
                    catch (handlerException: Throwable){
                        Log.d("error", handlerException.message.toString())
                    }

                }
            }
        }
        catch (handlerException: Exception) {
            Log.d("error", handlerException.toString())
        }
    }
    private fun getDeviceType(callback: MethodChannel.Result){
        try {
            // Always answers with this fixed string; nothing is read from the device.
            callback.success("mobile model")
        }
        catch (e:Exception){
            callback.error("0",e.message,e.cause)
        }
    }
    private fun createTextFile(fileName : String, content : String, callback: MethodChannel.Result)
    {
        try {
            // Writes into the app's private files directory. Kotlin's writeText replaces any
            // existing file and uses UTF-8 by default.
            val file = File(filesDir,"$fileName.txt")
            file.writeText(content)
            callback.success(true)
        } catch (e:Exception){
            // The details field is e.cause, which is null when the exception has no cause.
            callback.error("0",e.message,e.cause)
        }

    }
}
