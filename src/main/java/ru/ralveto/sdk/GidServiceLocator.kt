/*
 * Keeps a process-wide registry that maps classes to single instances. Instances are added
 * explicitly or created on first inject by asking the registered factories, newest first, and the
 * result is cached. initialize resets the registry to the given Context and config and closes any
 * Closeable instances it held before.
 */
package ru.ralveto.sdk

import android.content.Context

import java.io.Closeable
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

import ru.ralveto.sdk.log.GidLogger
import ru.ralveto.sdk.objects.GidConfig

object GidServiceLocator {

    /**
     * Set by GidSdk during initialization; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokenType: String

    interface IFactory {
        fun create(clazz: Class<*>): Any?
    }

    /**
     * Keys are Class objects and values are the cached single instances.
     */
    private val implementations: MutableMap<Any, Any> = ConcurrentHashMap()
    private val factories: LinkedList<IFactory> = LinkedList<IFactory>()

    /**
     * Registered when the object is created, so the default factory ends up last once other
     * factories are pushed in front of it.
     */
    init {
        addFactory(GidFactory())
    }

    fun initialize(
        context: Context,
        config: GidConfig,
    ) {
        // Closeables are collected before the clear and closed only after the new Context and
        // config are stored. A failing close is logged, not rethrown, so the remaining items still
        // get closed.
        val closeable = implementations.values.filterIsInstance<Closeable>()
        implementations.clear()
        implementations[Context::class.java] = context
        implementations[GidConfig::class.java] = config

        closeable.forEach { item ->
            @Suppress("TooGenericExceptionCaught")
            try {
                item.close()
            } catch (e: Throwable) {
                GidLogger.e(e)
            }
        }
    }

    fun <TYPE> addImplementation(clazz: Class<TYPE>, impl: TYPE) {
        implementations[clazz] = impl as Any
    }

    /**
     * On a cache miss, the factories create the instance and it is stored, so later calls return
     * that same object. The cast to TYPE is unchecked.
     */
    @Synchronized
    fun <TYPE> inject(clazz: Class<TYPE>): TYPE =
        (implementations[clazz] ?: findImplementation(clazz).also { implementations[clazz] = it })
            .let { it as TYPE }

    fun addFactory(factory: IFactory) {
        factories.push(factory)
        GidLogger.d("factories: $factories")
    }

    // Most recently added factories are asked first
    private fun findImplementation(clazz: Class<*>): Any = factories.firstNotNullOfOrNull { factory ->
        factory.create(clazz)
    } ?: throw IllegalStateException("Implementation not found for $clazz")

    /**
     * Resolution is deferred to the first access of the delegate, so properties declared with it
     * work as long as they are first used after initialization.
     */
    inline fun <reified TYPE> inject(): Lazy<TYPE> = lazy {
        inject(TYPE::class.java)
    }
}
