/*
 * Checks two pages opened by config action: the TV video calling page, whose switch has a summary
 * and writes 1 to a global setting when clicked, and the device sharing page. On the sharing page
 * all four sharing switches must show, and the network switch starts checked and writes 0 when
 * turned off. Before either page opens, a content provider is registered under the linker property
 * authority, and it answers every query with a consent of 1. The open helper drains the main
 * looper after routing, so the page's posted work has run before its preferences are read.
 */
package app.valreria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import brand.config.WirelessConfig;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.TvCallingDeviceApp;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The TV video calling (config 316) and device sharing (config 317) pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvCallingDeviceApp.class)
public class ValreriaShareSettingsFragmentTest {
    /** The connection app's consent record, which another app holds on the device: the user agreed. */
    public static class LinkerConsent extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; it keeps no state that needs setting up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI, projection or selection, gets the same one-row
            // cursor, whose single user_consent column holds 1.
            MatrixCursor cursor = new MatrixCursor(new String[] {"user_consent"});
            cursor.addRow(new Object[] {1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the page for a config number through the host router, then idles the main looper so
     * that work the page posts during creation has run before the caller reads its preferences.
     */
    private static PreferenceFragmentCompat open(int config) {
        PreferenceFragmentCompat page = HostRouter.open(
                new Intent(WirelessConfig.getActionFromConfig(RuntimeEnvironment.getApplication(), config)));
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void tvCallingAndDeviceSharingPagesShowTheirSwitchesAndWriteTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        // The provider is created under this authority before either page opens, so any query to
        // it during page setup already finds the consent row.
        Robolectric.buildContentProvider(LinkerConsent.class).create("com.oplus.linker.property");

        TwoStatePreference tvCalling = open(316).findPreference("tv_video_calling");
        // The summary must be non-empty, not merely present; a null summary would throw here
        // instead of failing the assertion.
        assertTrue(tvCalling.isVisible() && tvCalling.getSummary().length() > 0);
        tvCalling.performClick();
        // The default of 0 makes this assertion fail if the click never wrote the setting.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "com.oplusos.tv.video.calling", 0));

        PreferenceFragmentCompat sharing = open(317);
        for (String key : new String[] {"key_valreria_share_network", "key_valreria_share_phone",
                "key_valreria_share_sms", "key_valreria_share_gps"}) {
            // The key is passed as the assertion message, so a failure names the switch that is
            // hidden.
            assertTrue(key, sharing.findPreference(key).isVisible());
        }
        TwoStatePreference network = sharing.findPreference("key_valreria_share_network");
        // Network sharing is on until the user turns it off.
        assertTrue(network.isChecked());
        network.performClick();
        assertFalse(network.isChecked());
        // The read's default of 1 is the opposite of the expected value, so a missing write fails
        // the check.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "VALRERIA_SHARE_NETWORK", 1));
    }
}
