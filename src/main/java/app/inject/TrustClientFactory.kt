/*
 * Produces a TrustClient by adapting an X509TrustManager with TrustAdapter.adapt. The trust
 * manager comes from the cached instances or from the provider registered under
 * X509TrustManager::class, which is TrustManagerFactory after registerAll. A newly built manager
 * is cached, and a missing or wrong-typed result throws MissingDependencyException.
 */
package app.inject

import app.errors.MissingDependencyException
import app.http.TrustClient
import app.network.TrustAdapter
import app.provider.Provider
import javax.net.ssl.X509TrustManager

object TrustClientFactory : Provider<TrustClient> {

    override fun invoke(): TrustClient {
        val registry = ServiceRegistry.registry
        // Reuse a cached instance or build one from its registered provider.
        var dependency = registry.instances.firstOrNull { it is X509TrustManager }
        if (dependency == null) {
            val factory = registry.providers[X509TrustManager::class]
            dependency = factory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(X509TrustManager::class.simpleName))
            registry.instances.add(dependency)
        }

        val trustManager = dependency as? X509TrustManager ?: throw MissingDependencyException(registry.missingMessage(X509TrustManager::class.simpleName))
        return TrustAdapter.adapt(trustManager)
    }
}
