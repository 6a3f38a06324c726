/*
 * Checks how HostRouter turns an Intent into a page instance. A known action opens its fragment
 * class, and an unknown action gives null. A class named in SettingsActivity.EXTRA_SHOW_FRAGMENT
 * opens only when it is an allowed page. The search provider is started before each test so
 * routing has its provider.
 */
package com.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;


import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
    }

    @Test
    public void actionOpensItsFragmentAndUnknownActionOpensNothing() {
        assertEquals("app.valreria.settings.WifiSettingsFragment",
                HostRouter.open(new Intent("android.settings.WIFI_SETTINGS")).getClass().getName());
        // The action for id 305 is read from WirelessConfig rather than written as a literal, and
        // it must open the DNS settings fragment.
        String privateDns = WirelessConfig.getActionFromConfig(RuntimeEnvironment.getApplication(), 305);
        assertEquals("dns.DnsSettingsFragment", HostRouter.open(new Intent(privateDns)).getClass().getName());
        assertNull(HostRouter.open(new Intent("com.oplus.wirelesssettings.action.NO_SUCH_PAGE")));
    }

    @Test
    public void namedPageOpensAndAForeignClassOrAnUnlistedFragmentIsRefused() {
        Intent named = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, "wlan.WlanIconListFragment");
        assertEquals("wlan.WlanIconListFragment", HostRouter.open(named).getClass().getName());

        // A class that is not a fragment gives null, and so does a real fragment class from a
        // library that is not in the page list.
        Intent foreign = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, "java.lang.String");
        assertNull(HostRouter.open(foreign));

        Intent library = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, "androidx.fragment.app.DialogFragment");
        assertNull(HostRouter.open(library));
    }
}
