/*
 * Top-level functions that bind classes to provider objects in the shared registry. Registering
 * only stores a provider; nothing is built until it is invoked. Registering the same class again
 * replaces the earlier binding.
 */
package app.inject

import android.content.SharedPreferences
import app.data.DefaultStore
import app.http.TrustClient
import app.network.NetworkClient
import app.storage.ContextStore
import javax.net.ssl.X509TrustManager

fun registerContextStore() {
    ServiceRegistry.registry.providers[ContextStore::class] = ContextStoreFactory
}

fun registerDefaultStore() {
    ServiceRegistry.registry.providers[DefaultStore::class] = DefaultStoreFactory
}

fun registerTrustClient() {
    ServiceRegistry.registry.providers[TrustClient::class] = TrustClientFactory
}

fun registerNetworkClient() {
    ServiceRegistry.registry.providers[NetworkClient::class] = NetworkClientFactory
}

/**
 * Each call writes a distinct key, and providers resolve their dependencies only when invoked, so
 * this order does not affect construction.
 */
fun registerAll() {
    registerTrustManager()
    registerTrustClient()
    registerDefaultStore()
    registerSharedPreferences()
    registerContextStore()
    registerNetworkClient()
}

fun registerSharedPreferences() {
    ServiceRegistry.registry.providers[SharedPreferences::class] = SharedPreferencesFactory
}

fun registerTrustManager() {
    ServiceRegistry.registry.providers[X509TrustManager::class] = TrustManagerFactory
}
