package com.oplus.wirelesssettings.wifi.controller;

import app.valreria.settings.WifiSetUpWizardSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import brand.config.WirelessConfig;

/**
 * Contains logic of government and enterprise mode for WifiSetUpWizardSettings.
 */
public class WifiSetupWizardGovernmentEnterpriseController extends BroadcastReceiver
        implements LifecycleObserver {

    /**
     * Set only in onCreate and never changed afterwards, which keeps the receiver registration in
     * onResume and onPause balanced.
     */
    private boolean enterpriseMode = false;

    private WifiSetUpWizardSettings owner;
    private Intent enterpriseIntent;

    public WifiSetupWizardGovernmentEnterpriseController(WifiSetUpWizardSettings owner, Intent enterpriseIntent) {
        owner.getLifecycle().addObserver(this);

        this.owner = owner;
        this.enterpriseIntent = enterpriseIntent;
    }

    /**
     * exit from government and enterprise mode.
     *
     * @return true if exited, or if not have entered government and enterprise mode, return false.
     */
    public boolean exitEnterpriseMode() {
        // On exit the config flag is cleared before starting the occupy screen activity. A false
        // result leaves exit handling to the caller.
        if (enterpriseMode) {
            WirelessSettingsApp.setConfigFlag(false);
            CommonUtils.startOccupyScreenActivity(owner.getContext());
            return true;
        }
        return false;
    }

    /**
     * hide otheres layout when enter government and enterprise mode.
     *
     * @param scanAndAdvancedLayout layout to hide.
     */
    public void hideLayoutInEnterpriseMode(ConstraintLayout scanAndAdvancedLayout) {
        // Outside enterprise mode the layout is left in whatever visibility it already has.
        if (enterpriseMode) {
            scanAndAdvancedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Is entered government and enterprise mode.
     * @return true if entered government and enterprise mode, or else false.
     */
    public boolean isEnterpriseMode() {
        return enterpriseMode;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // The mode is taken only when the launching intent's action equals the configured action.
        // A null intent or any other action leaves it false.
        if (enterpriseIntent != null &&
                WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 314)
                        .equals(enterpriseIntent.getAction())) {

            enterpriseMode = IntentUtils.getBooleanExtra(enterpriseIntent, "EnterpriseMode", false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Unregisters in enterprise mode only, mirroring the registration in onResume.
        if (enterpriseMode) {
            final Context context = owner.getContext();
            if (context != null) {
                context.unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Update skip state and skip text when mobile network is changed if enterpriseMode is true
        if (enterpriseMode && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //Update the skip text and state when mobile network is changed
            if (enterpriseMode && !owner.isConnected()) {
                // The skip state follows mobile connectivity only while Wi-Fi is not connected.
                boolean csConnectionState = CommonUtils.isMobileConnected
                        ("WS_WLAN_WifiSetupWizardGovernmentEnterpriseController", context);
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiSetupWizardGovernmentEnterpriseController",
                        "Mobile network is:" + csConnectionState);
                owner.updateSkipTextState(csConnectionState);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (enterpriseMode) {
            final Context context = owner.getContext();
            if (context != null) {
                // Listens for connectivity changes only between resume and pause, so updates stop
                // while the screen is in the background.
                context.registerReceiver(this,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }
}
