package app.inject

import android.content.Context
import android.content.SharedPreferences
import app.errors.MissingDependencyException
import app.provider.Provider

object SharedPreferencesFactory : Provider<SharedPreferences> {

    override fun invoke(): SharedPreferences {
        val registry = ServiceRegistry.registry
        // Reuse a cached instance or build one from its registered provider.
        var dependency = registry.instances.firstOrNull { it is Context }
        if (dependency == null) {
            val factory = registry.providers[Context::class]
            dependency = factory?.invoke() ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
            registry.instances.add(dependency)
        }

        val context = dependency as? Context ?: throw MissingDependencyException(registry.missingMessage(Context::class.simpleName))
        // The package-name prefix keeps the file name separate for each application id.
        val baseName = context.packageName + "_sber_id_cache_preference_key"
        // Only this app can read the file. Within one process, Android returns the same instance
        // for the same name.
        return context.getSharedPreferences(baseName, Context.MODE_PRIVATE)
    }
}
