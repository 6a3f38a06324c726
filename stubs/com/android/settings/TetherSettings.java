// Stand-in for AOSP Settings' TetherSettings: the tethering page, with the USB, Bluetooth and Ethernet tethering switches run through TetheringManager by the app's tether controllers.
package com.android.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.android.settings.dashboard.DashboardFragment;
import com.android.settingslib.core.AbstractPreferenceController;
import com.oplus.wirelesssettings.PreferenceXmlResources;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.wifi.tether.BluetoothTetherPreferenceController;
import com.oplus.wirelesssettings.wifi.tether.EthernetTetherPreferenceController;
import com.oplus.wirelesssettings.wifi.tether.TetherViewModelFactory;
import com.oplus.wirelesssettings.wifi.tether.UsbTetherPreferenceController;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops the hotspot row, which the AOSP tethering page keeps on this screen. It links the USB,
 * Bluetooth and Ethernet tether switches to the live state of WifiTetherViewModel, and removes any
 * switch whose tethering type the view model reports as unsupported.
 */
public class TetherSettings extends DashboardFragment {
    private static final String KEY_HOTSPOT_CATEGORY = "wifi_tether_switch";
    private static final String KEY_TETHER_CATEGORY = "tether_settings_category";
    private static final String KEY_USB = "usb_tether_settings";
    private static final String KEY_BLUETOOTH = "enable_bluetooth_tethering";
    private static final String KEY_ETHERNET = "enable_ethernet_tethering";

    /** The tethering rows of the hotspot page's XML; the hotspot rows are dropped below. */
    @Override
    protected int getPreferenceScreenResId() {
        return PreferenceXmlResources.tetherPreferencesDefault;
    }

    @Override
    protected List<AbstractPreferenceController> createPreferenceControllers(Context context) {
        final List<AbstractPreferenceController> controllers = new ArrayList<>();
        controllers.add(new UsbTetherPreferenceController(context, getSettingsLifecycle()));
        controllers.add(new BluetoothTetherPreferenceController(context));
        controllers.add(new EthernetTetherPreferenceController(context));
        return controllers;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final PreferenceScreen screen = getPreferenceScreen();
        final Preference hotspot = screen.findPreference(KEY_HOTSPOT_CATEGORY);
        if (hotspot != null) {
            screen.removePreference(hotspot);
        }
        final PreferenceGroup category = screen.findPreference(KEY_TETHER_CATEGORY);
        final WifiTetherViewModel viewModel = new ViewModelProvider(this,
                TetherViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(WifiTetherViewModel.class);

        final UsbTetherPreferenceController usb = use(UsbTetherPreferenceController.class);
        if (viewModel.isUsbTethering()) {
            usb.setTetherViewModel(viewModel);
            viewModel.getUsbTetherState().observe(this, state -> usb.updateState(state));
            viewModel.getTetherDisabled().observe(this, disabled -> usb.resetOnFailure(disabled));
        } else {
            category.removePreferenceRecursively(KEY_USB);
        }
        final BluetoothTetherPreferenceController bluetooth =
                use(BluetoothTetherPreferenceController.class);
        if (viewModel.isBluetoothTethering()) {
            bluetooth.setTetherViewModel(viewModel);
            viewModel.getBluetoothTetherState().observe(this, state -> bluetooth.updateState(state));
        } else {
            category.removePreferenceRecursively(KEY_BLUETOOTH);
        }
        final EthernetTetherPreferenceController ethernet =
                use(EthernetTetherPreferenceController.class);
        if (viewModel.isEthernetTethering()) {
            ethernet.setTetherViewModel(viewModel);
            viewModel.getEthernetTetherState().observe(this, state -> ethernet.updateState(state));
        } else {
            category.removePreferenceRecursively(KEY_ETHERNET);
        }
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.tetheringTitle);
    }
}
