package com.oplus.wirelesssettings.dependent;

import androidx.fragment.app.Fragment;

import com.android.net.module.util.ProxyUtils;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.OapmReflectUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class ProxySettingsFragment extends Fragment {

    /**
     * Validate the proxy given the proxy data.
     *
     * @param hostname The hostname of the proxy
     * @param port     The proxy port
     * @param exclList The list of exclusions, if any.
     * @return the string resource id describing the error, 0 if valid, or -1 for an unknown error
     */
    public static int validateProxy(String hostname, String port, String exclList) {
        // Codes 1 to 5 map to specific error strings. Any other non-zero code is logged and
        // returns -1, which callers must tell apart from a resource id.
        int ret = ProxyUtils.validate(hostname, port, exclList);
        switch (ret) {
            case 0:
                return 0;
            case 1:
                return StringRes.proxyErrorInvalidHost;
            case 2:
                return StringRes.proxyErrorPortRange;
            case 3:
                return StringRes.proxyErrorInvalidPort;
            case 4:
                return StringRes.proxyErrorExclusionWithoutHost;
            case 5:
                return StringRes.proxyErrorExclusionList;
        }
        WirelessLogUtils.logDebugIfEnabled("ProxySelector", "Unknown proxy settings error");
        return -1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the fragment is handed to OapmReflectUtils.watchLeak.
        OapmReflectUtils.INSTANCE.watchLeak(this);
    }
}
