// Stand-in for the vendor's enterprise restriction policies, read from the customization store.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;

/**
 * Each query reads one Settings.Global key through OplusCustomizeCommonManager; admin arguments
 * are ignored, unset policies give 2 and unset flags false.
 */
public class OplusCustomizeRestrictionManager {
    private final OplusCustomizeCommonManager mPolicies;

    private OplusCustomizeRestrictionManager(Context context) {
        mPolicies = OplusCustomizeCommonManager.getInstance(context);
    }

    public static OplusCustomizeRestrictionManager getInstance(Context context) {
        return new OplusCustomizeRestrictionManager(context);
    }

    public int getAirplanePolices(ComponentName admin) {
        return mPolicies.getPolicy("airplane_policy");
    }

    public int getNfcPolicies(ComponentName admin) {
        return mPolicies.getPolicy("nfc_policy");
    }

    public boolean isAndroidBeamDisabled(ComponentName admin) {
        return mPolicies.isDisabled("android_beam_disabled");
    }

    public boolean isWifiDisabled(ComponentName admin) {
        return mPolicies.isDisabled("wifi_disabled");
    }

    public boolean isUsbTetheringDisabled() {
        return mPolicies.isDisabled("usb_tethering_disabled");
    }

    public boolean isBluetoothTetheringDisabled() {
        return mPolicies.isDisabled("bluetooth_tethering_disabled");
    }
}
