package tilemeta

import android.os.Bundle

/**
 * Reads a tile's static visibility from its metadata: "wireless.static.item.visible" (a boolean)
 * and "wireless.static.item.user_visible", three flags "owner:guest:second user" such as "1:1:0".
 * parse() gives null when the tile declares neither.
 */
class TileMetaParser(private val metaData: Bundle) {
    private var visible = true
    private var userState: UserVisibilityState? = null

    fun parse(): TileMetaParser? {
        if (!metaData.containsKey(KEY_VISIBLE) && !metaData.containsKey(KEY_USER_VISIBLE)) {
            return null
        }
        visible = metaData.getBoolean(KEY_VISIBLE, true)
        userState = metaData.getString(KEY_USER_VISIBLE)?.split(":")?.takeIf { it.size == 3 }
            ?.let { UserVisibilityState(it[0], it[1], it[2]) }
        return this
    }

    fun visible(): Boolean = visible

    fun userState(): UserVisibilityState? = userState

    class UserVisibilityState(private val owner: String, private val guest: String, private val secondUser: String) {
        fun ownerState(): String = owner
        fun guestState(): String = guest
        fun secondUserState(): String = secondUser
    }

    companion object {
        private const val KEY_VISIBLE = "wireless.static.item.visible"
        private const val KEY_USER_VISIBLE = "wireless.static.item.user_visible"
    }
}
