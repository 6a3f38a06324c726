/*
 * Adds cached identity fields and summary-text logic on top of a settingslib
 * CachedBluetoothDevice, which subclasses supply through getCachedDevice and getDevice. Address,
 * alias, real name, bond state, connection flag and order are kept in fields. These are filled
 * lazily from the BluetoothDevice or by initOplusDefinedVariables, and exChangeCachedData swaps
 * them with another device. getSummaryForOplus picks one summary path: PAN state, per-earbud TWS
 * battery text, tablet pencil or keyboard text, peripheral text, or the generic active or inactive
 * text with an optional battery level. The active-profile checks all go through the abstract
 * isActiveDevice(int) plus the LE Audio member flag of the cached device.
 */
package com.oplus.settingslib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.pencil.BluetoothStubs;
import app.pencil.PencilInfoManager;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils;

import pods.PodsDataManager;

import kotlin.Pair;

import java.util.Collection;
import java.util.List;

@SuppressLint("MissingPermission")
public abstract class WirelessCachedBluetoothDevice {
    /**
     * Codes returned by getActiveProfileCase; LE Audio activity is reported as
     * CASE_ACTIVE_A2DP_HFP, so callers treat it like full audio.
     */
    private static final int CASE_ACTIVE_A2DP = 2;
    private static final int CASE_ACTIVE_A2DP_HFP = 3;
    private static final int CASE_ACTIVE_HFP = 1;
    private static final int CASE_ACTIVE_NONE = 0;
    /**
     * Codes returned by getOFreeBatteryCase, one per combination of known earbud levels; BOTH
     * equals LEFT plus RIGHT.
     */
    private static final int CASE_OFREE_BATTERY_BOTH = 3;
    private static final int CASE_OFREE_BATTERY_LEFT = 1;
    private static final int CASE_OFREE_BATTERY_NONE = 0;
    private static final int CASE_OFREE_BATTERY_RIGHT = 2;
    private static final String TAG = "WS_BT_WirelessCachedBluetoothDevice";
    /**
     * Lazily loaded on first read when null or empty, or set directly through setCacheAddress or
     * exChangeCachedData.
     */
    private String mCacheAddress;
    private int mBondState = BluetoothDevice.BOND_NONE;
    /**
     * Volatile because initOplusDefinedVariables fills these on a background thread, and the
     * getters read them with double-checked locking.
     */
    private volatile String mCacheName;
    private volatile String mDeviceRealName;
    private boolean mIsConnected = false;
    /**
     * Sort position that exChangeCachedData swaps together with the cached identity.
     */
    public int mOrder = 0;

    /**
     * Returns the active text, with the battery level when one is given, in any of these cases:
     * A2DP and HFP are both active, LE Audio is active on this device or a group member, or A2DP
     * or HFP alone is active. Returns null when none is active, so getSummaryForOplus falls back
     * to the inactive text.
     */
    private String getActiveDeviceSummary(Context context, String batteryLevel) {
        boolean isLeAudioActive = true;
        boolean isActiveDeviceA2dp = isActiveDeviceA2dp();
        boolean isActiveDeviceHfp = isActiveDeviceHfp();
        boolean isActiveDeviceLeAudio = isActiveDeviceLeAudio();
        boolean isMemberLeActive = getCachedDevice().isMemberLeActive();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getActiveDeviceSummary isActiveDeviceA2dp:" + isActiveDeviceA2dp + " , isActiveDeviceHeadset:" + isActiveDeviceHfp + " , isActiveDeviceLeAudio:" + isActiveDeviceLeAudio + " , isActiveMemberLeAudio:" + isMemberLeActive);
        if (isActiveDeviceA2dp && isActiveDeviceHfp) {
            if (TextUtils.isEmpty(batteryLevel)) {
                return context.getString(StringRes.activeSummary);
            }
            return context.getString(StringRes.activeBatterySummary, new Object[]{batteryLevel});
        }
        // isLeAudioActive stays true only when this device or a group member is LE Audio active.
        if (!isActiveDeviceLeAudio && !isMemberLeActive) {
            isLeAudioActive = false;
        }
        if (isLeAudioActive) {
            return TextUtils.isEmpty(batteryLevel) ? context.getString(StringRes.activeSummary) : context.getString(StringRes.activeBatterySummary, new Object[]{batteryLevel});
        }
        if (isActiveDeviceA2dp) {
            return TextUtils.isEmpty(batteryLevel) ? context.getString(StringRes.activeSummary) : context.getString(StringRes.activeBatterySummary, new Object[]{batteryLevel});
        } else if (!isActiveDeviceHfp) {
            return null;
        } else {
            return TextUtils.isEmpty(batteryLevel) ? context.getString(StringRes.activeSummary) : context.getString(StringRes.activeBatterySummary, new Object[]{batteryLevel});
        }
    }

