/*
 * Wraps the collector in a SafeCollector bound to the caller's coroutine context, runs produce
 * through it, and releases the wrapper in finally even when produce throws.
 */
package flow.base

import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext

abstract class AbstractFlow<T> : Flow<T> {
    abstract suspend fun produce(collector: FlowCollector<T>)

    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            produce(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
