package com.oplus.wirelesssettings.nfc;

import android.content.Context;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;

/**
 * The recommendation category at the bottom of the NFC page. It is shown while a wallet that
 * uses the embedded secure element is installed.
 */
public class NfcBottomRecommendedPreferenceController extends NfcBasePreferenceController {
    static final String KEY = "nfc_bottom_recommended_category";

    public NfcBottomRecommendedPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, KEY, lifecycle);
    }

    @Override
    public boolean isAvailable() {
        for (String pkg : NfcUtils.embeddedSePackages) {
            if (CommonUtils.isPackageInstalled(mContext, pkg)) {
                return true;
            }
        }
        return false;
    }
}
