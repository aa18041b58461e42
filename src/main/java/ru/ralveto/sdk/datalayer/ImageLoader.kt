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
     * The connection opens in the caller's thread, so only opening errors reach the catch;
     * decoding runs in the IO scope and the callback on Main.
     */
    fun loadImage(url: String, callback: (Bitmap?, Throwable?) -> Unit) {
        try {
            val inputStream = URL(url).openConnection().getInputStream()
            scope.launch {
                val bitmap = BitmapFactory.decodeStream(inputStream)
                withContext(Dispatchers.Main) {
                    callback(bitmap, null)
                }
            }
        } catch (e: Exception) {
            callback(null, e)
        }
    }
}
