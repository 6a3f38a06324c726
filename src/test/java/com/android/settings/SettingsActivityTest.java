package com.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
    }

    private Fragment open(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), SettingsActivity.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
    }

    @Test
    public void actionOpensItsFragmentAndUnknownActionOpensNothing() {
        assertEquals("app.valreria.settings.WifiSettingsFragment",
                open(new Intent("android.settings.WIFI_SETTINGS")).getClass().getName());
        String privateDns = WirelessConfig.getActionFromConfig(RuntimeEnvironment.getApplication(), 305);
        assertEquals("dns.DnsSettingsFragment", open(new Intent(privateDns)).getClass().getName());
        assertNull(open(new Intent("com.oplus.wirelesssettings.action.NO_SUCH_PAGE")));
    }

    @Test
    public void namedFragmentOpensAndAForeignClassIsRefused() {
        Intent named = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, "wlan.WlanIconListFragment");
        assertEquals("wlan.WlanIconListFragment", open(named).getClass().getName());

        Intent foreign = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, "java.lang.String");
        assertNull(open(foreign));
    }
}
