/*
 * Extension that wraps any non-null value as a JSON request body.
 */
package app.network

import okhttp3.RequestBody

fun <E : Any> E.toJsonBody(): RequestBody = JsonRequestBody(this)
