/*
 * Checks FeatureOption.isWizardMode against the two settings it reads: user_setup_complete in
 * Secure and device_provisioned in Global.
 */
package com.oplus.wirelesssettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.oplus.wirelesssettings.search.SearchProvider;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureOptionTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The platform creates the main process's providers at start; the search provider is the
        // one that hands CommonAppHolder its context.
        HostProviders.start(SearchProvider.class);
        // Both settings below are written through this resolver, the same one the app sees.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void wizardModeLastsUntilSetupIsCompleteAndTheDeviceProvisioned() {
        // With setup complete but the device not provisioned, the app still counts as in the
        // wizard.
        Settings.Secure.putInt(resolver, "user_setup_complete", 1);
        Settings.Global.putInt(resolver, "device_provisioned", 0);
        assertTrue(FeatureOption.isWizardMode());

        // Wizard mode ends only once both values are 1.
        Settings.Global.putInt(resolver, "device_provisioned", 1);
        assertFalse(FeatureOption.isWizardMode());

        // A setup-complete value other than 1, here 2, puts it back in wizard mode. The check is
        // for exactly 1, not for any non-zero value.
        Settings.Secure.putInt(resolver, "user_setup_complete", 2);
        assertTrue(FeatureOption.isWizardMode());
    }
}
