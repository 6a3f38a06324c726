package bluetooth;

import android.os.Bundle;

import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.bluetooth.BluetoothDisplayCodecController;

/**
 * The Bluetooth advanced settings page: the switch that shows the audio codec in the device lists.
 */
public class BluetoothAdvancedFragment extends COUIPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(ApPreferenceRes.bluetoothAdvancedSettings);
        new BluetoothDisplayCodecController(this);
    }
}
