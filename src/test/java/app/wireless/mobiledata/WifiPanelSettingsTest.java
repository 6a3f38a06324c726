/*
 * Opens the panel page in two forms by config action, both with one open network in the scan
 * results, and checks that the network is listed. Under config 311, there is one active SIM, set
 * as the default data subscription, and mobile data is on. The mobile data switch then shows
 * checked and enabled, and a click turns data off through TelephonyManager. Under config 310 the
 * same switch exists but is hidden.
 */
package app.wireless.mobiledata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiPanelSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
        // Seeds the scan results that every panel test waits for, before any page is opened.
        ScanResult cafe = HostWifiManager.scanResult("OpenCafe", "00:11:22:33:44:55", "[ESS]", -50, 2437);
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(cafe));
    }

    /**
     * Opens the panel for a config number and runs the looper until OpenCafe appears, so callers
     * start with the list filled; the later assertNotNull relies on this wait.
     */
    private WifiPanelSettings open(int config) throws InterruptedException {
        WifiPanelSettings panel = HostRouter.open(new Intent(WirelessConfig.getActionFromConfig(context, config)));
        HostLooper.runUntil(() -> HostRouter.find(panel.getPreferenceScreen(), "OpenCafe") != null);
        return panel;
    }

    @Test
    public void internetPanelListsWifiAndTurnsMobileDataOff() throws Exception {
        // The one active SIM has subscription id 1 in slot 0, and the same id 1 is made the
        // default data subscription below, which ties the two together.
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        shadowOf(context.getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfoList(Collections.singletonList(sim));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        // Mobile data is marked on both in the global setting and in TelephonyManager, so the
        // switch starts checked whichever of the two the page reads.
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 1);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        telephony.setDataEnabled(true);

        WifiPanelSettings panel = open(311);
        assertNotNull(HostRouter.find(panel.getPreferenceScreen(), "OpenCafe"));
        TwoStatePreference mobileData = panel.findPreference("mobile_data");
        assertTrue(mobileData.isVisible());
        assertTrue(mobileData.isChecked() && mobileData.isEnabled());

        mobileData.performClick();
        // The change lands after the click returns, so the looper runs until TelephonyManager
        // reports data off.
        HostLooper.runUntil(() -> !telephony.isDataEnabled());
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void wifiPanelHasNoMobileDataSwitch() throws Exception {
        WifiPanelSettings panel = open(310);
        assertNotNull(HostRouter.find(panel.getPreferenceScreen(), "OpenCafe"));
        // findPreference must still return the switch here, because it is hidden, not removed; a
        // null would throw instead of failing the assertion.
        assertFalse(panel.findPreference("mobile_data").isVisible());
    }
}
