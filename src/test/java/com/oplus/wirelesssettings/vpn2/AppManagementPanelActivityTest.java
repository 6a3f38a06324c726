/*
 * Checks the app-VPN details panel. A fake package with a label and version is installed, and
 * AppManagementPanelActivity is opened with the fragment extras the VPN list passes. The test then
 * finds the details fragment through three levels: the bottom sheet, the COUI panel, and the VPN
 * preference fragment. It checks the toolbar title, the version summary and that the always-on
 * switch is off.
 */
package com.oplus.wirelesssettings.vpn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.garberex.appcompat.panel.COUIPanelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class AppManagementPanelActivityTest {

    @Test
    public void showsTheAppVpnsDetails() {
        final Application app = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.example.securenet";
        info.versionName = "2.3";
        // The ApplicationInfo gets the same package name, so the package manager can connect the
        // label to this package.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // nonLocalizedLabel makes loadLabel return this text without a string resource.
        info.applicationInfo.nonLocalizedLabel = "SecureNet";
        shadowOf(app.getPackageManager()).installPackage(info);

        // The extras the VPN list gives when an app VPN is tapped.
        final Bundle args = new Bundle();
        // The details screen finds the app through the "package" key in the fragment arguments.
        args.putString("package", info.packageName);
        final Intent intent = new Intent(app, AppManagementPanelActivity.class)
                .putExtra(":settings:show_fragment_args", args)
                .putExtra(":settings:show_fragment_title", "SecureNet");
        final AppManagementPanelActivity activity =
                Robolectric.buildActivity(AppManagementPanelActivity.class, intent).setup().get();
        // Fragment transactions are committed on the main looper, so it is drained before the
        // fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Each fragment is looked up in its parent's child fragment manager: the bottom sheet by
        // tag, then the panel and the details by container ID.
        final Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom sheet");
        final COUIPanelFragment panel =
                (COUIPanelFragment) sheet.getChildFragmentManager().findFragmentById(R.id.coui_panel_container);
        final PreferenceFragmentCompat details =
                (PreferenceFragmentCompat) panel.getChildFragmentManager().findFragmentById(R.id.vpn_panel);
        assertEquals("SecureNet", panel.getToolbar().getTitle().toString());
        assertEquals("2.3", details.findPreference("version").getSummary().toString());
        assertFalse(((TwoStatePreference) details.findPreference("always_on_vpn")).isChecked());
    }
}
