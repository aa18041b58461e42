/*
 * Assembles a NetworkClient from a TrustClient and a DefaultStore held in ServiceRegistry. Each
 * dependency is first searched among cached instances by type. If none matches, the provider
 * registered under its class is invoked, and its result is cached so later calls share it. A
 * missing provider or a wrong-typed result throws MissingDependencyException.
 */
package app.inject

import app.data.DefaultStore
import app.errors.MissingDependencyException
import app.http.TrustClient
import app.network.NetworkClient
import app.provider.Provider

object NetworkClientFactory : Provider<NetworkClient> {

    override fun invoke(): NetworkClient {
        val registry = ServiceRegistry.registry
        // Reuse a cached instance or build one from its registered provider.
        var dependency = registry.instances.firstOrNull { it is TrustClient }
        if (dependency == null) {
            val factory = registry.providers[TrustClient::class]
            dependency = factory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(TrustClient::class.simpleName))
            registry.instances.add(dependency)
        }

        val trustClient = dependency as? TrustClient ?: throw MissingDependencyException(registry.missingMessage(TrustClient::class.simpleName))

        // DefaultStoreFactory builds a fresh store on each call, so caching here is what keeps one
        // shared store.
        var storeDependency = registry.instances.firstOrNull { it is DefaultStore }
        if (storeDependency == null) {
            val storeFactory = registry.providers[DefaultStore::class]
            storeDependency = storeFactory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(DefaultStore::class.simpleName))
            registry.instances.add(storeDependency)
        }

        val defaultStore = storeDependency as? DefaultStore ?: throw MissingDependencyException(registry.missingMessage(DefaultStore::class.simpleName))
        return NetworkClient(trustClient, defaultStore)
    }
}
