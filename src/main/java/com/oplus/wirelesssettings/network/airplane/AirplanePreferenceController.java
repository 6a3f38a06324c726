/*
 * Drives the airplane mode switch. The checked state is read from
 * Settings.Global.AIRPLANE_MODE_ON, and a change is applied through
 * ConnectivityManager.setAirplaneMode. The constructor registers the controller as a lifecycle
 * observer. Between onStart and onStop it observes that setting and refreshes the switch on each
 * change, including changes made elsewhere. When the confirmation feature is on and a host
 * fragment with a context is set, setChecked shows a dialog and leaves the change to its OK
 * button.
 */
package com.oplus.wirelesssettings.network.airplane;

import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.TwoStatePreference;

import com.android.settings.core.TogglePreferenceController;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * The airplane mode switch of the other-wireless page: follows airplane_mode_on while the page is
 * started, and changes it through ConnectivityManager, after a confirmation where the build asks
 * for one.
 */
public class AirplanePreferenceController extends TogglePreferenceController implements DefaultLifecycleObserver {
    private static final String TAG = "WS_AirplanePreferenceController";
    private static final String KEY_TOGGLE_AIRPLANE = "toggle_airplane";

    /**
     * Set by the hosting page. If it is unset, or has no context yet, no confirmation can be shown
     * and the change is applied at once.
     */
    private Fragment hostFragment;
    /**
     * Posts to the main looper so updateState touches the preference on the UI thread. It skips
     * updates until mPreference has been bound.
     */
    private final ContentObserver airplaneObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (mPreference != null) {
                updateState(mPreference);
            }
        }
    };

    public AirplanePreferenceController(Context context, Lifecycle lifecycle) {
        super(context, KEY_TOGGLE_AIRPLANE);
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public void setHostFragment(Fragment fragment) {
        hostFragment = fragment;
    }

    /** Where the system settings app holds the airplane switch itself, the page drops its own. */
    @Override
    public int getAvailabilityStatus() {
        return FeatureOption.isSupportAirplaneModeSettings(mContext) ? UNSUPPORTED_ON_DEVICE : AVAILABLE;
    }

    @Override
    public boolean isChecked() {
        // Any nonzero value counts as on, and a missing setting reads as 0, which is off.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public boolean setChecked(boolean isChecked) {
        if (FeatureOption.isAirplaneModeChangeConfirm() && hostFragment != null && hostFragment.getContext() != null) {
            new AlertDialog.Builder(hostFragment.getContext())
                    .setTitle(mPreference != null ? mPreference.getTitle() : null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> setAirplaneMode(isChecked))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // Cancel sets the switch back to the state it had before the tap.
                        if (mPreference instanceof TwoStatePreference) {
                            ((TwoStatePreference) mPreference).setChecked(!isChecked);
                        }
                    })
                    .show();
            // Returning false rejects the switch change for now. OK applies it later through
            // setAirplaneMode, and the setting observer then updates the switch.
            return false;
        }
        setAirplaneMode(isChecked);
        return true;
    }

    private void setAirplaneMode(boolean enabled) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setAirplaneMode " + enabled);
        mContext.getSystemService(ConnectivityManager.class).setAirplaneMode(enabled);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), false, airplaneObserver);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        mContext.getContentResolver().unregisterContentObserver(airplaneObserver);
    }
}
