/*
 * Controls the NFC entry on the wireless settings page. On devices with Felica support it retitles
 * the entry. When tapped, it opens the NFC settings screen in this app's SettingsActivity. It is
 * available only when NFC is present and the show-NFC feature option is on. While started, it
 * listens for satellite network changes and disables the entry with an explanatory summary when a
 * satellite network is in use. displayPreference must run first so jumpPreference is set; until
 * then satellite callbacks return early.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsActivity;
import com.android.settings.core.BasePreferenceController;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherUtils;

/**
 * controller of nfc item in wireless settings page
 */
public class NfcJumpPreferenceController extends BasePreferenceController implements
        SatelliteManager.SatelliteStateChangeListener {

    private static final String KEY_TOGGLE_NFC = "toggle_nfc";

    private COUIJumpPreference jumpPreference;
    public NfcJumpPreferenceController(Context context) {
        super(context, KEY_TOGGLE_NFC);
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        jumpPreference = screen.findPreference(KEY_TOGGLE_NFC);
        // Without Felica support the title from the screen layout is kept. With Felica it becomes
        // the remote-lock title only if the remote-lock option is on, and the plain NFC title
        // otherwise.
        if (SettingsUtils.isFelicaSupported() && jumpPreference != null) {
            boolean isSupport = FeatureOption.isNfcRemoteLock();
            int titleID = isSupport ? StringRes.nfc_title_with_remote_lock : StringRes.nfc_title;
            jumpPreference.setTitle(titleID);
        }
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference p) {
        // Only the NFC key is handled here; every other key falls through to the base class.
        if (p.getKey().equals(KEY_TOGGLE_NFC)) {
            Intent intent = new Intent("android.settings.NFC_SETTINGS");
            intent.setClass(mContext, SettingsActivity.class);
            // Setting both the class and the package keeps the intent resolved inside this app.
            intent.setPackage(mContext.getPackageName());
            CommonUtils.startActivitySafely(mContext,intent);
            return true;
        }
        return super.handlePreferenceTreeClick(p);
    }

    @Override
    public boolean isAvailable() {
        return NfcUtils.isNfcAvailable((mContext)) && FeatureOption.isShowNfcSettings();
    }

    /**
     * The listener is added on start and removed on stop, so satellite changes are handled only
     * between the two.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        SatelliteManager.INSTANCE.addListener(mContext,this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        SatelliteManager.INSTANCE.removeListener(this);
    }

    @Override
    public void onUsingSatelliteNetworkChange(boolean usingSatellite) {
        if (jumpPreference == null) {
            return;
        }

        if (usingSatellite) {
            jumpPreference.setEnabled(false);
            jumpPreference.setSummary(mContext.getString(StringRes.unavailable_when_using_satellite));
            return;
        }

        // When satellite use ends, the entry is re-enabled and its summary cleared only if neither
        // the business AP restriction nor the airplane-mode restriction applies. Otherwise the
        // disabled state and satellite summary are left as they were.
        boolean tetheringStatus = (TetherUtils.isApDisabledForBusiness() || CommonUtils.isAirplaneModeRestricted());
        if (!tetheringStatus) {
            jumpPreference.setEnabled(true);
            jumpPreference.setSummary("");
        }
    }
}
