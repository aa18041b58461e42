/*
 * Contracts that GidFactory and GidApiFactory map to their implementations.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.objects.AnonymToken
import ru.ralveto.sdk.objects.OAuth2Info
import ru.ralveto.sdk.objects.OpenAuthToken

interface IAnchorApi {
    @Throws(IOException::class, JSONException::class)
    fun openAuth(params: Map<String, String?>, token: OpenAuthToken): OAuth2Info

    fun fetchAnonymToken(params: Map<String, String>): AnonymToken

    fun refreshAnonymToken(token: AnonymToken): AnonymToken
}

/**
 * Maps each request kind to its path relative to the base URL.
 */
interface IPathProvider {
    fun getPath(path: GidPath): String

    fun getPath(path: BackendPath): String
}

enum class BackendPath {
    REQUEST_AUTH_OTP,
    REQUEST_AUTH_CODE,
    REQUEST_OAUTH2_CODE,
    REQUEST_REFRESH,
    REQUEST_REVOKE,
}

/**
 * Told when an account signs in or out.
 */
interface IGidAuthHandler {
    fun login(username: String)

    fun logout()
}

interface IClipboardManager

class GidClipboardManager(val context: Context) : IClipboardManager
