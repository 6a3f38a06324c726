/*
 * Serves as an IPC endpoint through call() only, where a caller reports a connected-client count
 * that is passed to SoftApCardController. The query, insert, update and delete methods store
 * nothing and return null or 0. Any call that has extras gets back a bundle with result set to
 * true.
 */
package com.oplus.wirelesssettings.wifi.tether.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import cyrato.SoftApCardController

class WifiApSeedProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Without extras there is no count to read, so the caller gets null instead of a result
        // bundle.
        if (method == null || extras == null) {
            return null
        }
        val result = Bundle()
        if (method == METHOD_NAME_SET_COUNT) {
            // Bundle.getInt gives 0 when the key is absent, so a call without ap_count sets the
            // count to 0.
            val wifiApCount = extras.getInt(KEY_AP_COUNT)
            WirelessLogUtils.logDebugIfEnabled(TAG, "ap connect count : $wifiApCount")
            SoftApCardController.getInstance().setConnectedClientCount(wifiApCount)
        }
        // Set to true for any method name, including ones this provider does not handle.
        result.putBoolean(KEY_RESULT, true)
        return result
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {
        private const val METHOD_NAME_SET_COUNT = "setWifiApConnectCount"
        private const val KEY_AP_COUNT = "ap_count"
        private const val KEY_RESULT = "result"
        private const val TAG = "WifiApSeedProvider"
    }
}
