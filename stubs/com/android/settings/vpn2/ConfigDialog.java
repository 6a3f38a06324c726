// Stand-in for AOSP Settings' ConfigDialog: here only its check of the DNS server and route lists typed for a legacy VPN.
package com.android.settings.vpn2;

import android.net.InetAddresses;

public class ConfigDialog {
    /**
     * Whether every space-separated item is a numeric IPv4 address, or with cidr an
     * "address/prefix" route with a prefix of 0 to 32. An empty list is valid.
     */
    public static boolean validateAddresses(String addresses, boolean cidr) {
        if (addresses == null) {
            return true;
        }
        for (String item : addresses.trim().split("\\s+")) {
            if (item.isEmpty()) {
                continue;
            }
            String address = item;
            if (cidr) {
                final int slash = item.indexOf('/');
                if (slash < 0) {
                    return false;
                }
                address = item.substring(0, slash);
                try {
                    final int prefix = Integer.parseInt(item.substring(slash + 1));
                    if (prefix < 0 || prefix > 32) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if (address.indexOf(':') >= 0 || !InetAddresses.isNumericAddress(address)) {
                return false;
            }
        }
        return true;
    }
}
