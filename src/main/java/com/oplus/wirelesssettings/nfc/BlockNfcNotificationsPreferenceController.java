/*
 * Backs the switch with the integer global setting named by KEY, storing 1 for on and 0 for off; a
 * missing value reads as off. updateState copies the stored value onto any two-state preference
 * and leaves other preference types untouched.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.oplus.wirelesssettings.FeatureOption;

/**
 * The "do not disturb" switch of NFC: while on, reading a tag shows no notification. Offered on
 * domestic builds only.
 */
public class BlockNfcNotificationsPreferenceController extends NfcTogglePreferenceController {
    static final String KEY = "nfc_notification_dontdisturb";

    public BlockNfcNotificationsPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, KEY, lifecycle);
    }

    @Override
    public boolean isAvailable() {
        return !FeatureOption.isExpVersion();
    }

    @Override
    public boolean isChecked() {
        // Only exactly 1 counts as on, so a stored value such as 2 reads as off.
        return Settings.Global.getInt(mContext.getContentResolver(), KEY, 0) == 1;
    }

    @Override
    public boolean setChecked(boolean isChecked) {
        // Returns whether the write succeeded, which the toggle framework uses to accept or reject
        // the change.
        return Settings.Global.putInt(mContext.getContentResolver(), KEY, isChecked ? 1 : 0);
    }

    @Override
    public void updateState(Preference preference) {
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(isChecked());
        }
    }
}
