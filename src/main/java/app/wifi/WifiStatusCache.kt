/*
 * Holds an integer value, -1 until set, and an enabled flag.
 */
package app.wifi

class WifiStatusCache {
    companion object {

    }
    var value: Int = -1
    var enabled: Boolean = false
}
