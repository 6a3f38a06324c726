/*
 * Shows a caller-supplied connection-info string as the row's summary, on top of the saved-entry
 * row that the parent classes bind.
 */
package com.oplus.settingslib.wifi

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.ResourceIds2

class OplusConnectionInfoWifiEntryPreference(mEntry: WifiEntry, mContext: Context) :
    OplusSavedWifiEntryPreference(mEntry, mContext) {
    private var connectionInfo: String? = null
    /**
     * Stores the text and calls notifyChanged so the row is bound again. A null or empty value
     * leaves whatever summary the parent bound.
     */
    fun setConnectionInfo(info: String?) {
        connectionInfo = info
        notifyChanged()
    }

    override fun onBindViewHolder(view: PreferenceViewHolder) {
        super.onBindViewHolder(view)
        if (!TextUtils.isEmpty(connectionInfo)) {
            var summaryView =
                view.findViewById(android.R.id.summary) as? TextView
            // The summary TextView stays inside a ViewStub until it is first needed. The stub is
            // inflated once, and the summary is then looked up again by its id.
            if (summaryView == null) {
                val stub: ViewStub =
                    view.findViewById(ResourceIds2.summaryStub) as ViewStub
                stub.inflate()
                summaryView =
                    view.findViewById(android.R.id.summary) as? TextView
            }
            summaryView?.text = connectionInfo
            summaryView?.visibility = View.VISIBLE
        }
    }
}
