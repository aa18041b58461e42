package app.injection

import app.inject.ServiceRegistry
import config.AppConfig
import config.RemoteConfig
import cache.CacheStore
import service.NetworkService
import storage.LocalStore

fun registerCacheStore() {
    // put replaces any earlier provider for this key, so the last registration wins.
    ServiceRegistry.registry.getProviders()
        .put(CacheStore::class, CacheStoreProvider.instance)
}

fun registerCoreComponent() {
    ServiceRegistry.registry.getProviders()
        .put(AppConfig::class, CoreComponentProvider.instance)
}

fun registerRemoteConfig() {
    ServiceRegistry.registry.getProviders()
        .put(RemoteConfig::class, RemoteConfigProvider.instance)
}

fun registerNetworkService() {
    ServiceRegistry.registry.getProviders()
        .put(NetworkService::class, NetworkServiceProvider.instance)
}

fun registerLocalStore() {
    ServiceRegistry.registry.getProviders()
        .put(LocalStore::class, LocalStoreProvider.instance)
}

/**
 * Nothing is invoked here, so call order does not change what providers later resolve.
 */
fun registerAll() {
    registerNetworkService()
    registerLocalStore()
    registerCoreComponent()
    registerRemoteConfig()
    registerCacheStore()
}
