/*
 * Checks WifiConfigInfo, which lists saved Wi-Fi configurations in its configInfoText view. With
 * Wi-Fi on, the network added last must be listed before the one added first. With Wi-Fi off, a
 * newly set-up activity shows only the wifiOffMessage string.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.oplus.wirelesssettings.R;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigInfoTest {
    /**
     * WifiConfiguration.SSID holds a text name in double quotes, so "Home" is stored as "\"Home\""
     * and searched for that way below.
     */
    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    @Before
    public void startProcess() {
        // The platform creates the main process's providers before its activities.
        HostProviders.start(SearchProvider.class);
    }

    @Before
    public void setUp() {
        // Each test is a new process: the process-wide manager is looked up again.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
    }

    @Test
    public void listsTheSavedConfigurationsLastFirst() {
        WifiManager wifiManager = DeviceCapability.getWifiManager(RuntimeEnvironment.getApplication());
        wifiManager.setWifiEnabled(true);
        wifiManager.addNetwork(config("Home"));
        wifiManager.addNetwork(config("Office"));

        WifiConfigInfo activity = Robolectric.setupActivity(WifiConfigInfo.class);
        String text = ((TextView) activity.findViewById(R.id.configInfoText)).getText().toString();
        int office = text.indexOf("\"Office\"");
        int home = text.indexOf("\"Home\"");
        // Office was added second but must be found first; passing the whole text as the message
        // shows what was listed when the order is wrong.
        assertTrue(text, office >= 0 && home > office);

        // A second activity is set up after Wi-Fi is turned off, because the text is read when the
        // activity is created.
        wifiManager.setWifiEnabled(false);
        activity = Robolectric.setupActivity(WifiConfigInfo.class);
        assertEquals(activity.getString(R.string.wifiOffMessage),
                ((TextView) activity.findViewById(R.id.configInfoText)).getText().toString());
    }
}