    public abstract void connect(boolean connectAll);

    public void disConnectIfNeed(Context context) {
        // Skips the disconnect only when the system setting equals 2; a missing setting reads as 0
        // and disconnects.
        if (Settings.System.getInt(context.getContentResolver(), "oplus_bt_pan_profile_state", 0) != 2) {
            disconnect();
        }
    }

    public abstract void disconnect();

    /**
     * Swaps all six cached fields with the given device. This object's values are saved first so
     * they survive being overwritten. They are read from the fields directly, so values not yet
     * loaded pass as they are, while the other device's values come through its getters.
     */
    public void exChangeCachedData(CachedBluetoothDevice cachedBluetoothDevice) {
        String cacheName = this.mCacheName;
        String deviceRealName = this.mDeviceRealName;
        String cacheAddress = this.mCacheAddress;
        boolean isConnected = this.mIsConnected;
        int bondState = this.mBondState;
        int order = this.mOrder;
        setCacheName(cachedBluetoothDevice.getCacheName());
        setDeviceRealName(cachedBluetoothDevice.getDeviceRealName());
        setCacheAddress(cachedBluetoothDevice.getCacheAddress());
        setCacheConnected(cachedBluetoothDevice.isCacheConnected());
        setCacheBondState(cachedBluetoothDevice.getCacheBondState());
        setOrder(cachedBluetoothDevice.mOrder);
        cachedBluetoothDevice.setCacheName(cacheName);
        cachedBluetoothDevice.setDeviceRealName(deviceRealName);
        cachedBluetoothDevice.setCacheAddress(cacheAddress);
        cachedBluetoothDevice.setCacheConnected(isConnected);
        cachedBluetoothDevice.setCacheBondState(bondState);
        cachedBluetoothDevice.setOrder(order);
    }

    /**
     * Priority runs A2DP with HFP, then LE Audio on the device or a member (both give
     * CASE_ACTIVE_A2DP_HFP), then A2DP, then HFP. Example: only HFP active gives CASE_ACTIVE_HFP
     * (1).
     */
    public int getActiveProfileCase() {
        boolean isActiveDeviceA2dp = isActiveDeviceA2dp();
        boolean isActiveDeviceHfp = isActiveDeviceHfp();
        boolean isActiveDeviceLeAudio = isActiveDeviceLeAudio();
        boolean isActiveMemberLeAudio = getCachedDevice().isMemberLeActive();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getActiveProfileCase isActiveDeviceA2dp:" + isActiveDeviceA2dp + ", isActiveDeviceHeadset:" + isActiveDeviceHfp + ", isActiveDeviceLeAudio:" + isActiveDeviceLeAudio + ", isActiveMemberLeAudio:" + isActiveMemberLeAudio);
        if (isActiveDeviceA2dp && isActiveDeviceHfp) {
            return CASE_ACTIVE_A2DP_HFP;
        }
        if (isActiveDeviceLeAudio || isActiveMemberLeAudio) {
            return CASE_ACTIVE_A2DP_HFP;
        }
        if (isActiveDeviceA2dp) {
            return CASE_ACTIVE_A2DP;
        }
        if (isActiveDeviceHfp) {
            return CASE_ACTIVE_HFP;
        }
        return CASE_ACTIVE_NONE;
    }

    public abstract int getBondState();

    /**
     * Loads the address when the cache is null or empty; if getDevice() is null, the empty value
     * is returned and the next call tries again.
     */
    public String getCacheAddress() {
        BluetoothDevice device;
        if (TextUtils.isEmpty(mCacheAddress) && (device = getDevice()) != null) {
            mCacheAddress = device.getAddress();
        }
        return mCacheAddress;
    }

