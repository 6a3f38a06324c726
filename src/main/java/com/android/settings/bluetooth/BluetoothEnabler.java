/*
 * Keeps a settings on/off switch in step with the Bluetooth adapter and turns user taps into
 * adapter enable or disable requests. Taps reach onPreferenceChange, which checks airplane mode
 * and tells the StateChange listener. It then either forwards the tap to a UIFirstHelper that is
 * already running, or calls the adapter itself and registers the click with the helper. Adapter
 * broadcasts enter through onBluetoothStateChanged. resume re-reads the adapter state, registers
 * the listener and arms a one-time check for the next tap; pause removes the listener.
 */
package com.android.settings.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.Toast;

import androidx.preference.Preference;

import com.android.settingslib.bluetooth.LocalBluetoothAdapter;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.UIFirstHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.HashMap;

public final class BluetoothEnabler implements Preference.OnPreferenceChangeListener {

    /**
     * Also passed to UIFirstHelper as its name.
     */
    private static final String TAG = "WS_BT_BluetoothEnabler";
    private COUISwitchPreference mSwitch;
    private final LocalBluetoothAdapter mLocalAdapter;
    /**
     * True only between resume and pause; setChecked touches the listener only while this is true,
     * so it never registers the listener while paused.
     */
    private boolean mValidListener;
    private Context mContext;
    private UIFirstHelper mUIFirstHelper;
    private StateChange mStateChange;
    /**
     * Refreshed at each resume from the business-disable check; it starts true, so the
     * constructor's null-manager path leaves the switch enabled.
     */
    private boolean mIsBtEnable = true;
    /**
     * Set by resume and cleared by the first onPreferenceChange after it, so the transition check
     * there runs at most once per resume.
     */
    private boolean mIsResumeOpen = false;


    /**
     * UIFirst的回调函数
     */
    private final UIFirstHelper.UIFirstHelperCallback mUIFirstHelperCallback = new UIFirstHelper.UIFirstHelperCallback() {
        @Override
        public void nextOperation(boolean uiState) {
            // The helper supplies the UI state it wants applied, and it goes straight to the
            // adapter.
            mLocalAdapter.setBluetoothEnabled(uiState);
        }

        // Maps BluetoothAdapter states to UIFirstHelper state codes.
        @Override
        public int stateConvert(int uiFirstState) {
            // For example STATE_TURNING_ON gives 1, and any state outside the four listed gives 5.
            int newState;
            switch (uiFirstState) {
                case BluetoothAdapter.STATE_OFF:
                    newState = 2;
                    break;

                case BluetoothAdapter.STATE_ON:
                    newState = 0;
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    newState = 1;
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    newState = 3;
                    break;

                default:
                    newState = 5;
                    break;
            }
            return newState;
        }

        @Override
        public void timeout() {
            // If the UI and the adapter disagree, the switch is redrawn to the real state and the
            // listener is told. For example, UI on but adapter off gives
            // handleStateChanged(STATE_OFF) and onSwitchStateChange(false). endProgram runs in
            // both cases.
            boolean realState = mLocalAdapter.isEnabled();
            if (realState != mUIFirstHelper.getUiState()) {
                final int newState = realState ?
                        BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
                handleStateChanged(newState);
                mStateChange.onSwitchStateChange(realState);
            }
            mUIFirstHelper.endProgram();
        }
    };

    public BluetoothEnabler(Context context, COUISwitchPreference switchPreference,
                            StateChange stateChange) {
        mContext = context;
        mSwitch = switchPreference;
        mStateChange = stateChange;
        // Attached at once while mValidListener is still false, so taps are handled even before
        // the first resume.
        switchPreference.setOnPreferenceChangeListener(this);
        mValidListener = false;
        LocalBluetoothManager manager = Utils.getLocalBtManager(context);
        mUIFirstHelper = new UIFirstHelper(TAG, mUIFirstHelperCallback, 8000L);
        // With no manager, mLocalAdapter stays null for the object's lifetime.
        if (manager == null) {
            mLocalAdapter = null;
            setSwitchEnabled();
        } else {
            mLocalAdapter = manager.getBluetoothAdapter();
        }
    }

    /**
     * Does nothing when the switch already shows the value. While the listener is registered, it
     * is detached around the update so this enabler is not the listener during the programmatic
     * change.
     */
    private void setChecked(boolean isChecked) {
        if (isChecked != mSwitch.isChecked()) {
            if (mValidListener) {
                mSwitch.setOnPreferenceChangeListener(null);
            }
            mSwitch.setChecked(isChecked);
            if (mValidListener) {
                mSwitch.setOnPreferenceChangeListener(this);
            }
        }
    }

    private void setSwitchEnabled() {
        mSwitch.setEnabled(mIsBtEnable);
    }

