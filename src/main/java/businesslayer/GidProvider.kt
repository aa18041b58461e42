/*
 * Runs requests off the main thread and reports back on the main dispatcher. The callback receives
 * either the result with a null error, or null with the thrown error. close cancels the scope,
 * which stops requests that are still running.
 */
package businesslayer

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Log

class GidProvider : Closeable {

    private val scope = CoroutineScope(Dispatchers.IO)

    private suspend fun <RESULT> invokeCallback(
        callback: (RESULT?, Throwable?) -> Unit, result: RESULT?, error: Throwable?
    ) {
        withContext(Dispatchers.Main) {
            callback(result, error)
        }
    }

    fun <RESPONSE> execute(request: BaseRequest<out RESPONSE?>, callback: (RESPONSE?, Throwable?) -> Unit) {
        scope.launch {
            try {
                val response = request.execute()
                invokeCallback(callback, response, null)
            } catch (e: Throwable) {
                Log.e("Exception while performing GidSdk method", e)
                invokeCallback(callback, null, e)
            }
        }
    }

    override fun close() {
        scope.cancel()
    }
}
