/*
 * Decides which pages the settings router may host. The fragment name reaches isValidFragment,
 * which accepts it only if its fully qualified class name is in PAGES, a fixed set built once when
 * the class loads. SubSettings extends this class, so pages opened from another page pass the same
 * check. Adding a new page therefore takes two steps: the router must map an action to it, and its
 * class name must be added to PAGES, or it is refused.
 */
package com.android.settings;

import com.android.settings.nfc.AndroidBeam;
import com.android.settings.wifi.AddNetworkFragment;
import com.android.settings.wifi.ConfigureWifiEntryFragment;
import com.android.settings.wifi.p2p.WifiP2pSettings;
import com.android.settings.wifi.tether.WifiTetherSettings;
import com.oplus.wirelesssettings.AbstractWirelessSettingsActivity;
import com.oplus.wirelesssettings.WirelessOtherSettingsFragment;
import com.oplus.wirelesssettings.nfc.NfcSettingsFragment;
import com.oplus.wirelesssettings.wifi.sub.CalviToAppListFragment;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.calvito.CalviToSettingsFragment;
import app.nfc.OsaifuNfcSettingsFragment;
import app.pencil.BluetoothMoreSettingsFragment;
import app.pencil.BluetoothSettingsFragment;
import app.pencil.DeviceProfilesFragment;
import app.valreria.settings.MoreSettingsFragment;
import app.valreria.settings.ValreriaShareSettingsFragment;
import app.valreria.settings.WifiSetUpWizardSettings;
import app.valreria.settings.WifiSettingsFragment;
import app.valreria.settings.WlanAssistantSettings;
import app.vpn.settings.VpnSettingsScreen;
import app.wireless.mobiledata.NetworkRequestDialogFragment;
import app.wireless.mobiledata.WifiPanelSettings;
import bluetooth.BluetoothAdvancedFragment;
import dns.DnsSettingsFragment;
import sla.SlaSettingsFragment;
import wifi.IconDisplayFragment;
import wifi.operate.WifiNetworkDetailsFragment2Ext;
import wirelesssettings.tvcalling.TvVideoCallingFragment;
import wlan.WlanIconListFragment;

/**
 * The router: AbstractWirelessSettingsActivity maps the intent action to a fragment, and this
 * activity hosts it when the fragment is one of this app's pages.
 */
public class SettingsActivity extends AbstractWirelessSettingsActivity {
    /**
     * Public so code that builds an intent for this activity uses the exact same key string; any
     * other spelling of the key would not be looked up under this name.
     */
    public static final String EXTRA_SHOW_FRAGMENT = ":settings:show_fragment";

    /** The pages the router maps actions to, and those the app's own screens open by name. */
    private static final Set<String> PAGES = new HashSet<>(Arrays.asList(
            AddNetworkFragment.class.getName(), AndroidBeam.class.getName(),
            BluetoothAdvancedFragment.class.getName(), BluetoothMoreSettingsFragment.class.getName(),
            BluetoothSettingsFragment.class.getName(), CalviToAppListFragment.class.getName(),
            CalviToSettingsFragment.class.getName(), ConfigureWifiEntryFragment.class.getName(),
            DeviceProfilesFragment.class.getName(), DnsSettingsFragment.class.getName(),
            IconDisplayFragment.class.getName(), MoreSettingsFragment.class.getName(),
            NetworkRequestDialogFragment.class.getName(), NfcSettingsFragment.class.getName(),
            OsaifuNfcSettingsFragment.class.getName(), SlaSettingsFragment.class.getName(),
            TetherSettings.class.getName(), TvVideoCallingFragment.class.getName(),
            ValreriaShareSettingsFragment.class.getName(), VpnSettingsScreen.class.getName(),
            WifiNetworkDetailsFragment2Ext.class.getName(), WifiP2pSettings.class.getName(),
            WifiPanelSettings.class.getName(), WifiSetUpWizardSettings.class.getName(),
            WifiSettingsFragment.class.getName(), WifiTetherApFragment.class.getName(),
            WifiTetherSettings.class.getName(), WirelessOtherSettingsFragment.class.getName(),
            WlanAssistantSettings.class.getName(), WlanIconListFragment.class.getName()));

    /**
     * The name comes from intent extras, which another app may set, so only a listed page is
     * accepted.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Matching is by exact fully qualified class name, so a subclass or a renamed or moved
        // fragment is refused until its new name is added to PAGES. A null name returns false,
        // because HashSet.contains accepts null and the set holds no null entry. Names listed
        // twice in the array would collapse into one set entry, and the lookup takes constant time
        // however many pages are listed.
        return PAGES.contains(fragmentName);
    }
}
