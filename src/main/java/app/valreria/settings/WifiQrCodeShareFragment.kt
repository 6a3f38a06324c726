/*
 * Shows a QR code, and optionally the password, for a Wi-Fi network or hotspot whose details the
 * host activity passes in as intent extras, with a nearby-sharing shortcut on export builds.
 * onCreate reads the share type and password mode from the intent and registers a receiver for the
 * matching Wi-Fi or hotspot state broadcast. Each onResume encodes the QR bitmap on a background
 * thread and hands it to the main thread, then sets the title from the ssid and resolves the
 * nearby-sharing target. The state receiver, the satellite listener, a failed QR build and the
 * nearby-share tap all leave through finish(). onDestroy unregisters the receiver and recycles the
 * bitmap.
 */
package app.valreria.settings

import wifi.DeviceCapability

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.text.BidiFormatter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.android.internal.app.chooser.DisplayResolveInfo
import com.android.internal.app.chooser.TargetInfo
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.UserActionStatistics
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.biometric.BiometricPromptManager
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.WifiQrCodeShareActivity

import java.util.HashMap

import com.google.zxing.WriterException

import wifi.share.QrCodeGenerator

class WifiQrCodeShareFragment : Fragment(), View.OnClickListener, SatelliteManager.SatelliteStateChangeListener {

    private val views = mutableMapOf<Int, View>()

    /**
     * Wraps the password so that right-to-left or mixed-direction text keeps its order after the
     * prefix string.
     */
    private val mBidiFormatter = BidiFormatter.getInstance()
    private lateinit var mActivity: Activity
    private lateinit var mIntent: Intent
    private lateinit var mToolBar: COUIToolbar
    private lateinit var mQrCodeView: ImageView
    private lateinit var mNearbyShare: LinearLayout
    private lateinit var mNearbyShareIcon: ImageView
    private lateinit var mNearbyShareText: TextView
    private lateinit var line: LinearLayout
    private lateinit var mPassword: TextView
    /**
     * Set only when a nearby-share target resolves, and then forwarded unchanged by
     * startToNearbyShare; otherwise it stays null.
     */
    private var credentialsBundle: Bundle? = null
    /**
     * 0 means a Wi-Fi network share and any other value means a hotspot share; it picks the
     * broadcast action in onCreate and the event id in reportPageView.
     */
    private var mShareType = 0
    /**
     * Written only on the main thread by generateQrCode and released in onDestroy.
     */
    private var mQrCodeBitmap: Bitmap? = null
    /**
     * Created on the first tap of the hidden-password link and reused for later taps.
     */
    private var mBiometricPromptManager: BiometricPromptManager? = null
    private var mShowPasswordDirectly = true

    companion object

