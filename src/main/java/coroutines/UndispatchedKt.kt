package coroutines

import continuations.Continuation

import functions.Function2

import intrinsics.CoroutineIntrinsics

import jobs.CompletedWithFailure
import jobs.JobStates

import kotlinx.coroutines.internal.e0_2
import kotlinx.coroutines.internal.y_2

import probes.Probes

import unsigned.Result
import unsigned.ResultFailures

/**
 * Runs [block] on the current thread with the context of [completion] installed and resumes
 * [completion] with the outcome unless the block suspended.
 */
fun <R, T> startCoroutineUndispatched(
    block: Function2<R, Continuation<T>, Any?>,
    receiver: R,
    completion: Continuation<T>
): Unit {
    val actualCompletion = Probes.probeCreated(completion)
    val r = try {
        val context = completion.context
        // The value from c is handed back to a in the finally block. That pairing runs even when
        // block throws.
        val result = e0_2.c(context, null)
        try {
            block.invoke(receiver, actualCompletion)
        } finally {
            e0_2.a(context, result)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.constructorImpl(ResultFailures.createFailure(e)))
        return
    }
    // A suspended block resumes the continuation itself later, so resuming here would complete it
    // twice.
    if (r === CoroutineIntrinsics.suspendedMarker()) return
    actualCompletion.resumeWith(Result.constructorImpl(r))
}

/**
 * Runs [block] directly with [completion] and completes it with the outcome, returning the
 * suspended marker while the result is not available yet.
 */
fun <T, R> startUninterceptedOrReturn(
    completion: y_2<T>,
    receiver: R,
    block: Function2<R, Continuation<T>, Any?>
): Any? = try {
    block.invoke(receiver, completion)
} catch (e: Throwable) {
    CompletedWithFailure(e)
}.let { result: Any? ->
    if (result === CoroutineIntrinsics.suspendedMarker()) {
        CoroutineIntrinsics.suspendedMarker()
    } else {
        val state = completion.Y(result)
        // PENDING means the outcome is not available yet, so the caller receives the suspended
        // marker.
        if (state === JobStates.PENDING) {
            CoroutineIntrinsics.suspendedMarker()
        } else {
            if (state is CompletedWithFailure) {
                // A failed state is rethrown to the caller rather than returned as a value.
                throw state.cause
            } else {
                JobStates.unboxState(state)
            }
        }
    }
}
