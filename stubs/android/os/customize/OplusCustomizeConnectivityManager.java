// Stand-in for the vendor's enterprise connectivity policies, read from the customization store.
package android.os.customize;

import android.content.ComponentName;
import android.content.Context;

/**
 * Each query reads one Settings.Global key through OplusCustomizeCommonManager, ignoring any
 * admin; unset policies give 2, unset flags false.
 */
public class OplusCustomizeConnectivityManager {
    private final OplusCustomizeCommonManager mPolicies;

    private OplusCustomizeConnectivityManager(Context context) {
        mPolicies = OplusCustomizeCommonManager.getInstance(context);
    }

    public static OplusCustomizeConnectivityManager getInstance(Context context) {
        return new OplusCustomizeConnectivityManager(context);
    }

    public int getWlanPolicies(ComponentName admin) {
        return mPolicies.getPolicy("wlan_policy");
    }

    public int getBluetoothPolicies() {
        return mPolicies.getPolicy("bluetooth_policy");
    }

    public boolean isUserProfilesDisabled() {
        return mPolicies.isDisabled("user_profiles_disabled");
    }

    public boolean isWifiEditDisabled() {
        return mPolicies.isDisabled("wifi_edit_disabled");
    }

    public boolean isWifiApDisabled() {
        return mPolicies.isDisabled("wifi_ap_disabled");
    }

    public boolean isWifiP2pDisabled() {
        return mPolicies.isDisabled("wifi_p2p_disabled");
    }
}
