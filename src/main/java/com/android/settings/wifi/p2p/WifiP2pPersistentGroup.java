/*
 * Wraps a WifiP2pGroup in a preference titled with the group's network name; the name and network
 * id getters read through to the stored group.
 */
package com.android.settings.wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pGroup;

import com.garberex.appcompat.preference.COUIPreference;

public class WifiP2pPersistentGroup extends COUIPreference {

    public WifiP2pGroup mGroup;

    public WifiP2pPersistentGroup(Context context, WifiP2pGroup group) {
        super(context);
        mGroup = group;
        setTitle(mGroup.getNetworkName());
    }

    public String getGroupName() {
        return mGroup.getNetworkName();
    }

    public int getNetworkId(){
        return mGroup.getNetworkId();
    }
}
