// Stand-in for SettingsLib's LocalBluetoothManager: the one entry to the local adapter, the cached devices, the profiles and the events.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class LocalBluetoothManager {
    public interface BluetoothManagerCallback {
        void onBluetoothManagerInitialized(Context appContext, LocalBluetoothManager bluetoothManager);
    }

    private static LocalBluetoothManager sInstance;

    private final Context mContext;
    private final LocalBluetoothAdapter mLocalAdapter;
    private final CachedBluetoothDeviceManager mCachedDeviceManager;
    private final LocalBluetoothProfileManager mProfileManager;
    private final BluetoothEventManager mEventManager;
    private Context mForegroundActivity;

    private LocalBluetoothManager(Context context, BluetoothAdapter adapter) {
        mContext = context;
        mLocalAdapter = new LocalBluetoothAdapter(adapter);
        mCachedDeviceManager = new CachedBluetoothDeviceManager(this);
        mEventManager = new BluetoothEventManager(context, this);
        mProfileManager = new LocalBluetoothProfileManager(context, mCachedDeviceManager);
        readPairedDevices();
    }

    /** Null when the device has no Bluetooth. A new application context (a new process) gets a new manager. */
    public static synchronized LocalBluetoothManager getInstance(Context context, BluetoothManagerCallback onInitCallback) {
        Context appContext = context.getApplicationContext();
        // SettingsLib keeps its first instance for the life of the process, but this stub builds a
        // new manager and calls onInitCallback again whenever the application context differs from
        // the stored one.
        if (sInstance == null || sInstance.mContext != appContext) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            sInstance = new LocalBluetoothManager(appContext, adapter);
            if (onInitCallback != null) {
                onInitCallback.onBluetoothManagerInitialized(appContext, sInstance);
            }
        }
        return sInstance;
    }

    /** Every bonded device of the adapter gets its cached entry. */
    void readPairedDevices() {
        for (BluetoothDevice device : mLocalAdapter.getBondedDevices()) {
            mCachedDeviceManager.addDevice(device);
        }
    }

    public LocalBluetoothAdapter getBluetoothAdapter() {
        return mLocalAdapter;
    }

    public CachedBluetoothDeviceManager getCachedDeviceManager() {
        return mCachedDeviceManager;
    }

    public LocalBluetoothProfileManager getProfileManager() {
        return mProfileManager;
    }

    public BluetoothEventManager getEventManager() {
        return mEventManager;
    }

    public synchronized void setForegroundActivity(Context context) {
        mForegroundActivity = context;
    }

    public synchronized boolean isForegroundActivity() {
        return mForegroundActivity != null;
    }
}
