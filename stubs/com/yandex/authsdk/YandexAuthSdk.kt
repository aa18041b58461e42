/*
 * Stand-in for the Yandex sign-in SDK, a sign-in service that no registry here serves. Its
 * contract starts the Yandex sign-in screen and reads that screen's answer: a token, an error
 * or a cancel. The screen itself is not rebuilt; a caller answers in its place.
 */
package com.yandex.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class YandexAuthOptions(val context: Context, val loggingEnabled: Boolean = false)

class YandexAuthLoginOptions

class YandexAuthToken(val value: String, val expiresIn: Long)

class YandexAuthException(message: String) : Exception(message)

sealed class YandexAuthResult {
    class Success(val token: YandexAuthToken) : YandexAuthResult()
    class Failure(val exception: YandexAuthException) : YandexAuthResult()
    object Cancelled : YandexAuthResult()
}

class YandexAuthSdk private constructor(val options: YandexAuthOptions) {
    val contract = object : ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult>() {
        override fun createIntent(context: Context, input: YandexAuthLoginOptions): Intent =
            Intent(ACTION_LOGIN).setPackage(context.packageName)

        override fun parseResult(resultCode: Int, intent: Intent?): YandexAuthResult {
            val token = intent?.getStringExtra(EXTRA_TOKEN)
            val error = intent?.getStringExtra(EXTRA_ERROR)
            return when {
                resultCode == Activity.RESULT_OK && token != null ->
                    YandexAuthResult.Success(YandexAuthToken(token, intent.getLongExtra(EXTRA_EXPIRES_IN, 0)))
                error != null -> YandexAuthResult.Failure(YandexAuthException(error))
                else -> YandexAuthResult.Cancelled
            }
        }
    }

    companion object {
        const val ACTION_LOGIN = "com.yandex.auth.action.YA_SDK_LOGIN"
        const val EXTRA_TOKEN = "com.yandex.auth.EXTRA_TOKEN"
        const val EXTRA_EXPIRES_IN = "com.yandex.auth.EXTRA_EXPIRES_IN"
        const val EXTRA_ERROR = "com.yandex.auth.EXTRA_ERROR"

        fun create(options: YandexAuthOptions) = YandexAuthSdk(options)
    }
}
