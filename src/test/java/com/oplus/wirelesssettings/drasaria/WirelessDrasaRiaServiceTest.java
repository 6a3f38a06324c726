/*
 * Binds WirelessDrasaRiaService and queries its contract by API name. setUp points appContext at
 * this test's application, clears the cached virtualCommSupported capability, starts the search
 * provider and creates the service. ask() sends a request with no arguments and drains the main
 * looper so that any activity start is recorded. The tests cover the USB tether jump, the
 * communication sharing jump that needs the feature and then the consent, and an unknown API.
 */
package com.oplus.wirelesssettings.drasaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import com.android.settings.SettingsActivity;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment;

import app.drasaria.DrasaRiaContract;
import app.drasaria.DrasaRiaRequest;
import app.drasaria.DrasaRiaResult;
import app.valreria.settings.ValreriaShareSettingsFragment;
import app.valreria.settings.ValreriaShareSettingsFragmentTest;
import wifi.DeviceCapability;

@RunWith(RobolectricTestRunner.class)
public class WirelessDrasaRiaServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DrasaRiaContract contract;

    @Before
    public void setUp() {
        // The static appContext is set to this test's application so code that reads it does not
        // get one from an earlier test.
        ReflectionHelpers.setStaticField(WirelessSettingsApp.class, "appContext", app);
        // A null capability is read again on next use. The second test clears it again after
        // adding the feature.
        ReflectionHelpers.setStaticField(DeviceCapability.class, "virtualCommSupported", null);
        HostProviders.start(SearchProvider.class);
        WirelessDrasaRiaService service = Robolectric.buildService(WirelessDrasaRiaService.class).create().get();
        // onBind's binder is cast to the contract that every test calls.
        contract = (DrasaRiaContract) service.onBind(new Intent());
    }

    private DrasaRiaResult ask(String api) {
        DrasaRiaResult result = contract.getDetail(new DrasaRiaRequest(api, Collections.emptyList()));
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void usbTetherOpensTheHotspotScreenAndSpeaksTheUsbState() {
        // USB is reported as connected before asking, so the spoken text is the "available"
        // string.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_STATE).putExtra(UsbManager.USB_CONNECTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        DrasaRiaResult result = ask("jump_to_usb_tether");
        assertEquals(0, result.getCode());
        assertEquals(app.getString(R.string.usb_tether_available_tts), result.getPayload().getItem().getSpeakText());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WifiTetherApFragment.class.getCanonicalName(),
                started.getStringExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT));
        // Exact equality means the intent may carry no flags other than these two.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }

    @Test
    public void communicationSharingNeedsTheFeatureAndAsksForConsentFirst() throws Exception {
        // Without the feature, the code is -1 and no activity starts.
        assertEquals(-1, ask("jump_to_communication_sharing").getCode());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getPackageManager()).setSystemFeature("oplus.software.radio.virtualcomm_support", true);
        ReflectionHelpers.setStaticField(DeviceCapability.class, "virtualCommSupported", null);
        DrasaRiaResult result = ask("jump_to_communication_sharing");
        assertEquals(0, result.getCode());
        assertEquals(app.getString(R.string.valreria_share_title_tts), result.getPayload().getItem().getSpeakText());
        // Without the user's consent on record, the connect app's settings open first.
        assertEquals("com.oplus.linker", shadowOf(app).getNextStartedActivity().getPackage());

        // Once consent is on record, the same request routes to the sharing settings screen
        // instead of the linker app.
        Robolectric.buildContentProvider(ValreriaShareSettingsFragmentTest.LinkerConsent.class)
                .create("com.oplus.linker.property");
        ask("jump_to_communication_sharing");
        assertTrue(HostRouter.page(HostRouter.follow(shadowOf(app).getNextStartedActivity()))
                instanceof ValreriaShareSettingsFragment);
    }

    @Test
    public void anUnknownApiIsNotFound() {
        // getStatus and getDetail both give 102 for a name the service does not know, and nothing
        // is started.
        assertEquals(102, contract.getStatus(new DrasaRiaRequest("jump_to_nowhere", Collections.emptyList())));
        assertEquals(102, ask("jump_to_nowhere").getCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
