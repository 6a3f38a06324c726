/*
 * Sealed base type that combines MainCoroutineDispatcher with Delay for delayed resumption.
 */
package choreographer

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class CoroutineScopeBase : MainCoroutineDispatcher(), Delay
