package ru.ralveto.sdk.businesslayer

import java.io.IOException
import org.json.JSONException
import ru.ralveto.sdk.GidServiceLocator
import ru.ralveto.sdk.objects.GidConfig

/**
 * execute blocks and may throw; GidProvider runs it in a coroutine.
 */
abstract class AbstractRequest<RESPONSE : Any?> {
    protected val config: GidConfig by lazy { GidServiceLocator.inject(GidConfig::class.java) }

    @Throws(IOException::class, JSONException::class)
    abstract fun execute(): RESPONSE?
}
