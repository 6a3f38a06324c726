/*
 * Shows one Bluetooth device as a row in a list hosted inside the system UI. It reuses the
 * settings device row and restyles it on every bind, using a theme config that is fixed at
 * construction.
 */
package com.oplus.wirelesssettings.bluetooth;

import android.content.Context;

import androidx.preference.PreferenceViewHolder;

import com.android.settings.bluetooth.BluetoothDevicePreference;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.oplus.wirelesssettings.utils.SysUiInlineViewThemeAdapter;

/**
 * A device row of the quick-settings Bluetooth detail, drawn in the system UI's theme.
 */
public class BluetoothTileDevicePreference extends BluetoothDevicePreference {
    private final SysUiInlineViewThemeAdapter.SysUiThemeConfig mThemeConfig;

    public BluetoothTileDevicePreference(Context context, SysUiInlineViewThemeAdapter.SysUiThemeConfig themeConfig,
            CachedBluetoothDevice cachedDevice, boolean showDevicesWithoutNames) {
        super(context, cachedDevice, showDevicesWithoutNames, 1);
        mThemeConfig = themeConfig;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base class fills and styles the row first; the theme is applied after it so that the
        // base bind cannot overwrite it.
        super.onBindViewHolder(holder);
        SysUiInlineViewThemeAdapter.applyThemeToPreference(mThemeConfig, holder);
        SysUiInlineViewThemeAdapter.applyThemeToViewHolder(mThemeConfig, holder);
    }
}
