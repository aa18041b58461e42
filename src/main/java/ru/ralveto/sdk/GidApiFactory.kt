/*
 * Creates the SDK's API implementations and returns a new instance on every call, with no caching.
 * GidFactory delegates its API lookups here.
 */
package ru.ralveto.sdk

import ru.ralveto.sdk.datalayer.IAnchorApi
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.datalayer.IGidApi

/**
 * Factory to instantiate API implementation
 */
object GidApiFactory {
    fun createApi(): IGidApi {
        return GidApi()
    }
    fun createBackendApi(): IBackendApi {
        return SimpleBackendApi()
    }
    fun createAnchorApi(): IAnchorApi {
        return GidAnchorApi()
    }
}
