package app.injection

import android.content.SharedPreferences
import app.inject.ServiceRegistry
import errors.MissingDependencyException
import provider.Provider
import cache.CacheStore
import session.UserSession
import storage.LocalStore
import config.AppConfig
import config.RemoteConfig

/**
 * Builds CacheStore from five registry dependencies; the first one missing throws
 * MissingDependencyException and the rest are not resolved.
 */
class CacheStoreProvider : Provider<CacheStore> {

    /**
     * If RemoteConfig is built here, its provider caches AppEnvironment, UserSession and
     * LocalStore, so the AppConfig built next receives those same instances.
     */
    override fun invoke(): CacheStore {
        // Reuse a cached instance, else build it from its provider and cache it
        val remoteConfig: RemoteConfig = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<RemoteConfig>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[RemoteConfig::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    RemoteConfig::class.qualifiedName
                )
            )) as? RemoteConfig
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    RemoteConfig::class.qualifiedName
                )
            )

        // Cached here after creation because CoreComponentProvider does not cache its own result;
        // later lookups return this AppConfig.
        val config: AppConfig = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<AppConfig>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[AppConfig::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    AppConfig::class.qualifiedName
                )
            )) as? AppConfig
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    AppConfig::class.qualifiedName
                )
            )

        // When RemoteConfig or AppConfig was built through its provider, this returns the
        // LocalStore they already hold.
        val localStore: LocalStore = (ServiceRegistry.registry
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

        // Resolved last, so a missing SharedPreferences throws only after the four earlier
        // dependencies are built and left in the instance list.
        val preferences: SharedPreferences = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<SharedPreferences>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[SharedPreferences::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    SharedPreferences::class.qualifiedName
                )
            )) as? SharedPreferences
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    SharedPreferences::class.qualifiedName
                )
            )

        // Argument order differs from resolution order: preferences is third and localStore
        // fourth.
        return CacheStore(remoteConfig, config, preferences, localStore, session)
    }

    companion object {
        val instance = CacheStoreProvider()
    }
}
