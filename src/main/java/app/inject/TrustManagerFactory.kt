/*
 * Creates an X509TrustManager from the app's resources with CertificateUtils.createTrustManager.
 * It uses the Context cached in the registry, or one built by a Context provider. The manager is
 * not cached here; TrustClientFactory caches what this returns.
 */
package app.inject

import android.content.Context
import app.errors.MissingDependencyException
import app.provider.Provider
import app.security.CertificateUtils
import javax.net.ssl.X509TrustManager

object TrustManagerFactory : Provider<X509TrustManager> {

    override fun invoke(): X509TrustManager {
        val registry = ServiceRegistry.registry
        // Reuse a cached instance or build one from its registered provider.
        var dependency = registry.instances.firstOrNull { it is Context }
        if (dependency == null) {
            val factory = registry.providers[Context::class]
            dependency = factory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
            registry.instances.add(dependency)
        }

        val context = dependency as? Context ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
        val resources = context.resources
        val manager = CertificateUtils.createTrustManager(resources, true)
        // A null result from createTrustManager throws NullPointerException here rather than
        // MissingDependencyException.
        return manager!!
    }
}
