/*
 * Default ClassFactory for ServiceLocator: it maps a requested type to a newly built
 * implementation, pulling Context and tokenType from ServiceLocator where needed. The when
 * branches are tried top to bottom and the first match wins; any type that matches none of them is
 * created by reflection.
 */
package sdk

import android.content.Context
import api.error.ErrorMessageProvider
import api.error.LocalizedErrorMessages
import app.auth.AccountTokenStore
import app.auth.AppContextHolder
import app.auth.LoginListener
import app.auth.LoginLogger
import app.auth.PublicTokenApi
import app.auth.SessionService
import app.auth.Storage
import app.auth.UrlProvider
import app.auth.UrlSource
import app.auth.UserInfoApi
import sdk.ServiceLocator.ClassFactory

internal class ServiceFactory : ClassFactory {

    override fun createInstance(clazz: Class<*>): Any? {
        // isAssignableFrom matches when the requested class is the listed interface or one of its
        // supertypes, so a request for Any would be served by the UserInfoApi branch. The else
        // branch calls clazz.newInstance(), which needs a public no-argument constructor and fails
        // for interfaces.
        return when {
            clazz.isAssignableFrom(UserInfoApi::class.java) -> createUserInfoClient()
            clazz.isAssignableFrom(PublicTokenApi::class.java) -> createAuthCodeClient()
            clazz.isAssignableFrom(Storage::class.java) -> createStorage()
            clazz.isAssignableFrom(ErrorMessageProvider::class.java) -> createErrorMessageProvider()
            clazz.isAssignableFrom(UrlSource::class.java) -> createEndpoints()
            clazz.isAssignableFrom(SessionService::class.java) -> createSessionService()
            clazz.isAssignableFrom(LoginListener::class.java) -> createLoginListener()
            else -> clazz.newInstance()
        }
    }

    fun createStorage(): Storage {
        val context = ServiceLocator.get(Context::class.java)
        // tokenType is lateinit, so resolving Storage before GidSdk.initialize has set it throws.
        val tokenType = ServiceLocator.tokenType

        return AccountTokenStore(context, tokenType)
    }

    fun createUserInfoClient(): UserInfoApi {
        return ClientFactory.instance.userInfoApi()
    }

    fun createAuthCodeClient(): PublicTokenApi {
        return ClientFactory.instance.publicTokenApi()
    }

    fun createLoginListener(): LoginListener {
        return LoginLogger()
    }

    fun createSessionService(): SessionService {
        val context = ServiceLocator.get(Context::class.java)
        return AppContextHolder(context)
    }

    fun createErrorMessageProvider(): ErrorMessageProvider {
        val context = ServiceLocator.get(Context::class.java)
        return LocalizedErrorMessages(context)
    }

    fun createEndpoints(): UrlSource {
        val context = ServiceLocator.get(Context::class.java)
        return UrlProvider(context)
    }

}
