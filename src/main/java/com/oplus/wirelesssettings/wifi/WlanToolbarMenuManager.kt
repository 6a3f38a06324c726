/*
 * Runs the WLAN page's toolbar menu and carries QR-code scan results back to that page. The owner
 * first inflates one of the two menus and then calls setupToolbar. That call removes the
 * more-settings item for guests or when hideScanEntry is set, makes this class the click listener,
 * caches the scan item and joins the fragment's settings lifecycle. The lifecycle then registers
 * the result receiver on create and unregisters it on destroy. sendQrCodeScanResult broadcasts a
 * scanned code, limited to this package and permission, and the receiver hands it to
 * QrCodeResultHandler.
 */
package com.oplus.wirelesssettings.wifi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.settings.SettingsActivity
import com.android.settings.SettingsPreferenceFragment
import com.oplus.wirelesssettings.MenuRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.wifi.dpp.view.QrcodeActivity
import app.valreria.settings.MoreSettingsFragment
import wifi.config.QrCodeResultHandler

internal class WlanToolbarMenuManager constructor(
    val mActivity: Activity, private val mToolbar: Toolbar,
    private val hideScanEntry: Boolean, mFragment: SettingsPreferenceFragment
) : Toolbar.OnMenuItemClickListener, LifecycleObserver {
    private val fragment: SettingsPreferenceFragment

    /**
     * lateinit: it is set only in setupToolbar, so calling setScanEntryVisible before setup throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mMenuItemScanEntry: MenuItem

    private val resultReceiver = QrScanResultReceiver()

    fun inflateConnectedMenu() {
        mToolbar.inflateMenu(MenuRes.connectedMenu)
    }

    fun inflateDefaultMenu() {
        mToolbar.inflateMenu(MenuRes.defaultMenu)
    }

    fun setupToolbar() {
        val menu = mToolbar.menu
        if ((CommonUtils.isGuestUser(mActivity) || hideScanEntry) && menu != null) {
            menu.removeItem(ResourceIds2.moreSettingsEntry)
        }
        mToolbar.setOnMenuItemClickListener(this)
        // The menu must already contain the scan item, so one of the inflate methods has to run
        // before setupToolbar.
        mMenuItemScanEntry = mToolbar.menu.findItem(ResourceIds2.scanEntry)
        mMenuItemScanEntry.setTitle(StringRes.scanEntryTitle)

        fragment.setHasOptionsMenu(true)
        // Ties the receiver's registration to the fragment: onCreate and onDestroy below run on
        // its ON_CREATE and ON_DESTROY events.
        fragment.settingsLifecycle.addObserver(this)
    }

    fun setScanEntryVisible(visible: Boolean) {
        mMenuItemScanEntry.setVisible(visible)
        // Asks the activity to rebuild its options menu so the visibility change is drawn.
        mActivity.invalidateOptionsMenu()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val filter = IntentFilter(ACTION_RESULT_QR_CODE_SCAN)
        // Only senders that hold this permission can deliver to the receiver; the null handler
        // means onReceive runs on the main thread.
        mActivity.registerReceiver(
            resultReceiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE",
            null
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mActivity.unregisterReceiver(resultReceiver)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            ResourceIds2.moreSettingsEntry -> {
                UserActionStatistics.reportCommonEvent(
                    mActivity, "2010201",
                    201020011, null
                )
                val intent = Intent()
                intent.setClass(mActivity, SettingsActivity::class.java)
                // This extra names the fragment class that SettingsActivity should show.
                intent.putExtra(
                    ":settings:show_fragment",
                    MoreSettingsFragment::class.java.canonicalName
                )
                CommonUtils.startActivitySafely(mActivity, intent)
                return true
            }

            ResourceIds2.scanEntry -> {
                val oplusQrcodeScanAndGenActivity = QrcodeActivity::class.java
                val intent = Intent(mActivity, oplusQrcodeScanAndGenActivity)
                // setFlags replaces every flag set before, leaving only FLAG_ACTIVITY_NEW_TASK on
                // the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                CommonUtils.startActivitySafely(mActivity, intent)
                mActivity.overridePendingTransition(
                    SettingsUtils.firstSettingType,
                    SettingsUtils.fourthSettingType
                )
                UserActionStatistics.reportCommonEvent(
                    mActivity, "2010201",
                    2010201005, null
                )
                return true
            }

            else -> return false
        }
    }

    private inner class QrScanResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The action is checked again even though the filter matches only this action. The
            // whole intent, with its rawResult extra, goes to a new QrCodeResultHandler for the
            // activity.
            intent?.takeIf { ACTION_RESULT_QR_CODE_SCAN == it.action }
                ?.also { QrCodeResultHandler(mActivity).handle(it) }
        }
    }

    companion object {
        private const val ACTION_RESULT_QR_CODE_SCAN = "action.result.qr.code.scan"

        /**
         * setPackage limits delivery to com.oplus.wirelesssettings, and the permission argument
         * limits it to receivers holding that permission, matching the registration in onCreate.
         */
        fun sendQrCodeScanResult(context: Context, qrCode: String) {
            val intent = Intent(ACTION_RESULT_QR_CODE_SCAN)
            intent.putExtra("rawResult", qrCode)
            intent.setPackage("com.oplus.wirelesssettings")
            CommonUtils.sendBroadcastWithPermissionSafely(
                context,
                intent, "oplus.permission.OPLUS_COMPONENT_SAFE"
            )
        }
    }

    init {
        fragment = mFragment
    }
}
