/*
 * Provides HttpURLConnection plumbing for the SDK's HTTP clients. A subclass supplies baseUrl.
 * createConnection joins the path, adds query parameters and sets timeouts; addHeaders and post
 * fill in the request; checkResponse connects and either returns on success or reads the error
 * body and throws. Headers and the POST body must be set before checkResponse, because once the
 * connection is open its request properties can no longer change.
 */
package ru.ralveto.sdk.datalayer

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.exceptions.ExceptionFactory
import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.objects.GidConfig

abstract class AbstractApi {

    companion object {
        /**
         * Timeouts are in milliseconds, so connecting and each read get five seconds apiece.
         */
        protected const val TIMEOUT_CONNECT = 5000
        protected const val TIMEOUT_READ = 5000

        @JvmStatic
        protected val HTTP_CODE_200 = 200

        @JvmStatic
        protected val HTTP_CODE_201 = 201

        @JvmStatic
        protected val HTTP_CODE_202 = 202

        @JvmStatic
        protected val HTTP_CODE_302 = 302

        @JvmStatic
        protected val HTTP_CODE_400 = 400

        @JvmStatic
        protected val HTTP_METHOD_GET = "GET"

        @JvmStatic
        protected val HTTP_METHOD_POST = "POST"

        @JvmStatic
        protected val APPLICATION_JSON = "application/json"

        @JvmStatic
        protected val APPLICATION_FORM = "application/x-www-form-urlencoded"
    }

    /**
     * Each dependency is read through the Lazy that GidServiceLocator.inject returns.
     */
    protected val factory: GidObjectFactory by GidServiceLocator.inject()
    protected val exceptionFactory: ExceptionFactory by GidServiceLocator.inject()
    protected val context: Context by GidServiceLocator.inject()

    // A new lazy holder is created on every access
    protected val config: Lazy<GidConfig>
        get() = GidServiceLocator.inject()

    /**
     * createConnection joins this to each path by plain string concatenation, so the separating
     * slash must be in one of the two.
     */
    protected abstract fun baseUrl(): String

    /**
     * Uri.Builder URL-encodes each query value, so params {a="b c"} add ?a=b%20c after baseUrl()
     * plus path.
     */
    protected fun createConnection(path: String, params: Map<String, String?>? = null, followRedirects: Boolean = false): HttpURLConnection {
        val uri = Uri.parse(baseUrl() + path)
        val builder = uri.buildUpon()

        params?.entries?.forEach {
            builder.appendQueryParameter(it.key, it.value)
        }

        // openConnection does not contact the server; nothing is sent until a stream is opened or
        // connect is called.
        val url = URL(builder.build().toString())
        val connection = url.openConnection() as HttpURLConnection
        GidLogger.d("connection url ${connection.url}")
        connection.connectTimeout = TIMEOUT_CONNECT
        connection.readTimeout = TIMEOUT_READ
        // With the default false, a redirect response such as a 302 is returned as is instead of
        // being followed.
        connection.instanceFollowRedirects = followRedirects

        return connection
    }

    // The same helpers in the extension form that the subclasses call too
    @JvmName("addHeadersExt")
    protected fun HttpURLConnection.addHeaders(headers: Map<String, String>) = addHeaders(this, headers)
    @JvmName("postExt")
    protected fun HttpURLConnection.post(contentType: String, body: String) = post(this, contentType, body)
    @JvmName("downloadBodyExt")
    protected fun InputStream.downloadBody() = downloadBody(this)
    @JvmName("checkResponseExt")
    protected fun HttpURLConnection.checkResponse() = checkResponse(this)

    protected fun addHeaders(connection: HttpURLConnection, headers: Map<String, String>) {
        headers.entries.forEach {
            connection.setRequestProperty(it.key, it.value)
        }
        // Only header names are logged, never their values.
        GidLogger.d("headers ${headers.keys}")
    }

    /**
     * The method and Content-Type are set before outputStream is taken, because opening it fixes
     * the request headers.
     */
    protected fun post(connection: HttpURLConnection, contentType: String, body: String) {
        connection.requestMethod = HTTP_METHOD_POST
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", contentType)
        val stream = connection.outputStream
        uploadBody(stream, body)
        GidLogger.d("connection body length ${body.length}")
    }

    /**
     * Reads line by line and appends '\n' after every line, so a body without a final newline
     * gains one, and \r\n endings become \n. An empty stream gives an empty string, and use closes
     * the reader and the stream.
     */
    protected fun downloadBody(stream: InputStream): String {
        val buffer = BufferedReader(InputStreamReader(stream))
        buffer.use {
            val builder = StringBuilder()
            var line: String?

            while (true) {
                line = buffer.readLine()
                if (line == null) {
                    break
                }

                builder.append(line)
                        .append('\n')
            }

            val response = builder.toString()
            GidLogger.d("response length ${response.length}")
            return response
        }
    }

    /**
     * Writes the body as UTF-8. If write or flush throws, the finally block still closes the
     * writer; on success the second close has no effect.
     */
    protected fun uploadBody(stream: OutputStream, body: String) {
        val buffer = BufferedWriter(
            OutputStreamWriter(stream, "UTF-8")
        )
        try {
            buffer.write(body)
            buffer.flush()
            buffer.close()
            stream.close()
        } finally {
            buffer.close()
        }
    }

    /**
     * If post already opened the connection, connect does nothing here; otherwise reading
     * responseCode sends the request as a GET.
     */
    protected fun checkResponse(connection: HttpURLConnection) {
        connection.connect()
        val code = connection.responseCode
        GidLogger.d("response code $code")

        // Codes 200, 201 and 202 count as success and return without reading the body; any other
        // code, including 302 and 400, ends in an exception.
        if (code == HTTP_CODE_200 || code == HTTP_CODE_201) {
            return
        }

        if (code == HTTP_CODE_202) {
            return
        }

        // A redirect or a bodiless error has no error stream; that gives a default exception.
        val stream = connection.errorStream
        val error = stream?.let { downloadBody(it) }

        // exceptionFactory turns the error body text into the exception thrown to the caller.
        throw exceptionFactory.createGidException(error)
    }
}
