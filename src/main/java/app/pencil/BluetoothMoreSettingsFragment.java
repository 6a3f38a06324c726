package app.pencil;

import bluetooth.BluetoothAdvancedFragment;

/**
 * The page behind the Bluetooth page's "more settings" menu item: the advanced settings.
 */
public class BluetoothMoreSettingsFragment extends BluetoothAdvancedFragment {
}
