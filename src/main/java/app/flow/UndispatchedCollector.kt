package app.flow

import gd.l0_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

internal class UndispatchedCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    /**
     * Computed once from the constructor's context and reused for every emit call.
     */
    private val threadContext = l0_2.b(context)

    // Forwards each value to the downstream collector
    private val collectAction: suspend (T) -> Unit = { value -> collector.emit(value) }

    /**
     * Each value goes through collectAction with the same context and threadContext.
     */
    override suspend fun emit(value: T) = fd.f_2.b(context, value, threadContext, collectAction)
}
