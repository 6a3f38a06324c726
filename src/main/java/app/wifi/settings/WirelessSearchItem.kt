/*
 * Base class for the search items. The constructor fixes the page's XML, path titles, action,
 * target class, icon and package, and the provider calls the two open methods with a shared cursor
 * and state. addKey writes a one-value row, and addToggle appends ;enable or ;disable to the key
 * first. By default, addIndexableData writes one row per call and addNonIndexableKeys writes none.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract
import com.android.settings.SettingsActivity
import com.oplus.wirelesssettings.DrawableRes

abstract class WirelessSearchItem(
    private val xmlResId: Int,
    private val mPathStrId: IntArray,
    private val mAction: String,
    private val mClass: String = SettingsActivity::class.java.name,
    private val iconResId: Int = DrawableRes.defaultSearchIcon,
    private val mPackage: String = APP_PKG_NAME
) {
    companion object {
        private const val APP_PKG_NAME = "com.oplus.wirelesssettings"
        private const val TOGGLE_ENABLE_SUFFIX = ";enable"
        private const val TOGGLE_DISABLE_SUFFIX = ";disable"
        /**
         * Kept in the companion object and never reset, so the numbers keep rising across all
         * items and across repeated cursor builds.
         */
        private var rowCounter = 0

        /**
         * Resolves each id with context.getString and joins the results with ; and no trailing
         * separator. For example, three ids give "A;B;C", and an empty array gives no text.
         */
        private fun joinKeywords(context: Context, keywordResIds: IntArray): String {
            val sb = StringBuilder()
            val last = keywordResIds.size - 1
            keywordResIds.forEachIndexed { index, keywordResId ->
                sb.append(context.getString(keywordResId))
                if (index != last) {
                    sb.append(";")
                }
            }
            return sb.toString()
        }

        /**
         * For example, ("open_ap", true) gives open_ap;enable and ("open_ap", false) gives
         * open_ap;disable.
         */
        fun buildToggleKey(key: String, enabled: Boolean): String {
            return if (enabled) "$key$TOGGLE_ENABLE_SUFFIX" else "$key$TOGGLE_DISABLE_SUFFIX"
        }
    }

    fun addToggle(key: String, cursor: MatrixCursor, enabled: Boolean) {
        addKey(buildToggleKey(key, enabled), cursor)
    }

    fun addKey(key: String, cursor: MatrixCursor) {
        // The row holds one value, matching the one-column key cursor the provider builds.
        cursor.addRow(arrayOf(key))
    }

    open fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
    }

    open fun addIndexableData(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // The array is sized to the cursor's full column list, because MatrixCursor.addRow needs
        // the array length to match the column count. Positions 0 to 6 are filled in order, and
        // any later columns stay null.
        val row = arrayOfNulls<Any>(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.size)
        // This is a pre-increment, so the first row ever written gets 1.
        row[0] = ++rowCounter
        row[1] = xmlResId
        row[2] = joinKeywords(context, mPathStrId)
        row[3] = iconResId
        row[4] = mAction
        row[5] = mPackage
        row[6] = mClass
        cursor.addRow(row)
    }
}
