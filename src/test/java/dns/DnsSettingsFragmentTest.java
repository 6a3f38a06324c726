package dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;

import brand.config.WirelessConfig;

import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnsSettingsFragmentTest {

    @Test
    public void savesTheChosenModeAndOnlyAValidHostname() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putString(resolver, "private_dns_mode", "off");
        HostProviders.start(SearchProvider.class);
        DnsSettingsFragment page = HostRouter.open(
                new Intent(WirelessConfig.getActionFromConfig(RuntimeEnvironment.getApplication(), 305)));
        COUIPreference off = page.findPreference("dns_close");
        COUIPreference provider = page.findPreference("dns_assign");
        COUIInputPreference hostname = page.findPreference("dns_address");
        Preference error = page.findPreference("connect_error_tip");
        assertEquals("\u2713", off.getAssignment());
        assertFalse(hostname.isVisible());

        // The first click only reveals the empty input; no error is shown yet.
        provider.performClick();
        assertTrue(hostname.isVisible());
        assertFalse(error.isVisible());
        // "not a host" contains spaces and is rejected, so the error shows and the mode stays
        // "off".
        hostname.setContent("not a host");
        provider.performClick();
        assertTrue(error.isVisible());
        assertTrue(hostname.isVisible());
        assertEquals("off", Settings.Global.getString(resolver, "private_dns_mode"));

        // The surrounding spaces are trimmed before the hostname is saved as the specifier.
        hostname.setContent(" dns.example.com ");
        provider.performClick();
        assertFalse(error.isVisible());
        assertEquals("hostname", Settings.Global.getString(resolver, "private_dns_mode"));
        assertEquals("dns.example.com", Settings.Global.getString(resolver, "private_dns_specifier"));
        assertEquals("\u2713", provider.getAssignment());
        assertEquals("", off.getAssignment());
        assertTrue(hostname.isVisible());

        // Automatic sets "opportunistic" and leaves private_dns_specifier as it was.
        page.findPreference("dns_auto").performClick();
        assertEquals("opportunistic", Settings.Global.getString(resolver, "private_dns_mode"));
        assertEquals("dns.example.com", Settings.Global.getString(resolver, "private_dns_specifier"));
    }
}
