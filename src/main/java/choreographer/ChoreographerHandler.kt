/*
 * Builds a main-thread coroutine dispatcher on an asynchronous Handler. If any step throws,
 * dispatcher is null.
 */
package choreographer

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object ChoreographerHandler {

    @JvmField
    val dispatcher = kotlin.runCatching {
        HandlerDispatcher(createHandler(Looper.getMainLooper(), true)) as CoroutineScopeBase
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler =
        if (async) Handler::class.java.getDeclaredMethod(
            "createAsync", Looper::class.java
        ).invoke(null, looper) as Handler
        else Handler(looper)

    @Volatile
    private var choreographer: Choreographer? = null
}
