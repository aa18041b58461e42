package app.injection

import app.inject.ServiceRegistry
import errors.MissingDependencyException
import provider.Provider
import environment.AppEnvironment
import session.UserSession
import config.RemoteConfig
import storage.LocalStore

/**
 * Builds RemoteConfig from AppEnvironment, UserSession and LocalStore, resolved in that order; a
 * missing one stops the rest from resolving.
 */
class RemoteConfigProvider : Provider<RemoteConfig> {

    override fun invoke(): RemoteConfig {
        // Reuse a cached instance, else build it from its provider and cache it
        val env: AppEnvironment = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<AppEnvironment>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[AppEnvironment::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    // A provider returning null or a non-AppEnvironment value throws the same
                    // MissingDependencyException as an unregistered type.
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    AppEnvironment::class.qualifiedName
                )
            )) as? AppEnvironment
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    AppEnvironment::class.qualifiedName
                )
            )

        val session: UserSession = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<UserSession>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[UserSession::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    UserSession::class.qualifiedName
                )
            )) as? UserSession
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    UserSession::class.qualifiedName
                )
            )

        // The LocalStore resolved here is cached, so an AppConfig built later receives this same
        // instance.
        val store: LocalStore = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<LocalStore>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[LocalStore::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    LocalStore::class.qualifiedName
                )
            )) as? LocalStore
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    LocalStore::class.qualifiedName
                )
            )

        // RemoteConfig itself is not cached here; callers such as CacheStoreProvider add it to the
        // instance list.
        return RemoteConfig(env, session, store)
    }

    companion object {
        /**
         * No state is kept, so each invoke returns a new RemoteConfig.
         */
        val instance = RemoteConfigProvider()
    }
}
