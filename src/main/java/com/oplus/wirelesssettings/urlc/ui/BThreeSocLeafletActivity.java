/*
 * Hosts a SocLeafletFragment in a leaflet layout and runs ActivityHelper setup after the content
 * view is set. Selecting one specific menu item closes the activity.
 */
package com.oplus.wirelesssettings.urlc.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import urlcres.IdRes;
import urlcres.LayoutIds;

import urlcbase.BaseActivity;
import urlcbase.SocLeafletFragment;

import commonutils.ActivityHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public final class BThreeSocLeafletActivity extends BaseActivity {
    static {
        // The static initializer builds a Companion instance and keeps no reference to it.
        new BThreeSocLeafletActivity.Companion(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WirelessLogUtils.log("WS_B3_BThreeSocLeafletActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLeaflet);
        ActivityHelper.setup(this);
        FragmentManager fm = getSupportFragmentManager();
        // Checking the container first avoids adding a second fragment after recreation, when the
        // fragment manager has already restored the earlier one.
        if (fm.findFragmentById(IdRes.fragmentContainer) == null) {
            fm.beginTransaction().add(IdRes.fragmentContainer, new SocLeafletFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item id finishes the activity. The super call still runs afterwards and its result
        // is returned.
        if (item.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
