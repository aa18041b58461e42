package ru.bridafen.mobile_v7

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val CHANNEL = "ru.bridafen.mobile_v7/external_auth"

/** Plays the Dart side of the app's channel: sends a call and keeps what comes back. */
class DartSide(private val activity: MainActivity) {
    val answers = mutableListOf<String>()

    fun call(method: String, arguments: Any? = null) {
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answers += "$method success: $result"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                answers += "$method error: $errorCode $errorMessage $errorDetails"
            }

            override fun notImplemented() {
                answers += "$method not implemented"
            }
        })
    }
}
