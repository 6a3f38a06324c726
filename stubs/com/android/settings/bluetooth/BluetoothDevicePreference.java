// Stand-in for AOSP Settings' BluetoothDevicePreference: one remote device in a list, with its name, state, settings button and click action.
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.oplus.wirelesssettings.R;

public class BluetoothDevicePreference extends Preference implements CachedBluetoothDevice.Callback {
    private final CachedBluetoothDevice mCachedDevice;
    private final boolean mShowDevicesWithoutNames;
    private boolean mIsSortByRssi;
    private View.OnClickListener mSettingsListener;

    /** type is 1 for a plain list row; every row keeps the device's address as its key. */
    public BluetoothDevicePreference(Context context, CachedBluetoothDevice cachedDevice,
            boolean showDevicesWithoutNames, int type) {
        // The type argument is ignored, so compareTo falls back to Preference order and title
        // unless RSSI sorting is set; in AOSP the type chooses how devices are sorted.
        super(context);
        mCachedDevice = cachedDevice;
        mShowDevicesWithoutNames = showDevicesWithoutNames;
        setKey(cachedDevice.getAddress());
        setWidgetLayoutResource(R.layout.bt_preference_settings_widget);
        cachedDevice.registerCallback(this);
        onDeviceAttributesChanged();
    }

    public CachedBluetoothDevice getCachedDevice() {
        return mCachedDevice;
    }

    public void setIsSortByRssi(boolean sortByRssi) {
        mIsSortByRssi = sortByRssi;
    }

    public void setOnSettingsClickListener(View.OnClickListener listener) {
        mSettingsListener = listener;
        notifyChanged();
    }

    /** Shows the codec in use again, as the active audio device's summary names it. */
    public void refreshCodec() {
        onDeviceAttributesChanged();
    }

    @Override
    public void onDeviceAttributesChanged() {
        setTitle(mCachedDevice.getName());
        setSummary(summary());
        // A device that offers only its address stays hidden unless asked for.
        setVisible(mShowDevicesWithoutNames || !TextUtils.isEmpty(mCachedDevice.getDevice().getName())
                || mCachedDevice.getBondState() != BluetoothDevice.BOND_NONE);
        notifyHierarchyChanged();
    }

    private CharSequence summary() {
        Context context = getContext();
        if (mCachedDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
            return context.getString(R.string.bt_summary_pairing);
        }
        if (mCachedDevice.isConnected()) {
            return mCachedDevice.getSummaryForOplus(context, null, false, false,
                    mCachedDevice.isConnectedA2dpDevice(), mCachedDevice.isConnectedHfpDevice());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View button = holder.findViewById(R.id.bt_settings_button);
        if (button != null) {
            boolean bonded = mCachedDevice.getBondState() == BluetoothDevice.BOND_BONDED;
            button.setVisibility(bonded && mSettingsListener != null ? View.VISIBLE : View.GONE);
            button.setTag(mCachedDevice);
            button.setOnClickListener(mSettingsListener);
        }
    }

    /** A connected device is disconnected, a bonded one connected, and any other paired. */
    public void onClicked() {
        int bondState = mCachedDevice.getBondState();
        if (mCachedDevice.isConnected()) {
            // Disconnects at once, where AOSP's preference first asks in a dialog.
            mCachedDevice.disconnect();
        } else if (bondState == BluetoothDevice.BOND_BONDED) {
            mCachedDevice.connect();
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            mCachedDevice.getDevice().createBond();
        }
    }

    @Override
    public int compareTo(Preference another) {
        if (!(another instanceof BluetoothDevicePreference)) {
            return super.compareTo(another);
        }
        CachedBluetoothDevice other = ((BluetoothDevicePreference) another).mCachedDevice;
        if (mIsSortByRssi) {
            return Integer.compare(mCachedDevice.getRssiForSort(), other.getRssiForSort());
        }
        return super.compareTo(another);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        mCachedDevice.unregisterCallback(this);
    }
}
