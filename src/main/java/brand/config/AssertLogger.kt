/*
 * Wraps android.util.Log: debug lines print only when the persist.sys.assert.panic property is
 * true, errors always print, and a null tag drops either call.
 */
package brand.config

import android.os.SystemProperties
import android.util.Log

object AssertLogger {

    private var panicCache: Boolean? = null

    val isPanicEnabled: Boolean
        get() {
            // Read once on first access; later property changes go unseen.
            if (panicCache == null) {
                panicCache = SystemProperties.getBoolean("persist.sys.assert.panic", false)
            }
            return panicCache as Boolean
        }

    @JvmStatic
    fun debug(name: String?, log: String?) {
        if (name == null) {
            return
        }
        if (isPanicEnabled) {
            Log.d(name, log.toString())
        }
    }

    @JvmStatic
    fun error(name: String?, log: String?) {
        if (name == null) {
            return
        }
        Log.e(name, log.toString())
    }
}
