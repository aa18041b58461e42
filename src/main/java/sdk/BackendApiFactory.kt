/*
 * Lets the app supply its own PublicTokenApi class, created by reflection whenever ServiceLocator
 * asks for PublicTokenApi or one of its supertypes.
 */
package sdk

import app.auth.PublicTokenApi
import sdk.ServiceLocator.ClassFactory

class BackendApiFactory(val backendApiClass: Class<out PublicTokenApi>) : ClassFactory {
    override fun createInstance(clazz: Class<*>): Any? {
        if (clazz.isAssignableFrom(PublicTokenApi::class.java)) {
            return backendApiClass.newInstance()
        } else {
            return null
        }
    }
}
