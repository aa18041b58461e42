/*
 * Builds a ContextStore around a Context taken from the shared registry. A cached Context instance
 * is used first. If there is none, the provider registered under Context::class is invoked and its
 * result is cached. A missing provider or a non-Context result throws MissingDependencyException.
 */
package app.inject

import android.content.Context
import app.errors.MissingDependencyException
import app.provider.Provider
import app.storage.ContextStore

object ContextStoreFactory : Provider<ContextStore> {

    override fun invoke(): ContextStore {
        val registry = ServiceRegistry.registry
        // Reuse a cached instance or build one from its registered provider.
        var dependency = registry.instances.firstOrNull { it is Context }
        if (dependency == null) {
            val factory = registry.providers[Context::class]
            dependency = factory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
            registry.instances.add(dependency)
        }

        val context = dependency as? Context ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
        return ContextStore(context)
    }
}
