/*
 * Checks SearchProvider through its search-indexables content URIs. The column helper queries one
 * path and collects a single column from every row. The test checks that the XML-resource rows
 * include the Wi-Fi and Bluetooth settings actions and point at SettingsActivity. It also checks
 * that the non-indexable keys carry a ";enable" or ";disable" suffix that follows the Bluetooth
 * adapter's state.
 */
package com.oplus.wirelesssettings.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.settings.SettingsActivity;
import com.oplus.wirelesssettings.HostProviders;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {
    private static final String BASE = "content://com.oplus.wirelesssettings.search/";

    /**
     * Reads the given column from every row, in cursor order. getColumnIndexOrThrow fails the test
     * if the provider does not return that column. try-with-resources closes the cursor even when
     * an assertion fails.
     */
    private static List<String> column(ContentResolver resolver, String path, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + path), null, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void rowsAndNonIndexableKeysFollowTheDeviceState() {
        HostProviders.start(SearchProvider.class);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        List<String> actions = column(resolver, SearchIndexablesContract.INDEXABLES_XML_RES_PATH,
                SearchIndexablesContract.XmlResource.COLUMN_INTENT_ACTION);
        assertTrue(actions.toString(), actions.contains("android.settings.WIFI_SETTINGS"));
        assertTrue(actions.toString(), actions.contains("android.settings.BLUETOOTH_SETTINGS"));
        // Only the first row's target class is checked.
        assertEquals(SettingsActivity.class.getName(), column(resolver, SearchIndexablesContract.INDEXABLES_XML_RES_PATH,
                SearchIndexablesContract.XmlResource.COLUMN_INTENT_TARGET_CLASS).get(0));

        // Bluetooth is turned off before the keys are read, so the rename-device key should carry
        // ";disable".
        BluetoothAdapter.getDefaultAdapter().disable();
        List<String> keysOff = column(resolver, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH,
                SearchIndexablesContract.NonIndexableKey.COLUMN_KEY_VALUE);
        assertTrue(keysOff.toString(), keysOff.contains("bluetooth_rename_device;disable"));
        // No satellite connection is in use, so the NFC toggle is searchable.
        assertTrue(keysOff.toString(), keysOff.contains("toggle_nfc;enable"));

        // After Bluetooth is turned on, the same key must show only ";enable", never both
        // suffixes.
        BluetoothAdapter.getDefaultAdapter().enable();
        List<String> keysOn = column(resolver, SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH,
                SearchIndexablesContract.NonIndexableKey.COLUMN_KEY_VALUE);
        assertTrue(keysOn.toString(), keysOn.contains("bluetooth_rename_device;enable"));
        assertFalse(keysOn.contains("bluetooth_rename_device;disable"));
    }
}
