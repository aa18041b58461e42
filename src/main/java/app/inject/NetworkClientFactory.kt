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

        val cast = dependency as? TrustClient ?: throw MissingDependencyException(registry.missingMessage(TrustClient::class.simpleName))

        // DefaultStore is resolved the same way. If either provider is missing,
        // MissingDependencyException is thrown before any client is built.
        var dependency1 = registry.instances.firstOrNull { it is DefaultStore }
        if (dependency1 == null) {
            val factory1 = registry.providers[DefaultStore::class]
            dependency1 = factory1?.invoke() ?: throw MissingDependencyException(registry.missingMessage(DefaultStore::class.simpleName))
            registry.instances.add(dependency1)
        }

        val cast1 = dependency1 as? DefaultStore ?: throw MissingDependencyException(registry.missingMessage(DefaultStore::class.simpleName))
        // The argument order must match NetworkClient's constructor: trust client first, then
        // store.
        return NetworkClient(cast, cast1)
    }
}
