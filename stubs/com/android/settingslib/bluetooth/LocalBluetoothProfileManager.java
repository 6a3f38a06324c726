// Stand-in for SettingsLib's LocalBluetoothProfileManager: the profiles of the local adapter, bound through the framework's profile proxies.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.oplus.settingslib.bluetooth.WirelessLocalBluetoothProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalBluetoothProfileManager extends WirelessLocalBluetoothProfileManager {
    public interface ServiceListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final CachedBluetoothDeviceManager mDeviceManager;
    private final Collection<ServiceListener> mServiceListeners = new CopyOnWriteArrayList<>();
    private final A2dpProfile mA2dpProfile;
    private final HeadsetProfile mHeadsetProfile;
    private final LeAudioProfile mLeAudioProfile;
    private final CsipSetCoordinatorProfile mCsipProfile;
    private final List<ProxyProfile> mProfiles;

    LocalBluetoothProfileManager(Context context, CachedBluetoothDeviceManager deviceManager) {
        mDeviceManager = deviceManager;
        mA2dpProfile = new A2dpProfile(context, this);
        mHeadsetProfile = new HeadsetProfile(context, this);
        mLeAudioProfile = new LeAudioProfile(context, this);
        mCsipProfile = new CsipSetCoordinatorProfile(context, this);
        // SettingsLib adds a profile only when the adapter reports it as supported, but this stub
        // builds all ten profiles every time, and each asks the adapter for its proxy in the
        // ProxyProfile constructor.
        mProfiles = Arrays.asList(mHeadsetProfile, mA2dpProfile, mLeAudioProfile, mCsipProfile,
                new HidProfile(context, this), new PanProfile(context, this), new MapProfile(context, this),
                new PbapServerProfile(context, this), new VolumeControlProfile(context, this),
                new HearingAidProfile(context, this));
    }

    CachedBluetoothDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public A2dpProfile getA2dpProfile() {
        return mA2dpProfile;
    }

    public HeadsetProfile getHeadsetProfile() {
        return mHeadsetProfile;
    }

    public LeAudioProfile getLeAudioProfile() {
        return mLeAudioProfile;
    }

    CsipSetCoordinatorProfile getCsipSetCoordinatorProfile() {
        return mCsipProfile;
    }

    /** Profiles are named as their toString() gives them. */
    public LocalBluetoothProfile getProfileByName(String name) {
        for (ProxyProfile profile : mProfiles) {
            if (profile.toString().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    LocalBluetoothProfile getProfileById(int profileId) {
        for (ProxyProfile profile : mProfiles) {
            if (profile.getProfileId() == profileId) {
                return profile;
            }
        }
        return null;
    }

    List<LocalBluetoothProfile> getSupportedProfiles(BluetoothDevice device) {
        List<LocalBluetoothProfile> supported = new ArrayList<>();
        for (ProxyProfile profile : mProfiles) {
            if (profile.isSupportedBy(device)) {
                supported.add(profile);
            }
        }
        return supported;
    }

    public void addServiceListener(ServiceListener listener) {
        mServiceListeners.add(listener);
    }

    public void removeServiceListener(ServiceListener listener) {
        mServiceListeners.remove(listener);
    }

    void callServiceConnectedListeners() {
        for (CachedBluetoothDevice cached : mDeviceManager.getCachedDevicesCopy()) {
            cached.updateProfiles();
        }
        for (ServiceListener listener : mServiceListeners) {
            listener.onServiceConnected();
        }
    }

    void callServiceDisconnectedListeners() {
        for (ServiceListener listener : mServiceListeners) {
            listener.onServiceDisconnected();
        }
    }
}
