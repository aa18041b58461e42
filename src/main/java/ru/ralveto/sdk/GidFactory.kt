/*
 * Builds SDK objects on request from GidServiceLocator, mapping interface types to concrete
 * implementations. create tests the requested class against each known interface in order, builds
 * the first match, and otherwise falls back to reflective construction. Implementations that need
 * Android resources fetch the Context back from the locator, so a Context must be registered there
 * before those types are requested.
 */
package ru.ralveto.sdk

import android.content.Context

import ru.ralveto.sdk.datalayer.GidApiPathProvider
import ru.ralveto.sdk.datalayer.GidAuthHandler
import ru.ralveto.sdk.datalayer.GidClipboardManager
import ru.ralveto.sdk.datalayer.GidDbAccountStorage
import ru.ralveto.sdk.datalayer.IAccountStorage
import ru.ralveto.sdk.datalayer.IBackendApi
import ru.ralveto.sdk.datalayer.IClipboardManager
import ru.ralveto.sdk.datalayer.IGidApi
import ru.ralveto.sdk.datalayer.IGidAuthHandler
import ru.ralveto.sdk.datalayer.IPathProvider
import ru.ralveto.sdk.exceptions.GidExceptionMessageMatcher
import ru.ralveto.sdk.exceptions.IExceptionMessageMatcher

/**
 * Factory to instantiate all SDK objects
 */
internal class GidFactory : GidServiceLocator.IFactory {
    override fun create(clazz: Class<*>): Any {
        return when {
            // isAssignableFrom holds when clazz is the interface itself or one of its supertypes.
            // Asking for IGidApi matches here, while asking for the concrete GidApi reaches
            // newInstance instead. Any::class.java would match this first branch.
            clazz.isAssignableFrom(IGidApi::class.java) -> createApi()
            clazz.isAssignableFrom(IBackendApi::class.java) -> createBackendApi()
            clazz.isAssignableFrom(IAccountStorage::class.java) -> createAccountStorage()
            clazz.isAssignableFrom(IExceptionMessageMatcher::class.java) -> createExceptionMessageMatcher()
            clazz.isAssignableFrom(IPathProvider::class.java) -> createPathProvider()
            clazz.isAssignableFrom(IClipboardManager::class.java) -> createClipboardManager()
            clazz.isAssignableFrom(IGidAuthHandler::class.java) -> createAuthHandler()
            else -> clazz.newInstance()
        }
    }

    private fun createApi(): IGidApi {
        return GidApiFactory.createApi()
    }

    private fun createBackendApi(): IBackendApi {
        return GidApiFactory.createBackendApi()
    }

    private fun createAccountStorage(): IAccountStorage {
        // The token type is read from the locator when the storage is created, so each storage
        // keeps the value that was current at that moment.
        val context: Context = GidServiceLocator.inject(Context::class.java)
        return GidDbAccountStorage(context, GidServiceLocator.tokenType)
    }

    private fun createExceptionMessageMatcher(): IExceptionMessageMatcher {
        val context: Context = GidServiceLocator.inject(Context::class.java)
        return GidExceptionMessageMatcher(context)
    }

    private fun createPathProvider(): IPathProvider {
        val context: Context = GidServiceLocator.inject(Context::class.java)
        return GidApiPathProvider(context)
    }

    private fun createClipboardManager(): IClipboardManager {
        val context: Context = GidServiceLocator.inject(Context::class.java)
        return GidClipboardManager(context)
    }

    private fun createAuthHandler(): IGidAuthHandler {
        return GidAuthHandler()
    }
}
