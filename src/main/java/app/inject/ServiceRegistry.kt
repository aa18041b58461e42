/*
 * Holds the process-wide ComponentRegistry and seeds it. register caches the Context before
 * registering providers, so providers that need a Context find it among the instances.
 */
package app.inject

import android.content.Context
import app.injection.ServiceModule
import app.receiver.ReceiverInit

object ServiceRegistry {

    val registry = ComponentRegistry()

    fun register(context: Context) {
        registry.instances.add(context as Any)
        registerAll()
        ServiceModule.registerAll()
        ReceiverInit.init()
    }

    fun install(context: Context) {
        register(context)
    }
}
