/*
 * Runs SDK requests off the main thread and hands each outcome to a callback on the main thread.
 * execute launches the request in a scope on Dispatchers.IO, and invokeCallback switches to
 * Dispatchers.Main before calling back. Once close has cancelled the scope, later calls to execute
 * start nothing.
 */
package ru.ralveto.sdk.businesslayer

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralveto.sdk.log.GidLogger

class GidProvider : Closeable {

    private val scope = CoroutineScope(Dispatchers.IO)

    override fun close() {
        scope.cancel()
    }

    // Runs the request on the IO dispatcher and reports the result or the error on the main thread
    fun <RESPONSE> execute(request: AbstractRequest<out RESPONSE>, callback: (RESPONSE?, Throwable?) -> Unit) {
        scope.launch {
            // On success the callback gets the response and a null error; any Throwable from the
            // request gives a null response and the error. The callback runs once either way.
            val response = try {
                request.execute()
            } catch (e: Throwable) {
                GidLogger.e("Exception while performing GidSdk method", e)
                invokeCallback(callback, null, e)
                return@launch
            }
            invokeCallback(callback, response, null)
        }
    }

    private suspend fun <RESULT> invokeCallback(callback: (RESULT?, Throwable?) -> Unit, result: RESULT?, error: Throwable?) {
        // withContext suspends the IO coroutine until the callback returns on the main thread.
        withContext(Dispatchers.Main) {
            callback(result, error)
        }
    }
}
