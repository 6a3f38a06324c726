/*
 * Opens the settings router once for each requested intent action under Robolectric and prints
 * what the screen shows; it makes no assertions. actions() turns the start.action system property
 * into one parameter per action, and the parameterized runner builds one instance per action and
 * calls start(). start() starts the search provider and NFC, can add the linker consent provider
 * and a bonded Bluetooth device, and launches SettingsActivity. It then drains the main looper and
 * prints the title, each fragment with its visible rows, and any dialog that is showing. Device
 * writes its feature flags before super.onCreate() so that start-up already sees them.
 */
package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.android.settings.SettingsActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, run in its host: for each action given in -Dstart.action (comma-separated, default
 * android.settings.WIFI_SETTINGS) creates the Application, opens the router with the action and
 * prints what the screen shows. The device has NFC; -Dstart.tvCalling=true adds TV calling and
 * device sharing (with the user's consent in the connection app), -Dstart.dualWifi=true dual Wi-Fi, and -Dstart.device=MAC a bonded Bluetooth
 * device that the page is opened for.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = StartRunner.Device.class)
public class StartRunner {
    /** The device's features are there before the app starts, as on a device. */
    public static class Device extends WirelessSettingsApp {
        /**
         * The features go in before super.onCreate() because start-up reads them.
         * Boolean.getBoolean is true only when the system property holds "true" in any case, so a
         * missing or other value leaves the feature off.
         */
        @Override
        public void onCreate() {
            if (Boolean.getBoolean("start.tvCalling")) {
                TvCallingDeviceApp.addFeatures(this);
            }
            if (Boolean.getBoolean("start.dualWifi")) {
                Settings.Global.putLong(getContentResolver(), "wifi_vendor_features", 8L);
            }
            super.onCreate();
        }
    }

    /**
     * One entry from actions(), which the parameterized runner passes to the constructor.
     */
    private final String action;

    public StartRunner(String action) {
        this.action = action;
    }

    /**
     * The name pattern "{0}" makes each run report the action itself as its name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> actions() {
        // Example: -Dstart.action="a, b" gives two runs, "a" and "b" after trim(). An unset
        // property gives the single WIFI_SETTINGS run. split() drops trailing empty strings, so a
        // trailing comma adds no run.
        return Arrays.stream(System.getProperty("start.action", "android.settings.WIFI_SETTINGS").split(","))
                .map(action -> new Object[] {action.trim()}).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void start() {
        // The provider and NFC come up before the activity is built so the page finds them on its
        // first query, and the device has NFC as the class Javadoc states.
        HostProviders.start(com.oplus.wirelesssettings.search.SearchProvider.class);
        HostNfc.start(true);
        if (Boolean.getBoolean("start.tvCalling")) {
            // The connection app holds the user's consent to device sharing.
            Robolectric.buildContentProvider(app.valreria.settings.ValreriaShareSettingsFragmentTest.LinkerConsent.class)
                    .create("com.oplus.linker.property");
        }
        // setClassName pins the intent to SettingsActivity in this app, so the action only picks
        // which page the router shows and the package manager does not resolve it.
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(),
                SettingsActivity.class.getName());
        String address = System.getProperty("start.device");
        // Without start.device the intent carries no fragment arguments.
        if (address != null) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. Both the
            // bond state and the adapter's bonded set are set, so a page that checks either one
            // sees the device as paired.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            Bundle args = new Bundle();
            args.putParcelable("device", device);
            intent.putExtra(":settings:show_fragment_args", args);
        }
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows runs work posted during those steps, so the printout shows the screen after it
        // settles.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + action);
        // An activity that finishes at once has either forwarded the request, in which case the
        // next started intent is printed, or refused it. There is then nothing left to print.
        if (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("closed: the page finished at once" + (next != null ? ", starting " + next
                    : " (a device feature or input it needs is missing)"));
            return;
        }
        System.out.println("title: " + activity.getTitle());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            System.out.println("fragment: " + fragment.getClass().getName());
            // print runs only for preference fragments that have a screen. The "no row" line
            // appears only when no top-level row is visible; nested rows are printed but not
            // counted.
            if (fragment instanceof PreferenceFragmentCompat
                    && ((PreferenceFragmentCompat) fragment).getPreferenceScreen() != null
                    && print(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), "  ") == 0) {
                System.out.println("  (no row shown: a device feature it needs is missing)");
            }
        }
        // getLatestDialog returns the last dialog created in the run, which may already be
        // dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            // The framework title id and the appcompat alertTitle id are both tried because which
            // one exists depends on the dialog class. print skips a view that is absent or empty.
            print(dialog, android.R.id.title, "  title: ");
            print(dialog, androidx.appcompat.R.id.alertTitle, "  title: ");
            print(dialog, android.R.id.message, "  message: ");
            if (dialog instanceof AlertDialog) {
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                        AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    // A button the dialog never set is null or hidden, so only real buttons are
                    // listed.
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        System.out.println("  button: " + button.getText());
                    }
                }
            }
        }
    }

    private static void print(Dialog dialog, int id, String label) {
        TextView view = dialog.findViewById(id);
        if (view != null && view.getText().length() > 0) {
            System.out.println(label + view.getText());
        }
    }

    /** Prints the group's shown rows and gives their number. */
    private static int print(PreferenceGroup group, String indent) {
        // Only visible rows directly in this group are counted. Example: one visible category
        // holding three rows prints four lines but returns 1.
        int shown = 0;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // A hidden group is skipped together with its children, so none of its rows print.
            if (!preference.isVisible()) {
                continue;
            }
            // A null title appends the text "null", because StringBuilder.append(CharSequence)
            // does so for null.
            StringBuilder line = new StringBuilder(indent).append(preference.getTitle());
            if (preference.getSummary() != null) {
                line.append(" | ").append(preference.getSummary());
            }
            if (preference instanceof TwoStatePreference) {
                // Switches and check boxes alike extend TwoStatePreference, so both get [on] or
                // [off].
                line.append(((TwoStatePreference) preference).isChecked() ? " [on]" : " [off]");
            }
            System.out.println(line);
            shown++;
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
        return shown;
    }
}
