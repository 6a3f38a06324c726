package com.oplus.wirelesssettings;

import android.net.ConnectivityManager;
import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's connectivity service for the user's choice on an unvalidated network, which
 * Robolectric's ConnectivityManager leaves to a service it does not have: the choice is kept per
 * network.
 */
@Implements(ConnectivityManager.class)
public class HostConnectivityManager extends ShadowConnectivityManager {
    private final Map<Network, Boolean> acceptUnvalidated = new HashMap<>();

    @Implementation
    protected void setAcceptUnvalidated(Network network, boolean accept, boolean always) {
        acceptUnvalidated.put(network, accept);
    }

    /** The choice made for the network, null when none was made. */
    public Boolean getAcceptUnvalidated(Network network) {
        return acceptUnvalidated.get(network);
    }
}