    public int getCacheBondState() {
        return mBondState;
    }

    /**
     * Double-checked lazy load: the alias is read outside the lock and only the first writer
     * stores it. A null or empty alias is stored as "", so the field becomes non-null and is not
     * queried again.
     */
    public String getCacheName() {
        BluetoothDevice device;
        if (mCacheName == null && (device = getDevice()) != null) {
            String alias = device.getAlias();
            synchronized (this) {
                if (mCacheName == null) {
                    mCacheName = TextUtils.isEmpty(alias) ? "" : alias;
                }
            }
        }
        return mCacheName;
    }

    /**
     * Falls back to the address when the name is null or empty, as happens when the alias was
     * blank.
     */
    public String getCacheNameOrAddress() {
        String cacheName = getCacheName();
        if (!TextUtils.isEmpty(cacheName)) {
            return cacheName;
        }
        return getCacheAddress();
    }

    protected abstract CachedBluetoothDevice getCachedDevice();

    public abstract List<LocalBluetoothProfile> getConnectableProfiles();

    public abstract BluetoothDevice getDevice();

    /**
     * Same double-checked pattern as getCacheName, but a null name is stored as is, so a device
     * without a name is queried again on each call.
     */
    public String getDeviceRealName() {
        BluetoothDevice device;
        if (mDeviceRealName == null && (device = getDevice()) != null) {
            String name = device.getName();
            synchronized (this) {
                if (mDeviceRealName == null) {
                    mDeviceRealName = name;
                }
            }
        }
        return mDeviceRealName;
    }

    /**
     * Example: left "80" and right null gives CASE_OFREE_BATTERY_LEFT (1); both null or empty
     * gives CASE_OFREE_BATTERY_NONE.
     */
    public int getOFreeBatteryCase(String leftBattery, String rightBattery) {
        if (!TextUtils.isEmpty(leftBattery) && !TextUtils.isEmpty(rightBattery)) {
            return CASE_OFREE_BATTERY_BOTH;
        }
        if (!TextUtils.isEmpty(leftBattery)) {
            return CASE_OFREE_BATTERY_LEFT;
        }
        if (!TextUtils.isEmpty(rightBattery)) {
            return CASE_OFREE_BATTERY_RIGHT;
        }
        return CASE_OFREE_BATTERY_NONE;
    }

