package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.android.settings.SettingsActivity;
import com.android.settings.nfc.AndroidBeam;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * AndroidBeamJumpPreferenceController.
 * Controls the preference item displaying the Android Beam settings.
 * Manages the visibility, status display, and click behavior of the Android Beam jump preference.
 */
public class AndroidBeamJumpPreferenceController extends NfcBasePreferenceController {

    /**
     * Key for the Android Beam toggle button.
     */
    private static final String KEY_TOGGLE_ANDROID_BEAM = "toggle_android_beam";
    private static final String TAG = "WS_NFC_AndroidBeamJumpPreferenceController";

    private final NfcAdapter nfcAdapter;

    /**
     * Constructor for AndroidBeamJumpPreferenceController.
     *
     * @param context The context.
     */
    public AndroidBeamJumpPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, KEY_TOGGLE_ANDROID_BEAM, lifecycle);
        this.nfcAdapter = NfcUtils.getNfcAdapter(context);
    }

    /**
     * Gets the current Android Beam status (Enabled/Disabled) as a String.
     *
     * @return The Android Beam status string.
     */
    private String getAndroidBeamStatus2() {
        // Returns an empty summary when the adapter or context is missing.
        if (nfcAdapter == null || mContext == null) {
            return "";
        }

        int status;
        // "On" needs all three: NFC enabled, the feature supported and NDEF push enabled. Any one
        // false shows "off".
        if (this.nfcAdapter.isEnabled() && FeatureOption.isSupportAndroidBeam()
                && this.nfcAdapter.isNdefPushEnabled()) {
            status = StringRes.android_beam_on;
        } else {
            status = StringRes.android_beam_off;
        }
        String str = mContext.getString(status);
        WirelessLogUtils.logDebugIfEnabled(TAG,
                "getAndroidBeamStatus() status" + str);
        return str;
    }

    /**
     * Opens the Android Beam settings page.
     *
     * @param preference The preference that was clicked.
     * @return true to indicate that the click is handled.
     */
    private boolean openAndroidBeamSettings(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(mPreference.getContext(), SettingsActivity.class);
        // The fragment extra chooses the page SettingsActivity shows, and the title extra sets its
        // heading.
        intent.putExtra(":settings:show_fragment", AndroidBeam.class.getName());
        intent.putExtra("navigate_title_text",
                mPreference.getContext().getString(StringRes.android_beam_title));
        CommonUtils.startActivitySafely(mPreference.getContext(), intent);
        return true;
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        mPreference = screen.findPreference(KEY_TOGGLE_ANDROID_BEAM);
        if (mPreference != null) {
            // The handler returns true, so the click is consumed and not passed on.
            mPreference.setOnPreferenceClickListener(this::openAndroidBeamSettings);
        }
        // The summary is set before the availability check, even if the group is removed next.
        updateSummary();
        // Removes the whole parent group, not only this item, when the feature is unsupported.
        if (!isAvailable() && mPreference != null && mPreference.getParent() != null) {
            screen.removePreference(mPreference.getParent());
        }
    }

    @Override
    protected void handleNfcStateChanged(int newState) {
        super.handleNfcStateChanged(newState);
        // Every NFC state refreshes the summary, while super still updates the enabled state.
        switch (newState) {
            case NfcAdapter.STATE_ON:
            case NfcAdapter.STATE_TURNING_ON:
            case NfcAdapter.STATE_OFF:
            case NfcAdapter.STATE_TURNING_OFF:
                updateSummary();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the summary text of the preference based on Android Beam status.
     */
    public void updateSummary() {
        if (mPreference != null && mPreference instanceof COUIJumpPreference) {
            ((COUIJumpPreference) mPreference).setAssignment(getAndroidBeamStatus2());
        }
    }

    @Override
    public boolean isAvailable() {
        return FeatureOption.isSupportAndroidBeam();
    }

    @Override
    public void onNfcPreferenceClick(boolean enable) {
        super.onNfcPreferenceClick(enable);
        // Runs after the base handler, which may already have disabled the item on uncheck.
        if (mPreference instanceof COUIJumpPreference) {
            ((COUIJumpPreference)mPreference).setAssignment(getAndroidBeamStatus2());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The super call first syncs the enabled state. Then NDEF push is turned off when outgoing
        // Beam is restricted and push is still on.
        if (FeatureOption.isSupportAndroidBeam() && nfcAdapter.isNdefPushEnabled()
                && NfcUtils.isOutgoingBeamRestricted(mContext)) {
            nfcAdapter.disableNdefPush();
        }
    }
}
