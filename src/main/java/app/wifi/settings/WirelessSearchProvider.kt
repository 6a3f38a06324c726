/*
 * Builds the two cursors the wireless search exposes by running every entry in a fixed list
 * against a new cursor. Each build creates a new WifiSettingsState from the stored context and
 * passes that same instance to every entry.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract

class WirelessSearchProvider(private val mContext: Context) {

    /**
     * The list is built once per provider, so the choices the items make at construction last as
     * long as the provider. Rows are appended in this order.
     */
    private val searchItems = arrayOf(
        WifiPageIndex(),
        BluetoothSearchItem(),
        TetherPageIndex(),
        WlanAssistantPageIndex(),
        WlanAdvancedPageIndex(),
        VpnPageIndex(),
        WifiTetherSearchItem(),
        WifiP2pSearchItem(),
        WifiApSearchItem(),
        SlaPageIndex(),
        DualWifiSearchItem(),
        BluetoothAdvancedSearchItem(),
        SearchCursorProvider(),
        TvConnectPageIndex(),
        OsaifuNfcSearchItem(),
        WlanVersionPageIndex(),
        NfcSearchItem(),
        BeamSearchItem(),
        DnsSearchItem(),
        PhoneLinkSearchItem(),
        SavedWlanSearchItem(),
        AndroidAutoSearchItem(),
        BlackListSearchItem(),
        ValreriaSharePageIndex()
    )

    fun buildNonIndexableKeysCursor(): MatrixCursor {
        // This cursor has one key column, and entries append rows to it with addKey or addToggle.
        val cursor = MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        val state = WifiSettingsState(mContext)
        searchItems.forEach { it.addNonIndexableKeys(mContext, cursor, state) }
        return cursor
    }

    /**
     * Entries may skip their row, so this cursor can hold fewer rows than the list has entries.
     */
    fun buildIndexableCursor(): MatrixCursor {
        val cursor = MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
        val state = WifiSettingsState(mContext)
        searchItems.forEach { it.addIndexableData(mContext, cursor, state) }
        return cursor
    }
}