    /**
     * Builds the per-earbud summary. Names that match isOFreeName read levels from
     * WirelessDeviceUtils. All others read from PodsDataManager, keyed by the main device's address
     * when this device is a group member.
     */
    public String getOplusTwsSummary(Context context, String deviceName) {
        String cacheAddress = getCacheAddress();
        String leftBattery = null;
        String rightBattery = null;
        if (WirelessDeviceUtils.isOFreeName(deviceName)) {
            // Index 0 is read as the left level and index 1 as the right, for this device's own
            // address.
            int[] batteryForTWSDevices = WirelessDeviceUtils.getBatteryForTWSDevices(context.getApplicationContext(), getCacheAddress());
            if (batteryForTWSDevices != null) {
                // A level of 0 means the value is unknown
                if (batteryForTWSDevices[0] != 0) {
                    leftBattery = Integer.toString(batteryForTWSDevices[0]);
                }
                if (batteryForTWSDevices[1] != 0) {
                    rightBattery = Integer.toString(batteryForTWSDevices[1]);
                }
            }
        } else {
            // For a group member, the main device's address replaces this one, and a battery
            // request is sent before the cached pair is read.
            WirelessCachedBluetoothDevice mainDevice = getCachedDevice().findMainDevice();
            if (mainDevice != null) {
                cacheAddress = mainDevice.getCacheAddress();
                getCachedDevice().fetchLeActiveDevice();
                PodsDataManager.getInstance().getConfig().requestBattery(cacheAddress, BluetoothStubs.isSupported(deviceName));
                WirelessLogUtils.logDebugIfEnabled(TAG, "get member summary --- ");
            }
            // With no main device, the cached pair for this device's own address is read without a
            // new request.
            Pair<Integer, Integer> batteries = PodsDataManager.getInstance().getConfig().getCachedBattery(cacheAddress, BluetoothStubs.isSupported(deviceName));
            if (batteries != null) {
                // A level of -1 means the value is unknown
                if (batteries.getFirst().intValue() != -1) {
                    leftBattery = Integer.toString(batteries.getFirst().intValue());
                }
                if (batteries.getSecond().intValue() != -1) {
                    rightBattery = Integer.toString(batteries.getSecond().intValue());
                }
            }
        }
        int oFreeBatteryCase = getOFreeBatteryCase(leftBattery, rightBattery);
        int activeProfileCase = getActiveProfileCase();
        WirelessLogUtils.logDebugIfEnabled(TAG, "leftBattery: " + leftBattery + " rightBattery: " + rightBattery + " BATTERY_CASE: " + oFreeBatteryCase + " PROFILE_CASE: " + activeProfileCase);
        // Active covers HFP, A2DP and A2DP_HFP, which includes LE Audio. Each branch picks the
        // left, right or both-sides text, or the plain text when no level is known. Example:
        // inactive with left 80 and right unknown gives inactiveLeftBatterySummary with "80".
        if (activeProfileCase == CASE_ACTIVE_HFP || activeProfileCase == CASE_ACTIVE_A2DP || activeProfileCase == CASE_ACTIVE_A2DP_HFP) {
            if (oFreeBatteryCase == CASE_OFREE_BATTERY_LEFT) {
                return context.getString(StringRes.activeLeftBatterySummary, new Object[]{leftBattery});
            }
            if (oFreeBatteryCase == CASE_OFREE_BATTERY_RIGHT) {
                return context.getString(StringRes.activeRightBatterySummary, new Object[]{rightBattery});
            }
            if (oFreeBatteryCase == CASE_OFREE_BATTERY_BOTH) {
                return context.getString(StringRes.activeBothBatterySummary, new Object[]{leftBattery, rightBattery});
            }
            return context.getString(StringRes.activeSummary);
        } else if (oFreeBatteryCase == CASE_OFREE_BATTERY_LEFT) {
            return context.getString(StringRes.inactiveLeftBatterySummary, new Object[]{leftBattery});
        } else {
            if (oFreeBatteryCase == CASE_OFREE_BATTERY_RIGHT) {
                return context.getString(StringRes.inactiveRightBatterySummary, new Object[]{rightBattery});
            }
            if (oFreeBatteryCase == CASE_OFREE_BATTERY_BOTH) {
                return context.getString(StringRes.inactiveBothBatterySummary, new Object[]{leftBattery, rightBattery});
            }
            return context.getString(StringRes.inactiveSummary);
        }
    }

    public abstract Collection<LocalBluetoothProfile> getProfiles();

    /**
     * Checks run in order and the first match wins: PAN (NAP-role text when the local side is
     * NAP), TWS headset when metadata is enabled, tablet pencil, tablet keyboard, peripheral, then
     * active or inactive text. Returns null when the context or the device is missing.
     */
    public String getSummaryForOplus(Context context, String batteryLevel, boolean panConnected, boolean localNapRoleConnected, boolean a2dpConnected, boolean hfpConnected) {
        BluetoothDevice device = getDevice();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getSummaryForOplus() , bPanConnected=" + panConnected + ", bLocalNapRoleConnected=" + localNapRoleConnected + ", a2dpConnected=" + a2dpConnected + ", hfpConnected=" + hfpConnected);
        if (context == null || device == null) {
            return null;
        }
        if (panConnected) {
            if (localNapRoleConnected) {
                return context.getString(StringRes.panLocalNapSummary);
            }
            return context.getString(StringRes.panConnectedSummary);
        } else if (FeatureOption.isMetaDataEnabledForContext(context) && WirelessDeviceUtils.isTwsHeadset(getDeviceRealName())) {
            return getOplusTwsSummary(context, getDeviceRealName());
        } else {
            if (FeatureOption.isTabletDevice() && WirelessDeviceUtils.isPencilForTablet(getDeviceRealName())) {
                return WirelessDeviceUtils.getTabletPencilSummary(context);
            }
            if (FeatureOption.isTabletDevice() && WirelessDeviceUtils.isKeyBoardForTablet(getDeviceRealName())) {
                return WirelessDeviceUtils.getTabletKeyBoardSummary(context);
            }
            if (WirelessDeviceUtils.isPeripheralDevice(getCachedDevice())) {
                return PencilInfoManager.Companion.getInstance().getPencilSummary(getCacheAddress());
            }
            String activeDeviceSummary = getActiveDeviceSummary(context, batteryLevel);
            if (!TextUtils.isEmpty(activeDeviceSummary)) {
                return activeDeviceSummary;
            }
            if (TextUtils.isEmpty(batteryLevel)) {
                return context.getString(StringRes.inactiveSummary);
            }
            return context.getString(StringRes.inactiveBatterySummary, new Object[]{batteryLevel});
        }
    }

