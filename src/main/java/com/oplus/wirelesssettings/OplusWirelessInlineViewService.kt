/*
 * Serves inline views by category: for the Bluetooth quick-settings detail category it inflates a
 * fragment host layout holding a BluetoothTileDetailFragment, and for any other category it
 * returns null. The layout is themed on the caller's display context before inflation. onCreate
 * and onDestroy only add debug logging around the base service lifecycle.
 */
package com.oplus.wirelesssettings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import app.pencil.BluetoothTileDetailFragment
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.widget.FragmentHostLayout
import bridanex.BridaNexService

class OplusWirelessInlineViewService : BridaNexService() {

    override fun createView(category: String?, bundle: Bundle?, displayContext: Context): View? {

        WirelessLogUtils.logDebugIfEnabled(getLogTag(), "onCreateInlineView: category = $category")

        return when (category) {
            "oplus.inlineui.category.QS_DETAIL_BLUETOOTH" -> inflateBluetoothLayout(displayContext)
            else -> null
        }
    }

    override fun onCreate() {
        super.onCreate()
        WirelessLogUtils.logDebugIfEnabled(getLogTag(), "onCreate: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        WirelessLogUtils.logDebugIfEnabled(getLogTag(), "onDestroy: ")
    }

    private fun inflateBluetoothLayout(context: Context): View? {
        // Theme and overlays are applied before inflating because inflated views read their
        // attributes from the context when they are created.
        context.setTheme(StyleRes.BLUETOOTH_DETAIL)
        COUIThemeOverlay.getInstance().applyThemeOverlays(context)
        val layout = LayoutInflater.from(context)
            .inflate(LayoutRes.BLUETOOTH_DETAIL, null) as? FragmentHostLayout

        layout?.let {
            // A null fragment manager skips the transaction and the bare layout is still returned;
            // if inflation did not yield a FragmentHostLayout, layout is null and so is the
            // result.
            val fm = it.supportFragmentManager
                ?: return@let
            val transaction = fm.beginTransaction()
            val fragment: Fragment = fm.findFragmentByTag(getLogTag())
                ?: BluetoothTileDetailFragment()
            // Reuse the fragment if it is already attached, otherwise add it to the host
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                transaction.add(
                    ResourceIds.FRAGMENT_CONTAINER, fragment, getLogTag()
                )
            }
            transaction.commit()
        }
        return layout
    }
}