    /**
     * 判断当前UIFirst是否正在执行
     */
    public boolean getIsUIFirstRunning() {
        return mUIFirstHelper.isUiFirstRunning();
    }

    /**
     * Transitional states also notify the StateChange listener; settled states clear the summary.
     * For example STATE_TURNING_OFF unchecks the switch and calls onSwitchStateChange(false). An
     * unknown state only unchecks.
     */
    void handleStateChanged(int state) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "handleStateChanged() state is " + state);
        setSwitchEnabled();
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON:
                setChecked(true);
                mStateChange.onSwitchStateChange(true);
                break;
            case BluetoothAdapter.STATE_ON:
                setChecked(true);
                mSwitch.setSummary("");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                setChecked(false);
                mStateChange.onSwitchStateChange(false);
                break;
            case BluetoothAdapter.STATE_OFF:
                setChecked(false);
                mSwitch.setSummary("");
                break;
            default:
                setChecked(false);
                break;
        }
    }

    public void onBluetoothStateChanged(int bluetoothState) {
        // The helper always sees the real state first. The switch is redrawn only when the helper
        // is idle, so a running helper's UI state is not overwritten by broadcasts.
        mUIFirstHelper.onRealStateChange(bluetoothState);
        if (!mUIFirstHelper.isUiFirstRunning()) {
            handleStateChanged(bluetoothState);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (boolean) newValue;
        HashMap<String, String> map = new HashMap<>();
        // Reports the switch's current checked value under the key bt_switch.
        map.put("bt_switch", String.valueOf(mSwitch.isChecked()));
        UserActionStatistics.reportCommonEvent(
                mContext,
                "2010202",
                201020019,
                map);

        // Only turning on is blocked: a toast is shown, the switch is forced off and false rejects
        // the change.
        if (isChecked && !SettingsUtils.isAirplaneToggleableRadio(mContext, "bluetooth")) {
            Toast.makeText(mContext, StringRes.airplane_mode_bluetooth_toast, Toast.LENGTH_SHORT).show();
            mSwitch.setChecked(false);
            return false;
        }
        mStateChange.onSwitchStateChange(isChecked);
        // On the first tap after resume, if the adapter is mid-transition, the helper gets the
        // settled state it is heading to. For example TURNING_ON gives onUserClick(STATE_ON);
        // other states pass nothing.
        if (mIsResumeOpen) {
            mIsResumeOpen = false;
            int systemBluetoothState = mLocalAdapter.getBluetoothState();
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "onPreferenceChange systemBluetoothState is " + systemBluetoothState);
            if (BluetoothAdapter.STATE_TURNING_ON == systemBluetoothState) {
                mUIFirstHelper.onUserClick(BluetoothAdapter.STATE_ON);
            } else if (BluetoothAdapter.STATE_TURNING_OFF == systemBluetoothState) {
                mUIFirstHelper.onUserClick(BluetoothAdapter.STATE_OFF);
            }
        }
        // While the helper runs, the tap is sent as the reverse of its UI state, and the adapter
        // is not called here. For example UI on gives TURNING_OFF. Otherwise the adapter is called
        // directly and the target settled state is registered.
        if (mUIFirstHelper.isUiFirstRunning()) {
            mUIFirstHelper.onUserClick(mUIFirstHelper.getUiState() ?
                    (BluetoothAdapter.STATE_TURNING_OFF) :
                    (BluetoothAdapter.STATE_TURNING_ON));
        } else if (mLocalAdapter != null) {
            mLocalAdapter.setBluetoothEnabled(isChecked);
            mUIFirstHelper.onUserClick(isChecked ?
                    BluetoothAdapter.STATE_ON :
                    BluetoothAdapter.STATE_OFF);
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange mLocalAdapter is null");
        }
        return true;
    }

    public void pause() {
        if (mLocalAdapter == null) {
            return;
        }
        // The helper is told the activity is going back before the listener is removed.
        mUIFirstHelper.onActivityBack();
        mSwitch.setOnPreferenceChangeListener(null);
        mValidListener = false;
    }

    public void resume(Context context) {
        // Refreshed even when the adapter is null, so the early return below still applies the
        // current enablement.
        mIsBtEnable = !BtUtils.isBtDisabledForBusiness2();
        if (mLocalAdapter == null) {
            setSwitchEnabled();
            return;
        }
        if (mContext != context) {
            // Later toasts and statistics use the latest context.
            mContext = context;
        }
        // The switch is redrawn from the adapter's current state before the listener is registered
        // again.
        handleStateChanged(mLocalAdapter.getBluetoothState());
        mSwitch.setOnPreferenceChangeListener(this);
        mValidListener = true;
        mIsResumeOpen = true;
    }

    /**
     * Receives the on/off value from taps, from transitional states and from the helper's timeout.
     */
    public interface StateChange {
        void onSwitchStateChange(boolean isEnabled);
    }
}
