/*
 * Builds, sends and checks raw HttpURLConnection requests for subclasses that supply baseUrl. A
 * caller opens a connection with openConnection, optionally adds headers and a POST body, then
 * calls checkResponse, which throws through errorMapper on failure, and finally reads the body
 * with readResponse. Service, error mapper and context are looked up from ServiceLocator once and
 * cached, while the token config is looked up each time it is read.
 */
package app.auth

import android.content.Context
import android.net.Uri
import auth.ClientConfig
import core.ServiceLocator
import logging.Logger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Shared HTTP helpers for raw connections.
 */
abstract class BaseHttpClient {
    private val serviceLazy: Lazy<ServiceClient> = lazy { ServiceLocator.get(ServiceClient::class.java) }
    private val errorMapperLazy: Lazy<api.error.ErrorMapper> = lazy { ServiceLocator.get(api.error.ErrorMapper::class.java) }
    private val contextLazy: Lazy<Context> = lazy { ServiceLocator.get(Context::class.java) }

    // A new lazy lookup is created on every access
    internal val tokenProviderLazy: Lazy<ClientConfig>
        get() = lazy { ServiceLocator.get(ClientConfig::class.java) }
    internal val errorMapper : api.error.ErrorMapper by errorMapperLazy
    internal val context : Context by contextLazy

    companion object {
        val HTTP_OK = 200
        val HTTP_CREATED = 201
        val HTTP_ACCEPTED = 202
        val HTTP_FOUND = 302
        val HTTP_BAD_REQUEST = 400

        val METHOD_GET = "GET"
        val METHOD_POST = "POST"

        val CONTENT_TYPE_JSON = "application/json"
        val CONTENT_TYPE_FORM = "application/x-www-form-urlencoded"

        @JvmStatic
        fun getFormContentType(): String {
            return CONTENT_TYPE_FORM
        }

        @JvmStatic
        fun getJsonContentType(): String {
            return CONTENT_TYPE_JSON
        }
    }

    internal val apiService by serviceLazy
    abstract val baseUrl: String

    /**
     * Only 200, 201 and 202 count as success. Any other status, including 302 when redirects are
     * off, is read from errorStream, when there is one, and thrown through errorMapper.
     */
    fun checkResponse(connection: HttpURLConnection) {
        // HttpURLConnection ignores connect on an already opened connection, so this is harmless
        // after sendPostBody has opened the output stream.
        connection.connect()

        // Kiểm tra mã trạng thái HTTP
        val responseCode = connection.responseCode
        Logger.debug("response code $responseCode")
        if (responseCode == HttpURLConnection.HTTP_OK ||
            responseCode == HttpURLConnection.HTTP_CREATED ||
            responseCode == HttpURLConnection.HTTP_ACCEPTED
        ) {
            return
        }

        // errorStream is null when the server sent no error body, so parseError can receive null.
        val response: String? = connection.errorStream?.let { readResponse(it) }
        throw errorMapper.parseError(response)
    }

     /**
      * Sets the method and content type before touching outputStream, because request properties
      * can no longer change once the connection is open; writeBody closes the stream.
      */
     fun sendPostBody(connection: HttpURLConnection, contentType : String,  body: String) {
        // Chọn phương thức POST và thêm body
        connection.requestMethod = METHOD_POST
        connection.setRequestProperty("Content-Type", contentType)
        val outputStream = connection.outputStream
        writeBody(outputStream, body)
        Logger.debug("connection body length ${body.length}")
    }

    internal fun readResponse(stream: InputStream): String {
        // Reads line by line, so every line ends with '\n' in the result and CR LF becomes '\n';
        // e.g. "a\r\nb" gives "a\nb\n". Bytes are decoded with the platform default charset.
        BufferedReader(InputStreamReader(stream)).use { reader ->
            val response = StringBuilder()
            var inputLine: String?
            while ((reader.readLine().also { inputLine = it }) != null) {
                response.append(inputLine).append('\n')
            }

            var responseStr = response.toString()
            Logger.debug("response length ${responseStr.length}")
            return responseStr
        }
    }

    internal fun openConnection(
        path: String,
        formData: Map<String, String>? = null,
        allowRedirect: Boolean = false
    ): HttpURLConnection {
        val baseUri = Uri.parse(baseUrl + path).buildUpon().apply {
            formData?.forEach { (k, v) -> appendQueryParameter(k, v) }
        }.build()
        val conn = URL(baseUri.toString()).openConnection() as HttpURLConnection
        conn.apply {
            Logger.debug("connection url ${this.url}")
            // Connecting and each read wait at most 5000 ms before a timeout exception.
            connectTimeout = 5000
            readTimeout = 5000
            instanceFollowRedirects = allowRedirect
        }
        return conn
    }

    fun writeBody(stream: OutputStream, body: String) {
        // Encodes the body as UTF-8 and closes both writer and underlying stream, so no more body
        // data can be written after this call.
        val writer = BufferedWriter(OutputStreamWriter(stream, "UTF-8"))
        try {
            writer.write(body)
            writer.flush()
            writer.close()
            stream.close()
        } finally {
            writer.close()
        }
    }

    /**
     * A later entry replaces an earlier value for the same header name, since setRequestProperty
     * overwrites rather than adds.
     */
    internal fun applyHeaders(connection: HttpURLConnection, headers: Map<String, String>) {
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        Logger.debug("headers $headers")
    }
}
