/*
 * Fetches an image from a URL and passes the decoded bitmap, or the error, to a callback.
 */
package ru.ralveto.sdk.datalayer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageLoader {
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The connection opens and decoding runs in the IO scope, off the caller's thread, and the
     * stream is closed after decoding; the callback gets the bitmap or the error on Main.
     */
    fun loadImage(url: String, callback: (Bitmap?, Throwable?) -> Unit) {
        scope.launch {
            val result = runCatching {
                URL(url).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            }
            withContext(Dispatchers.Main) {
                callback(result.getOrNull(), result.exceptionOrNull())
            }
        }
    }
}
