/*
 * Checks that the leaflet activity shows the device's system-on-chip details. Robolectric's Build
 * fields are set first, and the fragment in fragmentContainer must then show the model as its
 * title and the manufacturer as its subtitle.
 */
package com.oplus.wirelesssettings.urlc.ui;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class BThreeSocLeafletActivityTest {

    @Test
    public void leafletShowsTheDevicesChip() {
        HostProviders.start(SearchProvider.class);
        // These are static final Build fields, so they are set through reflection before the
        // activity reads them.
        ReflectionHelpers.setStaticField(Build.class, "SOC_MODEL", "B3-9000");
        ReflectionHelpers.setStaticField(Build.class, "SOC_MANUFACTURER", "ChipMaker");
        BThreeSocLeafletActivity activity = Robolectric.buildActivity(BThreeSocLeafletActivity.class).setup().get();

        // requireView below fails the test if the fragment has no view after setup.
        Fragment leaflet = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("B3-9000", ((TextView) leaflet.requireView().findViewById(R.id.titleView)).getText().toString());
        assertEquals("ChipMaker", ((TextView) leaflet.requireView().findViewById(R.id.subtitleView)).getText().toString());
    }
}
