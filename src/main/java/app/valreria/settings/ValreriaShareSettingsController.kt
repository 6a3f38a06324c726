/*
 * Decides whether a share settings screen may open by reading a user_consent flag from a content
 * provider, choosing the tablet or phone URI by device type. When consent is still needed, start
 * launches the consent settings activity of the matching package and returns true. Otherwise it
 * registers a package monitor that finishes the fragment if either package's data is cleared. The
 * owner sets fragment before start and calls stop to unregister the monitor.
 */
package app.valreria.settings

import android.content.Context
import android.content.IContentProvider
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.android.internal.content.PackageMonitor
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class ValreriaShareSettingsController {
    /**
     * The consent provider URIs; the tablet one is used when FeatureOption reports a tablet
     * device.
     */
    private val linkerUri: Uri = Uri.parse("content://com.oplus.linker.property")
        .buildUpon()
        .appendPath("op_privacy")
        .build()
    private val linkerUriTablet: Uri = Uri.parse("content://com.oplus.padconnect.provider.UserConsentDataProvider")
        .buildUpon()
        .appendPath("userdata")
        .build()


    /**
     * Only data clears for the phone or tablet package count, and every other package is ignored.
     * Finishing the fragment means the next open goes through start and its consent check again.
     */
    private inner class PackageClearMonitor : PackageMonitor() {
        override fun onPackageDataCleared(packageName: String?, uid: Int) {
            if (packageName != PACKAGE_NAME_PHONE_CONNECT && packageName != PACKAGE_NAME_TABLET_CONNECT) {
                return
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "linker cleared, finish")
            fragment?.finish()
        }
    }

    private val packageListener: PackageClearMonitor = PackageClearMonitor()
    /**
     * Set only when start registers the monitor, so stop unregisters at most once and never a
     * monitor that was not registered.
     */
    private var isRegistered = false
    var fragment: ValreriaShareSettingsFragment? = null

    private fun startActivityInPackage(context: Context, packageName: String, className: String) {
        val intent = Intent()
        intent.setPackage(packageName)
        intent.setClassName(packageName, className)
        CommonUtils.startActivitySafely(context, intent)
    }

    /**
     * Defaults to true, so consent counts as required when the provider is missing, the query
     * throws or returns no row, or the column holds anything but 1. For example, user_consent 1
     * gives false and 0 gives true. The unstable provider is released in finally, even after an
     * error.
     */
    private fun isUserConsentRequired(context: Context): Boolean {
        var personality = true
        val linkerUri = if (FeatureOption.isTabletDevice()) {
            linkerUriTablet
        } else {
            this.linkerUri
        }
        var providerClient: IContentProvider? = null
        try {
            providerClient = context.contentResolver.acquireUnstableProvider(linkerUri)
            if (providerClient == null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "linker may old")
            }
            providerClient?.query(context.attributionSource, linkerUri, null, null, null)?.use {
                if (it.moveToNext()) {
                    val consent = it.getInt(it.getColumnIndex("user_consent"))
                    WirelessLogUtils.logDebugIfEnabled(TAG, "userConsentRequired = $consent")
                    val hasAgreedPrivacy = (consent == 1)
                    personality = !hasAgreedPrivacy
                }
            }
        } catch (throwable: Throwable) {
            WirelessLogUtils.logErrorWithThrowable(TAG, "userConsentRequired", throwable)
        } finally {
            providerClient?.let { context.contentResolver.releaseUnstableProvider(it) }
        }
        return personality
    }

    /**
     * Returns true only when consent is required and the start request was made. The package and
     * class pair follows the same tablet check as the URI choice.
     */
    private fun launchLinkerSettings(context: Context): Boolean {
        var packageName: String
        var className: String
        if (isUserConsentRequired(context)) {
            if (FeatureOption.isTabletDevice()) {
                packageName = PACKAGE_NAME_TABLET_CONNECT
                className = CLASS_NAME_TABLET_CONNECT_SETTING
            } else {
                packageName = PACKAGE_NAME_PHONE_CONNECT
                className = CLASS_NAME_LINKER_SETTING
            }
            startActivityInPackage(context, packageName, className)
            return true
        }
        return false
    }

    /**
     * Falls back to the application context when no fragment is set, so the consent check and
     * redirect can still run, but the monitor is registered only with a fragment. Returns true
     * only when the redirect was launched. False covers a missing context, a missing fragment, and
     * consent already given with the monitor registered.
     */
    fun start(): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate")
        val context = if (fragment == null) WirelessSettingsApp.getAppContext() else fragment!!.context
        if (context == null) {
            return false
        }
        if (launchLinkerSettings(context)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "need to linker")
            isRegistered = false
            return true
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "user has agreed!")
        val valreriaShareSettingsFragment = fragment
        if (valreriaShareSettingsFragment == null) {
            return false
        }
        isRegistered = true
        // Monitor callbacks are delivered on the main looper.
        packageListener.register(valreriaShareSettingsFragment.context, Looper.getMainLooper(), false)
        return false
    }

    /**
     * Clearing isRegistered before unregistering makes a second call do nothing.
     */
    fun stop() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy")
        if (isRegistered) {
            isRegistered = false
            packageListener.unregister()
        }
    }


    companion object {
        private const val PACKAGE_NAME_PHONE_CONNECT = "com.oplus.linker"
        private const val PACKAGE_NAME_TABLET_CONNECT = "com.oplus.padconnect"
        private const val CLASS_NAME_LINKER_SETTING = "$PACKAGE_NAME_PHONE_CONNECT.synergy.ui.activity.ConnectPCSettingsActivity"
        private const val CLASS_NAME_TABLET_CONNECT_SETTING = "$PACKAGE_NAME_TABLET_CONNECT.ui.ConnectPadSettingsActivity"
        private const val TAG = "WS_ValreriaShareSettingsController"
    }
}
