/*
 * Serializes an object to JSON once, lazily, into an okio buffer and serves it as an OkHttp
 * request body.
 */
package app.network

import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import ve.ContentType
import xe.JsonMapper
import okio.Buffer
import okio.BufferedSink

class JsonRequestBody(
    private val entity: Any
) : RequestBody() {
    override fun contentType(): MediaType? {
        return ContentType.APPLICATION_JSON.value.toMediaType()
    }

    override fun writeTo(sink: BufferedSink) {
        // Copying from offset 0 leaves the buffer intact, so repeated writes send the same bytes.
        buffer.copyTo(sink.buffer, 0)
    }

    val buffer: Buffer by lazy {
        val out = ByteArrayOutputStream()
        JsonMapper.writeValue(out, entity)
        Buffer()
            .apply { write(out.toString().toByteArray(charset("utf-8"))) }
            .apply { flush() }
    }
}
