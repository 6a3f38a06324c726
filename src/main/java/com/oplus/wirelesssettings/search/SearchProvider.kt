/*
 * Feeds the settings search index for this app: onCreate sets up the app-wide context holders and
 * builds a WirelessSearchProvider, and the query methods delegate to it. When the loader is absent
 * or returns null, each query falls back to an empty cursor with the contract's columns. Raw data
 * is always an empty cursor.
 */
package com.oplus.wirelesssettings.search

import android.database.Cursor
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract
import android.provider.SearchIndexablesProvider
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.CommonAppHolder
import app.wifi.settings.WirelessSearchProvider

/**
 * 索引搜索入口
 */
class SearchProvider : SearchIndexablesProvider() {
    /** 索引加载器 */
    private var mLoader: WirelessSearchProvider? = null

    override fun onCreate(): Boolean {
        WirelessSettingsApp.setAppContext(context)
        CommonAppHolder.init(context)
        // The context is set when the provider is attached, before onCreate runs, so the assertion
        // holds here.
        mLoader = WirelessSearchProvider(context!!)
        return true
    }

    override fun queryXmlResources(projection: Array<out String>?): Cursor? =
        mLoader?.buildIndexableCursor()
            ?: MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS)

    @Suppress("EmptyFunctionBlock")
    override fun queryRawData(projection: Array<out String>?): Cursor? =
        MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS)

    override fun queryNonIndexableKeys(projection: Array<out String>?): Cursor? =
        mLoader?.buildNonIndexableKeysCursor()
            ?: MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
}