    public void initOplusDefinedVariables(BluetoothDevice bluetoothDevice) {
        // A null device leaves all fields untouched. The address is filled on the calling thread
        // and the names on a background thread.
        if (bluetoothDevice != null) {
            getCacheAddress();
            // Name lookups may block, so they are cached off the calling thread
            ThreadUtils.postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    WirelessCachedBluetoothDevice.this.getCacheName();
                    WirelessCachedBluetoothDevice.this.getDeviceRealName();
                }
            });
            // Bond and connection state are snapshots; later changes show up only through the
            // setters or another call here.
            this.mBondState = bluetoothDevice.getBondState();
            this.mIsConnected = bluetoothDevice.isConnected();
        }
    }

    public abstract boolean isActiveDevice();

    public abstract boolean isActiveDevice(int profileId);

    public boolean isActiveDeviceA2dp() {
        // The ids passed to isActiveDevice are the BluetoothProfile values for A2DP (2), HEADSET
        // (1) and LE_AUDIO (22).
        return isActiveDevice(2);
    }

    public boolean isActiveDeviceHfp() {
        return isActiveDevice(1);
    }

    public boolean isActiveDeviceLeAudio() {
        return isActiveDevice(22);
    }

    /**
     * True when A2DP, HFP or LE Audio is active on this device, or LE Audio on a group member.
     * Unlike getActiveProfileCase, it does not say which.
     */
    public boolean isActiveMediaDevice() {
        boolean isActiveDeviceA2dp = isActiveDeviceA2dp();
        boolean isActiveDeviceHfp = isActiveDeviceHfp();
        boolean isActiveDeviceLeAudio = isActiveDeviceLeAudio();
        boolean isActiveMemberLeAudio = getCachedDevice().isMemberLeActive();
        WirelessLogUtils.logDebugIfEnabled(TAG, "isActiveDeviceA2dp=" + isActiveDeviceA2dp + ",isActiveDeviceHeadset=" + isActiveDeviceHfp + ",isActiveDeviceLeAudio=" + isActiveDeviceLeAudio + ",isActiveMemberLeAudio=" + isActiveMemberLeAudio);
        return isActiveDeviceA2dp || isActiveDeviceHfp || isActiveDeviceLeAudio || isActiveMemberLeAudio;
    }

    public boolean isCacheConnected() {
        return this.mIsConnected;
    }

    public abstract boolean isConnectedA2dpDevice();

    public abstract boolean isConnectedHfpDevice();

    public boolean isMediaConnectedDevice() {
        // LE Audio connection is checked through the cached device, since only A2DP and HFP have
        // abstract checks here.
        return isConnectedA2dpDevice() || isConnectedHfpDevice() || getCachedDevice().hasConnectedLeAudio();
    }

    /**
     * Returns false without connecting when the device has no profiles; otherwise it calls connect
     * and returns true regardless of how the connection turns out.
     */
    public boolean oplusConnect(boolean connectAll) {
        if (getProfiles().isEmpty()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "oplusConnect() No profiles.");
            return false;
        }
        connect(connectAll);
        return true;
    }

    public void setCacheAddress(String cacheAddress) {
        this.mCacheAddress = cacheAddress;
    }

    public void setCacheBondState(int bondState) {
        this.mBondState = bondState;
    }

    public void setCacheConnected(boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    /**
     * Synchronized so these writes share the lock used by the lazy loaders in getCacheName and
     * getDeviceRealName.
     */
    public synchronized void setCacheName(String cacheName) {
        this.mCacheName = cacheName;
    }

    public synchronized void setDeviceRealName(String deviceRealName) {
        this.mDeviceRealName = deviceRealName;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }
}
