// Stand-in for AOSP Settings' ConfigDialogFragment: opens the editor of one legacy VPN profile, here the app's VPN config panel.
package com.android.settings.vpn2;

import android.os.Bundle;

import com.android.internal.net.VpnProfile;
import com.oplus.wirelesssettings.vpn2.VpnConfigPanelActivity;

public class ConfigDialogFragment {
    /**
     * edit opens the full editor, else only the connect prompt; exists marks a profile already
     * in the store (it can then be removed).
     */
    public static void show(VpnSettings parent, VpnProfile profile, boolean edit, boolean exists) {
        if (!parent.isAdded()) {
            return;
        }
        final Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putBoolean("editing", edit);
        args.putBoolean("exists", exists);
        VpnConfigPanelActivity.Companion.launch(parent, args);
    }
}