    // Closes the page once the shared network (Wi-Fi or hotspot) is turned off.
    private val mWifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // For Wi-Fi the state comes from the broadcast extra, which defaults to UNKNOWN, so a
        // broadcast without the extra closes nothing. For the hotspot, WifiManager is queried for
        // its current state instead. Any other action or state returns early.
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            val action: String = intent.action ?: return
            // The chosen string is used only for the log line.
            val reason = when (action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    if (IntentUtils.getIntExtra(
                            intent,
                            WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN
                        ) == WifiManager.WIFI_STATE_DISABLED
                    ) {
                        "Wifi is disabled."
                    } else return
                }
                WifiManager.WIFI_AP_STATE_CHANGED_ACTION -> {
                    if (DeviceCapability.getWifiManager(context).wifiApState ==
                        WifiManager.WIFI_AP_STATE_DISABLED) {
                        "wifi ap disable called"
                    } else return
                }
                else -> return
            }
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", reason)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "onCreate")
        // Without a host activity there are no extras to read, so the method stops before touching
        // the intent or registering the receiver.
        mActivity = activity ?: run {
            finish()
            return
        }
        val intent = mActivity.intent
        if (intent == null) {
            WirelessLogUtils.logError("WifiQrCodeShareFragment", "Intent is null.")
            finish()
        }
        mIntent = intent
        // Missing extras give a Wi-Fi share (0) and a password shown without authentication
        // (true).
        mShareType = IntentUtils.getIntExtra(mIntent, "oplus.wlan.tether.shareType", 0)
        mShowPasswordDirectly = IntentUtils.getBooleanExtra(mIntent, "show.psd.directly", true)
        // Only the action that matches the share type is registered, so a hotspot share is not
        // closed when Wi-Fi turns off, and the reverse.
        val filter = IntentFilter()
        filter.addAction(
            if (mShareType == 0)
                WifiManager.WIFI_STATE_CHANGED_ACTION
            else WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
        // The registration spans the whole fragment life, through stop and start, until the
        // unregister in onDestroy.
        mActivity.registerReceiver(mWifiStateReceiver, filter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.wifi_qrcode_share_content, null, false)

        mQrCodeView = contentView.findViewById(R.id.qr_code_img)!!
        mNearbyShare = contentView.findViewById(R.id.nearby_share)!!
        mNearbyShareIcon = contentView.findViewById(R.id.icon)!!
        mNearbyShareText = contentView.findViewById(R.id.text)!!
        line = contentView.findViewById(R.id.line)!!

        val toolBar: COUIToolbar = contentView.findViewById(R.id.toolbar_ssid)!!
        // This must run before setupToolbar and before onResume calls getToolBar, because reading
        // the lateinit mToolBar earlier throws.
        setToolBar(toolBar)
        setupToolbar()

        mPassword = contentView.findViewById(R.id.password)!!
        // This relies on mIntent from onCreate and on mPassword having just been found.
        initPasswordView()
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "onDestroy")
        mActivity.unregisterReceiver(mWifiStateReceiver)
        // The isRecycled check skips a bitmap that is already released. Nulling the field
        // afterwards keeps later code from drawing a recycled bitmap.
        mQrCodeBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        mQrCodeBitmap = null
    }

    override fun onResume() {
        WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "onResume")
        super.onResume()
        // onResume runs on every return to the foreground, so the QR code, title, nearby row and
        // page-view report are all redone each time.
        val qrCodeContent = IntentUtils.getStringExtra(mIntent, "qr_code_content")
        ThreadUtils.postOnBackgroundThread { generateQrCode(qrCodeContent) }
        val ssid = IntentUtils.getStringExtra(mIntent, "ssid")
        // When the ssid is missing or empty, the toolbar keeps whatever title it already had.
        if (ssid == null || TextUtils.isEmpty(ssid)) {
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "ssid is not found")
        } else getToolBar().setTitle(ssid)
        initNearbyShareView(mIntent)
        reportPageView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removeListener in onStop, so the fragment is registered only while it is
        // started.
        SatelliteManager.addListener(mActivity, this)
    }

    override fun onStop() {
        super.onStop()
        SatelliteManager.removeListener(this)
    }

    /**
     * Only a switch to a satellite network closes the page, and only when the host is
     * WifiQrCodeShareActivity. Transitions are disabled before finish(). A false value does
     * nothing.
     */
    override fun onUsingSatelliteNetworkChange(connected: Boolean) {
        if (connected) {
            val safeActivity: WifiQrCodeShareActivity? = mActivity as? WifiQrCodeShareActivity
            if (safeActivity != null) {
                safeActivity.setTransitionEnabled(false)
                finish()
            }
        }
    }

    fun getToolBar() = mToolBar
    fun setToolBar(toolBar: COUIToolbar) {
        mToolBar = toolBar
    }

    private fun onCancelMenuClick(item: MenuItem): Boolean {
        // The dialog is reached by climbing two parent levels: the panel fragment, then the bottom
        // sheet fragment. If either cast fails, nothing is dismissed, but the click is still
        // reported as handled.
        val panelFragment = this.parentFragment as? COUIPanelFragment
        val bottomSheetDialogFragment = panelFragment?.parentFragment as? COUIBottomSheetDialogFragment
        bottomSheetDialogFragment?.dialog?.dismiss()
        return true
    }

    fun setupToolbar() {
        getToolBar().run {
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.cancel)
            menu.findItem(R.id.menu_cancel)?.run {
                setOnMenuItemClickListener(this@WifiQrCodeShareFragment::onCancelMenuClick)
            }
        }
    }

    private fun generateQrCode(qrCodeContent: String?) {
        val bitmap: Bitmap? = try {
            // Only WriterException is caught. It yields a null bitmap, which the main-thread step
            // treats as a failure and answers by calling finish().
            val dimension = resources.getDimensionPixelSize(R.dimen.qr_icon_size)
            val color = resources.getColor(R.color.pink_color, null)
            QrCodeGenerator.encodeQrCode(mActivity, qrCodeContent, dimension, color)
        } catch (e: WriterException) {
            WirelessLogUtils.logError("WifiQrCodeShareFragment", "Error generatting QR code bitmap $e")
            null
        }
        // The post hands the bitmap to the main thread, because generateQrCode runs on a
        // background thread. A bitmap that arrives after onDestroy is recycled at once.
        mActivity.runOnUiThread {
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                bitmap?.recycle()
                return@runOnUiThread
            }
            mQrCodeBitmap = bitmap
            if (mQrCodeBitmap == null) {
                WirelessLogUtils.logError("WifiQrCodeShareFragment", "QR Code is null.")
                finish()
            }
            mQrCodeView.setImageBitmap(mQrCodeBitmap)
        }
    }

    private fun initNearbyShareView(intent: Intent) {
        // Only export builds look for a nearby-sharing target. Otherwise the row keeps its layout
        // state and credentialsBundle stays null.
        if (FeatureOption.isExpVersion()) {
            val target: TargetInfo? = createNearbyShareTarget(intent)
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "initNearbyShareView targetInfo==null? ${target == null}")
            target?.let {
                // In wizard mode the row is hidden, but its icon, label, click listener and the
                // credentials bundle are still set up.
                if (FeatureOption.isWizardMode()) {
                    mNearbyShare.visibility = View.GONE
                }
                else {
                    mNearbyShare.visibility = View.VISIBLE
                }
                val icon = it.getDisplayIcon(WirelessSettingsApp.getAppContext())
                if (icon != null) {
                    mNearbyShareIcon.setImageDrawable(icon)
                    mNearbyShareIcon.visibility = View.VISIBLE
                } else {
                    mNearbyShareIcon.visibility = View.GONE
                }
                mNearbyShareText.text = it.displayLabel

                // Tapping the row starts nearby sharing and then closes this page.
                mNearbyShare.setOnClickListener {
                    startToNearbyShare()
                    finish()
                }
                credentialsBundle = IntentUtils.getBundleExtra(
                    intent,
                    "android.intent.extra.WIFI_CREDENTIALS_BUNDLE"
                )
            }
        }
    }

    private fun initPasswordView() {
        val password = IntentUtils.getStringExtra(mIntent, "password")
        // There are three outcomes: a missing or empty password hides the view, the direct mode
        // shows it at once, and otherwise a tappable link that asks for authentication is shown.
        if (password == null || TextUtils.isEmpty(password)) {
            mPassword.visibility = View.GONE
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "password is not found")
        } else if (mShowPasswordDirectly) {
            showPassword()
        } else {
            // The password stays hidden until the user authenticates by tapping it.
            mPassword.setOnClickListener(this)
            mPassword.setTextColor(
                CommonUtils.getThemeColor(
                    context,
                    R.attr.passwordLinkColor, 0
                )
            )
            mPassword.text = getString(R.string.show_password)
            mPassword.visibility = View.VISIBLE
        }
    }

    /**
     * Only the password view is handled. Each tap calls authenticate on the single manager. On
     * success the password is shown and the listener removed, so later taps do nothing. On error
     * the failure is only logged and the link stays for another try.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.password) {
            if (mBiometricPromptManager == null) {
                mBiometricPromptManager = BiometricPromptManager(mActivity, this,
                    object : BiometricPromptManager.Callback {
                        override fun onSuccess() {
                            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "auth success or no need")
                            showPassword()
                            mPassword.setOnClickListener(null)
                        }

                        override fun onError(errString: CharSequence) {
                            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "auth failed")
                        }
                    })
            }
            mBiometricPromptManager?.authenticate()
        }
    }

    private fun showPassword() {
        val password = IntentUtils.getStringExtra(mIntent, "password")
        // The password is read from the intent again here, rather than kept in a field.
        mPassword.text = getString(R.string.password_prefix) + mBidiFormatter.unicodeWrap(password)
        mPassword.visibility = View.VISIBLE
        // This switches from the link color used by initPasswordView to the normal password color,
        // with 0 as the fallback.
        mPassword.setTextColor(
            CommonUtils.getThemeColor(
                context,
                R.attr.passwordTextColor, 0
            )
        )
    }

    private fun startToNearbyShare() {
        WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "startToNearbyShare")
        // NEW_TASK and CLEAR_TASK start the target in a fresh task. The component is looked up
        // again rather than taken from the resolved target.
        val intent = Intent()
                .setComponent(getNearbySharingComponent())
                .setAction(Intent.ACTION_SEND)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("android.intent.extra.WIFI_CREDENTIALS_BUNDLE", credentialsBundle)
        CommonUtils.startActivitySafely(context, intent)
    }

    /**
     * The target is resolved through PackageManager using a copy of the intent aimed at the nearby
     * component. It returns null when no component is configured or none resolves to an activity.
     * If the label or icon fails to load, the failure is logged and the target is kept with an
     * empty label or null icon.
     */
    private fun createNearbyShareTarget(intent: Intent): TargetInfo? {
        var rInfo: ResolveInfo?
        var displayLabel: CharSequence = ""
        var displayIcon: Drawable? = null
        val nearbyShareComponent = getNearbySharingComponent() ?: return null
        // Copying keeps the activity's own intent free of the component set on the next line.
        val resolveIntent = Intent(intent)
        resolveIntent.setComponent(nearbyShareComponent)
        val packageManager = WirelessSettingsApp.getAppContext().packageManager
        rInfo = packageManager.resolveActivity(resolveIntent, PackageManager.GET_META_DATA)
        if (rInfo?.activityInfo == null) {
            WirelessLogUtils.logError(
                "WifiQrCodeShareFragment",
                "Device-specified nearby sharing component ($nearbyShareComponent) not available"
            )
            return null
        }
        runCatching {
            displayLabel = rInfo.loadLabel(packageManager)
            displayIcon = rInfo.loadIcon(packageManager)
        }.onFailure { WirelessLogUtils.logError(
            "WifiQrCodeShareFragment",
            "getNearbySharingTarget loadInfo fail") }
        // The wrapper carries the original intent, the resolve result, the label, an empty
        // extended-info string and the resolved intent. The icon is attached afterwards.
        return DisplayResolveInfo(
            intent,
            rInfo,
            displayLabel,
            "",
            resolveIntent, null
        ).apply {
            setDisplayIcon(displayIcon)
        }
    }

    /**
     * The secure setting comes first, with the platform config string as the fallback. When both
     * are empty the result is null. For example, "com.example/.Share" unflattens to package
     * com.example and class com.example.Share, while a string with no slash gives null.
     */
    fun getNearbySharingComponent(): ComponentName? {
        var nearbyComponent =
            Settings.Secure.getString(mActivity.contentResolver, "nearby_sharing_component")
        if (TextUtils.isEmpty(nearbyComponent)) {
            val id = Resources.getSystem().getIdentifier(
                "config_defaultNearbySharingComponent",
                "string", "android"
            )
            nearbyComponent = Resources.getSystem().getString(id)
        }
        return if (!TextUtils.isEmpty(nearbyComponent)) {
            ComponentName.unflattenFromString(nearbyComponent)
        } else null
    }

    private fun reportPageView() {
        // The event id depends only on whether mShareType is 0.
        val map = HashMap<String, String>()
        map["wifi_qrcode_show"] = "1"
        UserActionStatistics.reportCommonEvent(
            mActivity,
            "2010201",
            if (mShareType == 0) 2010201001
            else 201020317,
            map
        )
    }

    /**
     * When the back stack has entries, this pops it so that only the fragment leaves.
     * popBackStackImmediate throws IllegalStateException once state is saved; that is caught and
     * logged, leaving the page open. With an empty stack the activity is finished unless it is
     * already finishing or destroyed. With no activity the call does nothing beyond logging.
     */
    private fun finish() {
        WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "finish")
        val activity: Activity = activity ?: return
        val fm = fragmentManager
        if (fm != null && fm.backStackEntryCount > 0) {
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "getBackStackEntryCount is valid.")
            try {
                fm.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "getBackStackEntryCount: $e")
            }
        } else if (activity.isFinishing || activity.isDestroyed) {
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "activity is finishing.")
        } else {
            WirelessLogUtils.logInfo("WifiQrCodeShareFragment", "activity finish.")
            activity.finish()
        }
    }

    private fun clearViews() {
        views.clear()
    }
}
