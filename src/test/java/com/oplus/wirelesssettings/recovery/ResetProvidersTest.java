/*
 * Checks the two content providers behind the factory-reset entry in Settings, through
 * ContentResolver.call. FactoryResetProvider reports whether the entry is shown and can be opened,
 * based on the DISALLOW_FACTORY_RESET user restriction. FactoryResetSummaryProvider gives a
 * summary that changes with the telephony feature. setUp starts both providers, plus
 * SearchProvider, before any call.
 */
package com.oplus.wirelesssettings.recovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.utils.TelephonyUtils;

@RunWith(RobolectricTestRunner.class)
public class ResetProvidersTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
        HostProviders.start(FactoryResetProvider.class);
        HostProviders.start(FactoryResetSummaryProvider.class);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void visibilityFollowsTheFactoryResetRestriction() {
        Uri uri = Uri.parse("content://com.oplus.wirelesssettings.FactoryResetProvider");
        // The -1 defaults make a missing key fail the checks, instead of matching by chance.
        Bundle shown = resolver.call(uri, "getVisibilityAttr", null, null);
        // A visible value of 0 goes with an unrestricted user, along with a jump value of 1.
        assertEquals(0, shown.getInt("com.oplus.settings.item_visible", -1));
        assertEquals(1, shown.getInt("com.oplus.settings.item_jump", -1));

        shadowOf(app.getSystemService(UserManager.class))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_FACTORY_RESET, true);
        Bundle hidden = resolver.call(uri, "getVisibilityAttr", null, null);
        assertEquals(1, hidden.getInt("com.oplus.settings.item_visible", -1));
    }

    /**
     * Turns the telephony feature on or off, then reads the summary string the provider returns.
     */
    private String summary(boolean telephony) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        // Each process checks the feature once; a new process checks it again.
        ReflectionHelpers.setStaticField(TelephonyUtils.class, "supportsTelephony", null);
        Uri uri = Uri.parse("content://com.oplus.wirelesssettings.FactoryResetSummaryProvider");
        // The summary comes back in the returned Bundle under the key
        // com.android.settings.summary.
        return resolver.call(uri, "getDynamicSummary", null, null).getString("com.android.settings.summary");
    }

    @Test
    public void summaryNamesMobileDataOnlyWhereTelephonyIs() {
        // Both states are checked in one test. This works only because summary() clears the cached
        // flag each time.
        assertEquals(app.getString(R.string.factory_reset_summary_with_telephony), summary(true));
        assertEquals(app.getString(R.string.factory_reset_summary), summary(false));
    }
}
