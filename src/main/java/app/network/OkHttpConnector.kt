/*
 * Runs OkHttp requests synchronously and decodes JSON responses into a requested class. load
 * rewrites each request with a fresh RqUID, the stored LogUid and JSON headers. A successful
 * response with a body is parsed by JsonMapper. A non-success status, a missing body or an
 * IOException is logged and rethrown as HttpLoadException with the code and message.
 */
package app.network

import android.util.Log
import gf.DefaultStore
import java.io.IOException
import kf.HttpLoadException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ve.ContentType
import xe.JsonMapper

class OkHttpConnector(
    private val okHttpClient: OkHttpClient,
    private val logUidProvider: DefaultStore
) {
    companion object {
        private const val TAG = "OkHttpConnector"
    }

    private var defaultCode = 0

    /**
     * header() replaces any value the caller set, so these four headers override the incoming
     * request's.
     */
    private fun buildHeaders(req: Request): Request{
        val builder = req.newBuilder()
        builder.header("RqUID", DefaultStore.getRandomRqUID())
        builder.header("LogUid",logUidProvider.currentLogUid())
        builder.header("accept", ContentType.APPLICATION_JSON.value)
        builder.header("Content-Type", ContentType.APPLICATION_JSON.value)
        return builder.build()
    }

    private fun unsuccessfulMessage(req: Request, res: Response, e: Int = defaultCode): String = "Response is unSuccessful ${req}:  HttpCode - ${e} ${res.message}"

    private fun ioFailureMessage(req: Request, e: IOException): String = "Failed loading with IOException ${req.url}: ${e.message}"

    private fun successMessage(req: Request, res: Response): String = "Success loaded ${req.url} from network: ${res}"

    open fun <T> load(req: Request, clazz: Class<T>): T{
        val request = buildHeaders(req)
        // Kept per call, so concurrent loads and a later failure report only this request's code.
        var lastHttpCode: Int? = null
        try{
            okHttpClient.newCall(request).execute().use{
                res: Response ->
                lastHttpCode = res.code
                // The LogUid is saved only for successful responses, and before the body is
                // parsed, so a parse failure still keeps it.
                if(res.isSuccessful.also { if (it) logUidProvider.saveLogUid(res) }) {
                    val body = res.body
                    // A 2xx response with a null body falls through to the failure path below.
                    body?.let {
                        val result = JsonMapper.readValue<T>(it.byteStream(),clazz)
                        Log.d(TAG, "Success loaded ${request.url} from network: ${result}")
                        return result
                    }
                }
                Log.d(TAG, "Response is unSuccessful ${request.url}: HttpCode - ${lastHttpCode} ${res.message}")
                throw HttpLoadException(lastHttpCode,res.message)
            }
        }catch (e: IOException){
            Log.e(TAG, ioFailureMessage(request, e))
            // Null if this request got no response.
            throw HttpLoadException(lastHttpCode, e.message)
        }
    }
}
