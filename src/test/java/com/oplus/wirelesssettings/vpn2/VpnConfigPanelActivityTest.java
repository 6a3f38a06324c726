/*
 * Checks VpnConfigPanelActivity against a fake VPN manager service that records each profile it is
 * asked to start. One test creates, saves, edits and deletes a profile through the editor. The
 * other opens the VPN list with one stored profile, checks that the list's button opens the
 * editor, and then connects the profile with a username and password. Profiles are written to
 * LegacyVpnProfileStore and read back with VpnSettings.loadProfiles, so each step sees what the
 * step before it saved.
 */
package com.oplus.wirelesssettings.vpn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.IVpnManager;
import android.os.Looper;
import android.security.LegacyVpnProfileStore;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.android.internal.net.VpnProfile;
import com.android.settings.vpn2.VpnSettings;
import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import app.vpn.settings.VpnEditorFragment;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class VpnConfigPanelActivityTest {
    /**
     * Filled by the fake service every time startLegacyVpn is called, in call order.
     */
    private final List<VpnProfile> started = new ArrayList<>();
    private VpnConfigPanelActivity activity;
    private COUIPanelFragment panel;
    private VpnEditorFragment editor;

    @Before
    public void setUp() {
        // The host's VPN service, which records the legacy VPNs it is asked to start.
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, (IVpnManager) Proxy.newProxyInstance(
                IVpnManager.class.getClassLoader(), new Class<?>[] {IVpnManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("startLegacyVpn")) {
                        started.add((VpnProfile) args[0]);
                    }
                    // Methods with a boolean return type get false, and every other method gets
                    // null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        HostProviders.start(SearchProvider.class);
    }

    /** Opens the panel as the VPN list does: for a new profile, or to edit a stored one. */
    private void open(VpnProfile profile, boolean exists) {
        // "editing" is always true here, and "exists" tells the editor whether the profile is
        // already stored.
        open(new Intent(RuntimeEnvironment.getApplication(), VpnConfigPanelActivity.class)
                .putExtra("profile", profile).putExtra("editing", true).putExtra("exists", exists));
    }

    /**
     * Builds the activity, drains the main looper so the fragments are committed, then stores the
     * panel and editor for the helpers below.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VpnConfigPanelActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom sheet");
        panel = (COUIPanelFragment) sheet.getChildFragmentManager().findFragmentById(R.id.coui_panel_container);
        editor = (VpnEditorFragment) panel.getChildFragmentManager().findFragmentById(R.id.vpn_panel);
    }

    /**
     * Sets the text in the input preference's EditText, as a user typing would.
     */
    private void type(String key, String text) {
        ((COUIInputPreference) editor.findPreference(key)).getEditText().setText(text);
    }

    /**
     * Returns whether the save action was enabled before the tap, then taps it and drains the
     * looper so the save completes.
     */
    private boolean save() {
        final MenuItem item = panel.getToolbar().getMenu().findItem(R.id.action_save);
        final boolean enabled = item.isEnabled();
        panel.getToolbar().getMenu().performIdentifierAction(R.id.action_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return enabled;
    }

    @Test
    public void aProfileIsSavedListedEditedAndDeleted() {
        open(new VpnProfile("1a2b"), false);
        type("name", "Office");
        final COUIMenuPreference typeMenu = editor.findPreference("type");
        // The change listener is called first and the value is set only if the listener accepts
        // it, as a menu choice does.
        if (typeMenu.callChangeListener("IKEv2/IPSec PSK")) {
            typeMenu.setValue("IKEv2/IPSec PSK");
        }
        type("ipsec_identifier", "me@example.com");
        type("ipsec_secret", "s3cret");
        // Without a server the profile is refused.
        assertFalse(save());
        // The refused save stores nothing.
        assertTrue(VpnSettings.loadProfiles().isEmpty());

        type("server", "vpn.example.com");
        assertTrue(save());
        List<VpnProfile> profiles = VpnSettings.loadProfiles();
        assertEquals(1, profiles.size());
        assertEquals("Office", profiles.get(0).name);
        assertEquals(VpnProfile.TYPE_IKEV2_IPSEC_PSK, profiles.get(0).type);
        assertEquals("vpn.example.com", profiles.get(0).server);

        // Opening with exists true edits the stored profile, so the next save must replace it
        // rather than add a second one.
        open(profiles.get(0), true);
        type("server", "vpn2.example.com");
        assertTrue(save());
        assertEquals("vpn2.example.com", VpnSettings.loadProfiles().get(0).server);

        open(VpnSettings.loadProfiles().get(0), true);
        final Preference remove = editor.findPreference("remove_vpn");
        assertTrue(remove.isVisible());
        editor.onPreferenceTreeClick(remove);
        // Clicking the remove preference deletes the stored profile, leaving none.
        assertTrue(VpnSettings.loadProfiles().isEmpty());
    }

    @Test
    public void aTapOnAStoredProfileOffersToConnectItAndItsButtonOpensTheEditor() {
        final VpnProfile stored = new VpnProfile("5e6f");
        stored.name = "Home";
        stored.type = VpnProfile.TYPE_IKEV2_IPSEC_USER_PASS;
        stored.server = "vpn.example.com";
        stored.ipsecIdentifier = "me@example.com";
        // Stored under "VPN_" plus the profile key, in its encoded form, so loadProfiles and the
        // list will read it back.
        LegacyVpnProfileStore.put("VPN_" + stored.key, stored.encode());
        final VpnSettings list = HostRouter.open(new Intent("android.settings.VPN_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();

        // The list's button opens the editor, so the started intent carries editing set to true.
        list.getListView().findViewById(R.id.vpn_settings_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("editing", false));

        list.findPreference(stored.key).performClick();
        // Tapping the stored profile starts the panel in connect mode: editing is off and the
        // server field is hidden.
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(editor.isEditing());
        assertFalse(editor.findPreference("server").isShown());
        type("username", "me");
        type("password", "pw");
        // Save is enabled once the credentials are typed, and it asks the fake service to start
        // this profile and then finishes the activity.
        assertTrue(save());
        assertEquals(stored.key, started.get(0).key);
        assertTrue(activity.isFinishing());
    }
}
