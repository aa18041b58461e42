/*
 * Process-wide registry that lazily creates and caches one instance per requested class. get
 * checks the cache first, then asks the registered factories, newest first. reset swaps in a new
 * Context and ClientConfig, drops every cached instance and closes those that are Closeable.
 */
package sdk

import android.content.Context
import auth.ClientConfig
import logging.GidLogger
import java.io.Closeable
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

// Service Locator
object ServiceLocator {

    private val implementations = ConcurrentHashMap<Any, Any>()
    /**
     * push adds at the head, so a factory registered later is asked before earlier ones;
     * ServiceFactory, registered in init, is asked last.
     */
    private val factories = LinkedList<ClassFactory>()

    init {
        val serviceFactory = ServiceFactory()
        registerFactory(serviceFactory)
    }

    fun registerFactory(factory: ClassFactory) {
        factories.push(factory)
        GidLogger.log("factories: $factories")
    }

    fun resolveFromFactories(clazz: Class<*>): Any {
        for (it in factories) {
            val instance = it.createInstance(clazz)
            if (instance != null) {
                return instance
            }
        }

        throw IllegalStateException("Implementation not found for $clazz")
    }

    fun reset(context: Context, config: ClientConfig) {
        val values = implementations.values
        // Closeables are collected before the cache is cleared and closed afterwards; a failing
        // close is logged and does not stop the others from closing.
        val closeables = values.filterIsInstance<Closeable>()

        implementations.clear()

        implementations[Context::class.java] = context
        implementations[ClientConfig::class.java] = config

        closeables.forEach {
            try {
                it.close()
            } catch (t: Throwable) {
                GidLogger.logException(t)
            }
        }
    }

    @Synchronized
    fun <TYPE> get(clazz: Class<TYPE>): TYPE {
        if (implementations[clazz] == null) {
            val instance = resolveFromFactories(clazz)
            implementations += clazz to instance
        }

        @Suppress("UNCHECKED_CAST")
        return implementations[clazz] as TYPE
    }

    lateinit var tokenType: String

    interface ClassFactory {
        fun createInstance(clazz: Class<*>): Any?
    }

}
