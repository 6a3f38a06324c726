/*
 * Drives the Wi-Fi setup wizard through SettingsActivity in two modes. With the wizard extra on
 * the plain Wi-Fi settings action, the page lists the scanned network, keeps Next disabled and
 * shows Skip, and clicking Skip starts the config 502 action with the wizard flag carried over.
 * With the EnterpriseMode extra on the config 314 action, the content layout is gone and the skip
 * view shows the enterprise finish text. Clicking it starts the config 515 action with the
 * OccupyScreen extra set. Each test first clears two static holders and restarts the search
 * provider.
 */
package app.valreria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;

import brand.config.WirelessConfig;

import com.android.settings.SettingsActivity;
import com.oplus.wirelesssettings.HostLooper;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.search.SearchProvider;

import wifi.DeviceCapability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiSetUpWizardSettingsTest {

    @Before
    public void setUp() {
        // Each test is a new process: no process-wide holder keeps an earlier test's Application.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        ReflectionHelpers.setStaticField(ViewModelFactory.class, "instance", null);
        // The search provider is started after the holders are cleared, once per test, before any
        // page opens.
        HostProviders.start(SearchProvider.class);
    }

    /**
     * Routes the intent and returns the activity that hosts the opened fragment; requireActivity
     * throws if the fragment is not attached.
     */
    private static SettingsActivity open(Intent intent) {
        return (SettingsActivity) HostRouter.open(intent).requireActivity();
    }

    @Test
    public void wizardListsTheNetworksAndSkipGoesOnToRegistration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScanResult scan = HostWifiManager.scanResult("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2437);
        // The scan result is set on the shadow before the page opens, so the first scan the page
        // reads already holds the network.
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(List.of(scan));
        SettingsActivity activity = open(new Intent("android.settings.WIFI_SETTINGS").putExtra("extra_wizard_run", true));
        // Here open returns the activity, so the wizard fragment is looked up in its container and
        // cast to its concrete type.
        WifiSetUpWizardSettings fragment = (WifiSetUpWizardSettings) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds2.fragmentContainer);

        PreferenceGroup all = fragment.findPreference("key_all_wifi_entry");
        // The list fills after the page opens, so the looper runs until the first entry exists and
        // is titled Cafe; only then are the assertions checked.
        HostLooper.runUntil(() -> all.getPreferenceCount() > 0
                && "Cafe".equals(String.valueOf(all.getPreference(0).getTitle())));
        assertEquals("Cafe", String.valueOf(all.getPreference(0).getTitle()));
        // With a network listed but none joined, Next is expected to be disabled and Skip to be
        // visible.
        assertFalse(activity.findViewById(ResourceIds2.btn_next).isEnabled());
        View skip = activity.findViewById(ResourceIds2.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // getNextStartedActivity returns the most recent intent the activity started; a null here
        // would throw on the next line.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WirelessConfig.getActionFromConfig(context, 502), next.getAction());
        // The wizard flag must carry over to the next step, and the default of false makes a
        // dropped extra fail.
        assertTrue(next.getBooleanExtra("extra_wizard_run", false));
    }

    @Test
    public void enterpriseModeHidesTheButtonsAndFinishLeavesForTheOccupyScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent occupy = new Intent(WirelessConfig.getActionFromConfig(context, 515));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.occupy";
        handler.activityInfo.name = "com.example.occupy.OccupyActivity";
        // Registers a resolvable activity for the config 515 action, so the finish click finds a
        // handler for it; the package and class names are only labels.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(occupy, handler);

        SettingsActivity activity = open(new Intent(WirelessConfig.getActionFromConfig(context, 314))
                .putExtra("EnterpriseMode", true));
        // Idles the main looper so that posted layout changes have been applied before any
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(ResourceIds2.layout_content).getVisibility());
        TextView finish = activity.findViewById(ResourceIds2.tv_skip);
        assertEquals(context.getString(R.string.enterprise_management_finish), finish.getText().toString());

        finish.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the action and the OccupyScreen extra are checked, not the target component.
        assertEquals(occupy.getAction(), next.getAction());
        assertTrue(next.getBooleanExtra("OccupyScreen", false));
    }
}
