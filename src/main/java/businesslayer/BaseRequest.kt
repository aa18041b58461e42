package businesslayer

import auth.ClientConfig
import core.ServiceLocator
import java.io.IOException
import org.json.JSONException

/**
 * execute blocks and may throw; GidProvider runs it in a coroutine.
 */
abstract class BaseRequest<RESPONSE : Any?> {
    protected val config: ClientConfig by lazy { ServiceLocator.get(ClientConfig::class.java) }

    @Throws(IOException::class, JSONException::class)
    abstract fun execute(): RESPONSE
}
