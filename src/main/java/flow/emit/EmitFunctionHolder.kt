@file:JvmName("EmitFunctionHolder")

package flow.emit

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

// FlowCollector.emit seen as a plain function of (collector, value, continuation)
@Suppress("UNCHECKED_CAST")
private val emitFunction =
    FlowCollector<Any>::emit as Function3<FlowCollector<Any>, Any, Continuation<Unit>, Any?>

/**
 * Returns the same cached function object on every call.
 */
fun getEmitFunction(): Function3<FlowCollector<Any>, Any, Continuation<Unit>, Any?> {
    return emitFunction
}
