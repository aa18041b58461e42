package app.network

import java.io.ByteArrayOutputStream
import ld.MediaType
import app.network.RequestBody
import ve.ContentType
import xe.JsonMapper
import zd.Buffer
import zd.BufferedSink

class JsonRequestBody(
    private val entity: Any
) : RequestBody() {
    override fun contentType(): MediaType? {
        return MediaType.a(ContentType.APPLICATION_JSON.value)
    }

    /**
     * Copies the whole serialized buffer, starting at offset 0, into the sink.
     */
    override fun writeTo(sink: BufferedSink) {
        buffer.copyTo(sink.buffer, 0)
    }

    /**
     * JSON is produced once, on first access; every later write reuses these bytes.
     */
    val buffer: Buffer by lazy {
        val out = ByteArrayOutputStream()
        JsonMapper.writeValue(out, entity)
        Buffer()
            .apply { write(out.toString().toByteArray(charset("utf-8"))) }
            .apply { flush() }
    }
}
