/*
 * Shows the Wi-Fi hotspot settings inside a bottom-sheet panel. The toolbar's save item either
 * applies the soft AP config at once or, when the SSID changed, first checks the new name
 * asynchronously. initView embeds a lazily created WifiTetherSettings child fragment and wires
 * keyboard, dismiss and toolbar handling, and onShow tints the panel. Between onStart and onStop
 * the panel listens for satellite state and finishes the activity once a satellite network is in
 * use. Verification results arrive through TetherConfigCallback, which holds the panel weakly and
 * posts UI work to the main thread.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.android.settings.wifi.tether.WifiTetherSettings
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.NavBarUtils
import com.oplus.wirelesssettings.utils.ResultCallback
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.ToastUtils
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.lang.ref.WeakReference

private const val TAG = "WS_WifiTetherPanelFragment"

class WifiTetherPanelFragment : COUIPanelFragment(), SatelliteManager.SatelliteStateChangeListener {
   /**
    * Lazy, so the transaction in initView and every later settings access share one child fragment
    * instance.
    */
   private val settingsLazy by lazy { WifiTetherSettings() }
   private var saveMenuItem: MenuItem? = null

   private fun initToolbar() {
      toolbar?.run {
         visibility = View.VISIBLE
         title = getString(R.string.wireless_settings_wifi_hotspot)
         setIsTitleCenterStyle(true)
         setNavigationOnClickListener { dismissSheet() }
         inflateMenu(R.menu.wireless_settings_wifi_tether_panel_fragment_menu)
         menu.findItem(R.id.menu_close).setOnMenuItemClickListener { dismissSheet(); true }
         saveMenuItem = menu.findItem(R.id.menu_save).apply {
            setOnMenuItemClickListener {
               // If verification started, nothing is applied now and the callback applies the
               // config on success. If verification is not supported, saveSsidAsync returns false
               // and the config is saved right away.
               if (settings.isSSIDChange() && saveSsidAsync()) {
                  return@setOnMenuItemClickListener false
               }
               VerifyDeviceNameHelper.setDeviceTetherName(settings.ssidController.ssid)
               settings.updateSoftApConfig()
               true
            }
         }
      }
   }
   private val settings: WifiTetherSettings
      get() = settingsLazy

   /**
    * Dismissing the sheet also fires the dialog dismiss listener set in initView, which finishes
    * the activity.
    */
   fun dismissSheet() {
      (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
   }

   @SuppressLint("InflateParams")
   override fun initView(contentView: View) {
      initToolbar()
      val view = LayoutInflater.from(activity).inflate(R.layout.wireless_settings_wifi_tether_panel_fragment, null, false)
      childFragmentManager.beginTransaction()
         .replace(R.id.container, settings)
         .commit()
      (getContentView() as? ViewGroup)?.addView(view)
      // Hides the keyboard whenever focus moves to anything that is not an EditText, including
      // when focus is cleared to null.
      view.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus: View?, newFocus: View? ->
         if (newFocus !is EditText) (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
      }
      (parentFragment as? COUIBottomSheetDialogFragment)?.getDialog()?.setOnDismissListener { activity?.finish() }
      hideDragView()
   }

   override fun onShow(animation: Boolean?) {
      super.onShow(animation)
      val ctx = context ?: return
      val bgColor = CommonUtils.getThemeColor(ctx, R.attr.panelBackgroundColor, Color.TRANSPARENT)
      val navBarColor = Color.TRANSPARENT
      val isLargeScreen = CommonUtils.isLargeScreen(ctx)

      // Large screens only tint the panel. Other screens also set the navigation bar: bgColor with
      // button navigation, and transparent with gesture navigation.
      if (isLargeScreen) {
         (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.let { d ->
            val sheet = d as? COUIBottomSheetDialog ?: return
            sheet.setPanelBackgroundTintColor(bgColor)
         }
      } else {
         (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.let { dialog ->
            (dialog as? COUIBottomSheetDialog)?.setPanelBackgroundTintColor(bgColor)
            val window = dialog.window
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.navigationBarColor = if (!NavBarUtils.isGestureNavigation(WirelessSettingsApp.getAppContext())) bgColor else navBarColor
         }
      }
   }

   override fun onStart() {
      super.onStart()
      // Paired with removeListener in onStop, so satellite events reach the panel only while it is
      // started.
      SatelliteManager.addListener(context, this)
   }

   override fun onStop() {
      super.onStop()
      SatelliteManager.removeListener(this)
   }

   /**
    * Finishes the whole activity rather than only dismissing the sheet.
    */
   override fun onUsingSatelliteNetworkChange(isUsing: Boolean) {
      if (isUsing) activity?.finish()
   }

   /**
    * Returns true only when verification was started. Save stays disabled until the
    * verification result re-enables it.
    */
   private fun saveSsidAsync(): Boolean {
      if (!VerifyDeviceNameHelper.shouldVerifyDeviceName()) {
         WirelessLogUtils.logDebugIfEnabled(TAG, " setting not support so return ")
         return false
      }
      // 禁用save按钮
      setSaveMenuItemEnabled(false)
      // 显示加载的ui
      settings.ssidController.showLoadingView()
      VerifyDeviceNameHelper.verifyPhoneNameAsync(settings.ssidController.ssid, TetherConfigCallback(this))
      return true
   }

   fun setSaveMenuItemEnabled(enabled: Boolean) {
      saveMenuItem?.run { isEnabled = enabled }
   }

   /**
    * The weak reference keeps a pending verification from holding a destroyed panel. Each result
    * is dropped when the panel is gone or no longer added.
    */
   private class TetherConfigCallback(wifiTetherFragment: WifiTetherPanelFragment) : ResultCallback {
      private val context = WirelessSettingsApp.getAppContext()

      private val panelRef = WeakReference(wifiTetherFragment)

      companion object {
         // Each helper hides the loading view and re-enables save, undoing what saveSsidAsync set
         // up. This one also shows the inline error tip under the SSID field.
         private fun WifiTetherPanelFragment.showFailureTip() {
            settings.ssidController.hideLoadingView()
            settings.ssidController.showErrorTip()
            setSaveMenuItemEnabled(true)
         }

         private fun WifiTetherPanelFragment.showNoNetworkTip(callback: TetherConfigCallback) {
            settings.ssidController.hideLoadingView()
            setSaveMenuItemEnabled(true)
            ToastUtils.showToast(callback.context, callback.context.getString(R.string.confirm_failure_hint), 0)
         }

         private fun WifiTetherPanelFragment.applySsidOnSuccess(callback: TetherConfigCallback) {
            settings.ssidController.hideLoadingView()
            setSaveMenuItemEnabled(true)
            VerifyDeviceNameHelper.setDeviceTetherName(settings.ssidController.ssid)
            settings.updateSoftApConfig()
            ToastUtils.showToast(callback.context, callback.context.getString(R.string.confirm_success_hint), 0)
         }
      }

      /**
       * Shows the inline error tip. onFailure shows a toast instead.
       */
      override fun onFail() {
         WirelessLogUtils.logDebugIfEnabled(TAG, "onFail:")
         panelRef.get()?.takeIf { it.isAdded }?.let { fragment ->
            ThreadUtils.postOnMainThread { fragment.showFailureTip() }
         }
      }

      override fun onFailure() {
         WirelessLogUtils.logDebugIfEnabled(TAG, "onNoNetwork:")
         panelRef.get()?.takeIf { it.isAdded }?.let { fragment ->
            ThreadUtils.postOnMainThread { fragment.showNoNetworkTip(this) }
         }
      }

      override fun onSuccess() {
         WirelessLogUtils.logDebugIfEnabled(TAG, "onSuccess:")
         // isAdded is checked on the calling thread, but the posted apply runs later on the main
         // thread.
         panelRef.get()?.takeIf { it.isAdded }?.let { fragment ->
            ThreadUtils.postOnMainThread { fragment.applySsidOnSuccess(this) }
            Log.d(TAG, "onSuccess: xyz")
            // Runs immediately on the callback's thread, before the posted apply has executed.
            VerifyDeviceNameHelper.setHotSpotNameCheckStatus(1)
         }
      }
   }
}
