package app.injection

import app.inject.ServiceRegistry
import app.network.HttpConnector
import errors.MissingDependencyException
import adapter.ClientAdapter
import provider.Provider
import service.NetworkService

class NetworkServiceProvider : Provider<NetworkService> {

    override fun invoke(): NetworkService {
        // Reuse a cached instance, else build it from its provider and cache it
        val client: HttpConnector = (ServiceRegistry.registry
            .getInstances()
            .filterIsInstance<HttpConnector>()
            .firstOrNull()
            ?: ServiceRegistry.registry
                .getProviders()[HttpConnector::class]
                ?.invoke()
                ?.let { instance ->
                    ServiceRegistry.registry.getInstances().add(instance)
                    instance
                }
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    HttpConnector::class.qualifiedName
                )
            )) as? HttpConnector
            ?: throw MissingDependencyException(
                ServiceRegistry.registry.missingMessage(
                    HttpConnector::class.qualifiedName
                )
            )

        // The cached HttpConnector is shared, but a fresh ClientAdapter is made on every invoke
        // and not cached, so two NetworkService instances never share an adapter.
        val clientAdapter: ClientAdapter = ClientAdapter(client)

        return NetworkService(clientAdapter)
    }

    companion object {
        val instance = NetworkServiceProvider()
    }
}
