/*
 * Keeps long values by key in a private SharedPreferences file named "utrace", opened on first use
 * with whichever context arrives and reused afterwards. A blank key is ignored, so reads return 0
 * and writes or removals do nothing.
 */
package app.trace

import android.content.Context
import android.content.SharedPreferences

object TraceStore {
    private var prefs: SharedPreferences? = null
    private fun getPrefs(context: Context): SharedPreferences {
        if (prefs == null) {
            prefs = context.getSharedPreferences("utrace", Context.MODE_PRIVATE)
        }
        return prefs!!
    }

    fun readLong(context: Context, key: String): Long {
        if (key.isBlank()) {
            return 0L
        }
        return getPrefs(context).getLong(key, 0L)
    }

    fun putLong(context: Context, key: String, value: Long) {
        if (key.isBlank()) {
            return
        }
        val editor = getPrefs(context).edit()
        editor.putLong(key, value)
        // apply updates memory at once and writes to disk later, so a following readLong sees the
        // new value.
        editor.apply()
    }

    fun remove(context: Context, key: String) {
        if (key.isBlank()) {
            return
        }
        val editor = getPrefs(context).edit()
        editor.remove(key)
        editor.apply()
    }
}
