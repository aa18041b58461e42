package app.injection

import app.inject.ServiceRegistry
import errors.MissingDependencyException
import provider.Provider
import session.UserSession
import storage.LocalStore
import environment.AppEnvironment
import config.AppConfig

/**
 * Builds AppConfig from UserSession, LocalStore and AppEnvironment, resolved in that order; the
 * first missing one stops the rest.
 */
class CoreComponentProvider : Provider<AppConfig> {

    /**
     * Lookups match by type, so any cached subtype counts; a cached TimeoutRegistry satisfies the
     * LocalStore lookup.
     */
    override fun invoke(): AppConfig {
        // Reuse a cached instance, else build it from its provider and cache it
        val session: UserSession = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<UserSession>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[UserSession::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    // A provider returning null or a value of the wrong type throws the same
                    // MissingDependencyException as an unregistered type.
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

        val env: AppEnvironment = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<AppEnvironment>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[AppEnvironment::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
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

        // This AppConfig is not cached here; CacheStoreProvider adds it to the instance list when
        // it resolves one.
        return AppConfig(env, session, store)
    }

    companion object {
        /**
         * One shared provider with no state, so every invoke returns a new AppConfig.
         */
        val instance = CoreComponentProvider()
    }
}
