// Stand-in for AOSP Settings' ConfigureWifiEntryFragment: edits one network, chosen by its entry key, in the add/edit form, and saves it through WifiManager.
package com.android.settings.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SimpleClock;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.android.settings.SettingsPreferenceFragment;
import com.android.wifitrackerlib.NetworkDetailsTracker;
import com.android.wifitrackerlib.WifiEntry;
import com.oplus.wirelesssettings.R;

import java.time.ZoneOffset;

import wifi.config.WifiEntryConfigController;

public class ConfigureWifiEntryFragment extends SettingsPreferenceFragment implements WifiConfigUiBase2 {
    public static final String NETWORK_CONFIG_KEY = "network_config_key";

    private WifiConfigController2 mUiController;
    private MenuItem mSubmit;

    @Override
    public int getMetricsCategory() {
        return 1800;
    }

    @Override
    protected int getPreferenceScreenResId() {
        return R.xml.add_network_preferences;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final Context context = requireContext();
        final Bundle args = getArguments();
        // A one-off read of the current state: the form edits the network as it is now.
        NetworkDetailsTracker tracker = new NetworkDetailsTracker(null, context,
                context.getSystemService(WifiManager.class),
                context.getSystemService(ConnectivityManager.class),
                new Handler(Looper.getMainLooper()), new Handler(Looper.getMainLooper()),
                new SimpleClock(ZoneOffset.UTC) {
                    @Override
                    public long millis() {
                        return SystemClock.elapsedRealtime();
                    }
                }, 15_000, 10_000, args == null ? null : args.getString("key_chosen_wifientry_key"));
        WifiEntry entry = tracker.getWifiEntry();
        if (entry == null) {
            finish();
            return;
        }
        mUiController = new WifiEntryConfigController(this, getPreferenceScreen(), entry,
                WifiConfigController2.MODE_CONNECT, null);
        mUiController.enableSubmitIfAppropriate();
    }

    /** The toolbar's save item submits the form and its cancel item closes it. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mToolbar != null) {
            mToolbar.inflateMenu(R.menu.add_network_menu);
            mSubmit = mToolbar.getMenu().findItem(R.id.menu_save);
            mToolbar.setOnMenuItemClickListener(item -> {
                if (item == mSubmit) {
                    dispatchSubmit();
                } else {
                    finish();
                }
                return true;
            });
            if (mUiController != null) {
                mUiController.enableSubmitIfAppropriate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUiController != null) {
            mUiController.showSecurityFields(false, true);
            mUiController.refreshUi();
        }
    }

    @Override
    public WifiConfigController2 getController() {
        return mUiController;
    }

    @Override
    public int getMode() {
        return WifiConfigController2.MODE_CONNECT;
    }

    /** Saves and connects the edited network, hands it back to the caller and closes. */
    @Override
    public void dispatchSubmit() {
        WifiConfiguration config = mUiController == null ? null : mUiController.getConfig();
        if (config != null) {
            // Connecting here goes beyond AOSP Settings, whose ConfigureWifiEntryFragment only
            // puts the configuration in the result and finishes, leaving the save or connect to
            // the screen that opened it.
            requireContext().getSystemService(WifiManager.class).connect(config, null);
            requireActivity().setResult(android.app.Activity.RESULT_OK,
                    new android.content.Intent().putExtra(NETWORK_CONFIG_KEY, config));
        }
        finish();
    }

    @Override
    public void setTitle(int id) {
        requireActivity().setTitle(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        requireActivity().setTitle(title);
    }

    // The form is driven by the toolbar's actions; this screen has no button bar.
    @Override
    public Button getSubmitButton() {
        return null;
    }

    @Override
    public Button getForgetButton() {
        return null;
    }

    @Override
    public Button getCancelButton() {
        return null;
    }

    @Override
    public void setSubmitButton(CharSequence text) {
        // No button bar: see getSubmitButton.
    }

    @Override
    public void setForgetButton(CharSequence text) {
        // No button bar: see getSubmitButton.
    }

    @Override
    public void setCancelButton(CharSequence text) {
        // No button bar: see getSubmitButton.
    }

    @Override
    public MenuItem getSubmit() {
        return mSubmit;
    }

    @Override
    public MenuItem getCacel() {
        return null;
    }
}
