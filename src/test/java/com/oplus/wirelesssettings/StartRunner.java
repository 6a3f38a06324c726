package com.oplus.wirelesssettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, run in its host: creates the Application, opens the router with the action given in
 * -Dstart.action (default android.settings.WIFI_SETTINGS) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() {
        String action = System.getProperty("start.action", "android.settings.WIFI_SETTINGS");
        HostProviders.start(com.oplus.wirelesssettings.search.SearchProvider.class);
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(),
                SettingsActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + action);
        System.out.println("title: " + activity.getTitle());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            System.out.println("fragment: " + fragment.getClass().getName());
            if (fragment instanceof PreferenceFragmentCompat
                    && ((PreferenceFragmentCompat) fragment).getPreferenceScreen() != null) {
                print(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), "  ");
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog, android.R.id.title, "  title: ");
            print(dialog, androidx.appcompat.R.id.alertTitle, "  title: ");
            print(dialog, android.R.id.message, "  message: ");
            if (dialog instanceof AlertDialog) {
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
                        AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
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

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (!preference.isVisible()) {
                continue;
            }
            StringBuilder line = new StringBuilder(indent).append(preference.getTitle());
            if (preference.getSummary() != null) {
                line.append(" | ").append(preference.getSummary());
            }
            if (preference instanceof TwoStatePreference) {
                line.append(((TwoStatePreference) preference).isChecked() ? " [on]" : " [off]");
            }
            System.out.println(line);
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
