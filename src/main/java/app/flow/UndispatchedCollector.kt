/*
 * Wraps a FlowCollector so each value is emitted in a given context without redispatching. The
 * suppression allows calls into kotlinx.coroutines internals, and thread-context elements are
 * computed once and reused.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

internal class UndispatchedCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    private val threadContext = threadContextElements(context)

    // Forwards each value to the downstream collector
    private val collectAction: suspend (T) -> Unit = { value -> collector.emit(value) }

    override suspend fun emit(value: T) = withContextUndispatched(context, value, threadContext, collectAction)
}
