/*
 * Serves a one-value summary string for the factory reset entry through the provider call()
 * method, while query, insert, update, delete and getType return only null or zero. The caller
 * asks for getDynamicSummary and reads the string from the returned bundle under the settings
 * summary key. getSummary picks the text that mentions telephony only on devices where telephony
 * is supported.
 */
package com.oplus.wirelesssettings.recovery

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.TelephonyUtils

/**
 * 为恢复出厂设置提供动态summary内容
 * Provider of the dynamic summary shown for factory reset in Settings.
 */
class FactoryResetSummaryProvider : ContentProvider() {

    /**
     * Returns true with no setup, since the summary is resolved fresh on each call.
     */
    override fun onCreate(): Boolean = true

    /**
     * An unknown method still gets a non-null but empty Bundle, so callers must check for the key
     * rather than for null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ret = Bundle()
        if (METHOD_NAME_GET_SUMMARY == method) {
            ret.putString(SUMMARY_KEY, getSummary())
        }
        return ret
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    private fun getSummary(): String {
        // The non-null assertion on context throws if the provider is not yet attached; calls
        // arriving through call() come after attachment.
        return context!!.getString(
            if (TelephonyUtils.isSupportTelephony()) {
                StringRes.factory_reset_summary_with_telephony
            } else StringRes.factory_reset_summary
        )
    }

    companion object {
        // 提供给Settings的key--"com.android.settings.summary"
        private const val SUMMARY_KEY = "com.android.settings.summary"

        // 提供给Settings的接口方法名--"getDynamicSummary"
        private const val METHOD_NAME_GET_SUMMARY = "getDynamicSummary"
    }
}
