// Stand-in for SettingsLib's CachedBluetoothDevice: one remote device with its profiles, states, group members and listeners, read from BluetoothDevice and the profile proxies.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothCsipSetCoordinator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.oplus.settingslib.bluetooth.WirelessCachedBluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class CachedBluetoothDevice extends WirelessCachedBluetoothDevice {
    public interface Callback {
        void onDeviceAttributesChanged();
    }

    private final LocalBluetoothProfileManager mProfileManager;
    private final BluetoothDevice mDevice;
    private final List<LocalBluetoothProfile> mProfiles = new CopyOnWriteArrayList<>();
    private final List<LocalBluetoothProfile> mRemovedProfiles = new CopyOnWriteArrayList<>();
    private final Map<LocalBluetoothProfile, Integer> mProfileStates = new HashMap<>();
    private final Set<CachedBluetoothDevice> mMemberDevices = new CopyOnWriteArraySet<>();
    private final Collection<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private short mRssi;

    CachedBluetoothDevice(LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        mProfileManager = profileManager;
        mDevice = device;
        initOplusDefinedVariables(device);
        updateProfiles();
    }

    /** Takes the profiles the device offers now; those it no longer offers move to the removed list. */
    void updateProfiles() {
        List<LocalBluetoothProfile> supported = mProfileManager.getSupportedProfiles(mDevice);
        for (LocalBluetoothProfile profile : mProfiles) {
            if (!supported.contains(profile)) {
                mProfiles.remove(profile);
                mRemovedProfiles.add(profile);
            }
        }
        for (LocalBluetoothProfile profile : supported) {
            if (!mProfiles.contains(profile)) {
                mProfiles.add(profile);
                mRemovedProfiles.remove(profile);
            }
        }
    }

    @Override
    protected CachedBluetoothDevice getCachedDevice() {
        return this;
    }

    @Override
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getIdentityAddress() {
        String identity = mDevice.getIdentityAddress();
        return TextUtils.isEmpty(identity) ? getAddress() : identity;
    }

    /** The alias the user gave, else the device's own name, else its address. */
    public String getName() {
        String alias = mDevice.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        String name = mDevice.getName();
        return TextUtils.isEmpty(name) ? getAddress() : name;
    }

    public void setName(String name) {
        if (name != null && !TextUtils.equals(name, getName())) {
            mDevice.setAlias(name);
            setCacheName(name);
            refresh();
        }
    }

    @Override
    public int getBondState() {
        return mDevice.getBondState();
    }

    public BluetoothClass getBtClass() {
        return mDevice.getBluetoothClass();
    }

    public short getRssi() {
        return mRssi;
    }

    void setRssi(short rssi) {
        if (mRssi != rssi) {
            mRssi = rssi;
            refresh();
        }
    }

    /** Ascending order of this key puts the strongest signal first. */
    public int getRssiForSort() {
        return -mRssi;
    }

    public boolean setMessageAccessPermission(int permission) {
        return mDevice.setMessageAccessPermission(permission);
    }

    @Override
    public List<LocalBluetoothProfile> getProfiles() {
        return new ArrayList<>(mProfiles);
    }

    @Override
    public List<LocalBluetoothProfile> getConnectableProfiles() {
        return new ArrayList<>(mProfiles);
    }

    public List<LocalBluetoothProfile> getRemovedProfiles() {
        return new ArrayList<>(mRemovedProfiles);
    }

    public int getProfileConnectionState(LocalBluetoothProfile profile) {
        Integer state;
        synchronized (mProfileStates) {
            state = mProfileStates.get(profile);
        }
        // A state stored from a broadcast wins here, while SettingsLib asks the profile each time
        // and gives disconnected for a null profile.
        return state != null ? state : profile.getConnectionStatus(mDevice);
    }

    public void onProfileStateChanged(LocalBluetoothProfile profile, int newProfileState) {
        synchronized (mProfileStates) {
            mProfileStates.put(profile, newProfileState);
        }
        if (newProfileState == BluetoothProfile.STATE_CONNECTED && !mProfiles.contains(profile)) {
            mProfiles.add(profile);
            mRemovedProfiles.remove(profile);
        }
        setCacheConnected(isConnected());
    }

    public boolean isConnected() {
        for (LocalBluetoothProfile profile : mProfiles) {
            if (getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        // SettingsLib answers false at this point; this stub falls back to the link state, so a
        // device linked with no profile up counts as connected.
        return mDevice.isConnected();
    }

    @Override
    public boolean isConnectedA2dpDevice() {
        return isProfileConnected(mProfileManager.getA2dpProfile());
    }

    @Override
    public boolean isConnectedHfpDevice() {
        return isProfileConnected(mProfileManager.getHeadsetProfile());
    }

    public boolean hasConnectedLeAudio() {
        if (isProfileConnected(mProfileManager.getLeAudioProfile())) {
            return true;
        }
        return isMemberLeConnected();
    }

    private boolean isProfileConnected(LocalBluetoothProfile profile) {
        return profile != null && getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean isActiveDevice(int profileId) {
        // Asks the adapter on each call, while SettingsLib answers from flags it keeps from
        // active-device broadcasts.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> active = adapter == null ? null : adapter.getActiveDevices(profileId);
        return active != null && active.contains(mDevice);
    }

    @Override
    public boolean isActiveDevice() {
        return isActiveDeviceA2dp() || isActiveDeviceHfp() || isActiveDeviceLeAudio()
                || isActiveDevice(BluetoothProfile.HEARING_AID);
    }

    /** Asks the adapter again whether this set plays LE audio, and tells listeners. */
    public boolean fetchLeActiveDevice() {
        boolean active = isActiveDeviceLeAudio() || isMemberLeActive();
        refresh();
        return active;
    }

    public int getGroupId() {
        CsipSetCoordinatorProfile csip = mProfileManager.getCsipSetCoordinatorProfile();
        return csip == null ? BluetoothCsipSetCoordinator.GROUP_ID_INVALID : csip.getGroupId(mDevice);
    }

    public Set<CachedBluetoothDevice> getMemberDevice() {
        return mMemberDevices;
    }

    void addMemberDevice(CachedBluetoothDevice member) {
        mMemberDevices.add(member);
    }

    /** A member is a device of a coordinated set that another cached device stands for. */
    public boolean isMemberDevice() {
        return findMainDevice() != null;
    }

    public CachedBluetoothDevice findMainDevice() {
        return mProfileManager.getDeviceManager().findMainDevice(this);
    }

    public boolean isMemberConnected() {
        for (CachedBluetoothDevice member : mMemberDevices) {
            if (member.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isMemberLeConnected() {
        for (CachedBluetoothDevice member : mMemberDevices) {
            if (member.isProfileConnected(mProfileManager.getLeAudioProfile())) {
                return true;
            }
        }
        return false;
    }

    public boolean isMemberLeActive() {
        for (CachedBluetoothDevice member : mMemberDevices) {
            if (member.isActiveDeviceLeAudio()) {
                return true;
            }
        }
        return false;
    }

    /** Connects a bonded device on its allowed profiles, and starts pairing with one that is not. */
    public void connect() {
        if (getBondState() == BluetoothDevice.BOND_NONE) {
            startPairing();
        } else {
            mDevice.connect();
        }
    }

    /** Pairing stops discovery first, as a running scan slows the bond down. */
    public boolean startPairing() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        return mDevice.createBond();
    }

    /** Makes this device the one that plays media and calls. */
    public boolean setActive() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One call makes the device active for every use, even on profiles that are not connected;
        // SettingsLib sets it per profile, only on those that are connected.
        return adapter != null && adapter.setActiveDevice(mDevice, BluetoothAdapter.ACTIVE_DEVICE_ALL);
    }

    @Override
    public void connect(boolean connectAll) {
        if (connectAll) {
            for (LocalBluetoothProfile profile : mProfiles) {
                profile.setEnabled(mDevice, true);
            }
        }
        connect();
    }

    @Override
    public void disconnect() {
        // SettingsLib also turns off the PBAP server profile when it is connected; this stub does
        // not.
        mDevice.disconnect();
        for (CachedBluetoothDevice member : mMemberDevices) {
            member.getDevice().disconnect();
        }
    }

    public void unpair() {
        // A bond still in progress is removed here too, where SettingsLib cancels the bonding
        // instead.
        if (getBondState() != BluetoothDevice.BOND_NONE) {
            mDevice.removeBond();
        }
        for (CachedBluetoothDevice member : mMemberDevices) {
            member.unpair();
        }
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /** Tells every listener that the name, bond, connection or activity of the device changed. */
    public void refresh() {
        // Listeners run at once on the calling thread, while SettingsLib's refresh posts the
        // dispatch to the main thread.
        for (Callback callback : mCallbacks) {
            callback.onDeviceAttributesChanged();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CachedBluetoothDevice && mDevice.equals(((CachedBluetoothDevice) other).mDevice);
    }

    @Override
    public int hashCode() {
        return mDevice.getAddress().hashCode();
    }

    @Override
    public String toString() {
        return mDevice.toString();
    }
}
