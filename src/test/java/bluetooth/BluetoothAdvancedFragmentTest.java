/*
 * Robolectric test that opens the advanced Bluetooth page through HostRouter and checks its codec
 * switch. The switch must start checked, and one click must uncheck it and also clear the static
 * display-codec flag in BluetoothDisplayCodecController. The search provider is started before
 * routing. The main looper is idled so the fragment is created and its preferences are bound
 * before the lookup.
 */
package bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.bluetooth.BluetoothDisplayCodecController;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAdvancedFragmentTest {

    @Test
    public void theCodecSwitchStartsOnAndTurnsTheCodecDisplayOff() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);

        BluetoothAdvancedFragment fragment = HostRouter.open(new Intent(WirelessConfig.getActionFromConfig(context, 315)));
        shadowOf(Looper.getMainLooper()).idle();
        TwoStatePreference codec = fragment.findPreference("bt_advanced_display_codec");
        assertTrue(codec.isChecked());

        // performClick toggles a TwoStatePreference, so the switch state and the controller flag
        // are checked together afterwards.
        codec.performClick();
        assertFalse(codec.isChecked());
        assertFalse(BluetoothDisplayCodecController.isDisplayCodecEnabled());
    }
}
