/*
 * Shows the main Bluetooth settings screen and rebuilds it whenever the adapter or its switch
 * turns on or off. When Bluetooth is on, the screen is rebuilt in a fixed order: device name,
 * discoverable tip, paired devices, available devices, then a scan starts. When it is off or the
 * UI is restricted, the screen is stripped back to its leading entries. A BluetoothEnabler bound
 * to the switch calls back into onSwitchStateChange. Lifecycle methods resume and pause the
 * enabler, register the device-name observer between onStart and onStop, and send usage
 * statistics.
 */
package app.pencil;

import wifi.DeviceCapability;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.android.settings.bluetooth.BluetoothDevicePreference;
import com.android.settings.bluetooth.BluetoothEnabler;
import com.android.settings.bluetooth.DeviceListPreferenceFragment;
import com.android.settingslib.bluetooth.BluetoothDeviceFilter;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.SubSettingsExt;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.widget.COUIJumpTipPreference;

import account.device.AccountDeviceManager;
import brand.config.WirelessConfig;
import pods.PodsDataManager;
import tethering.TetheringEntitlementManager;

import java.util.HashMap;

public final class BluetoothSettingsFragment extends DeviceListPreferenceFragment implements Preference.OnPreferenceClickListener, BluetoothEnabler.StateChange {

    /**
     * Created once by initSwitchPreference and bound to bluetoothSwitch, with this fragment as its
     * state-change callback; while it is null, getIsUIFirstRunning reports false.
     */
    private BluetoothEnabler bluetoothEnabler;
    private PreferenceGroup switchTitleGroup;
    private COUISwitchPreference bluetoothSwitch;
    private COUIJumpTipPreference renamePreference;
    private COUIPreferenceCategory settingCategory;

    /**
     * Starts true, so taps on the rename entry are ignored until onResume clears it;
     * onPreferenceClick sets it again so a second tap cannot launch another rename screen before
     * the next resume.
     */
    private boolean renameRequested = true;
    private Preference discoverablePreference;

    /**
     * Created with new Handler(), so onChange runs on the looper of the thread that constructed
     * the fragment. It refreshes the rename entry's tip mode from the current name-check status,
     * and it is live only between onStart and onStop.
     */
    private ContentObserver nameObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            renamePreference.setTipMode(VerifyDeviceNameHelper.getDeviceNameCheckStatus());
        }
    };

    public BluetoothSettingsFragment() {
        super("no_config_bluetooth");
    }

    /**
     * Reuses mDeviceListGroup, emptying it and re-adding it to the screen. setFilter must run
     * before addCachedDevices so that call works with the unbonded filter.
     */
    private void onAddAvailableDevicesCategory() {
        mDeviceListGroup.removeAll();
        getPreferenceScreen().addPreference(mDeviceListGroup);
        initNoDevicePreference();
        setFilter(BluetoothDeviceFilter.UNBONDED_DEVICE_FILTER);
        addCachedDevices();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                "onAddAvailableDevicesCategory numberOfAvailableDevices=" +
                        getPrefGroupVisibleCount(mDeviceListGroup));
    }

    /**
     * The paired category is built lazily on first use and emptied on later calls. It is filled
     * through the bonded filter, and it is taken off the screen again when no child is visible, so
     * no empty header is shown.
     */
    private void onAddPairDevicesCategory() {
        if (mDeviceListGroupForPaired == null) {
            mDeviceListGroupForPaired = new COUIPreferenceCategory(mActivity, null);
            mDeviceListGroupForPaired.setTitle(StringRes.pairedDevicesTitle);
        } else {
            mDeviceListGroupForPaired.removeAll();
        }
        getPreferenceScreen().addPreference(mDeviceListGroupForPaired);
        setFilter(BluetoothDeviceFilter.BONDED_DEVICE_FILTER);
        addCachedDevices();
        int numberOfPairedDevices = getPrefGroupVisibleCount(mDeviceListGroupForPaired);
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                "onAddPairDevicesCategory numberOfPairedDevices=" + numberOfPairedDevices);
        if (numberOfPairedDevices <= 0) {
            getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
        }
    }

    /**
     * Only re-adds the entry found in the preference XML; does nothing if that key was absent.
     */
    private void addDiscoverablePreference() {
        WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothSettings", "onAddDiscoverablePreference");
        if (discoverablePreference != null) {
            getPreferenceScreen().addPreference(discoverablePreference);
        }
    }

    /**
     * A null device name adds nothing and leaves the discoverable summary as it was. A name with
     * the plus prefix is shown through its HTML form, other names as plain text. The discoverable
     * summary uses the market name instead of the device name when name verification is on and the
     * current name fails it.
     */
    private void addRenamePreference() {
        String deviceNameToDisplay = DeviceCapability.getDeviceName(mActivity);
        WirelessLogUtils.logDebugIfAllowed("WS_BT_BluetoothSettings", "onAddRenamePreference");
        if (deviceNameToDisplay != null) {
            if (TetheringEntitlementManager.hasPlusPrefix(deviceNameToDisplay)) {
                this.renamePreference.setAssignment(TetheringEntitlementManager.toHtmlText(deviceNameToDisplay));
            } else {
                this.renamePreference.setAssignment(deviceNameToDisplay);
            }
            this.switchTitleGroup.addPreference(this.renamePreference);
            this.mViewModel.setDeviceName(deviceNameToDisplay);
            if (discoverablePreference != null) {
                String summaryName = deviceNameToDisplay;
                if (VerifyDeviceNameHelper.shouldVerifyDeviceName() && VerifyDeviceNameHelper.isDeviceNameIllegal()) {
                    summaryName = VerifyDeviceNameHelper.getMarketName();
                }
                discoverablePreference.setSummary(getString(StringRes.discoverableTipSummary, summaryName));
            }
        }
    }

    /**
     * Guarded so repeated calls keep the first enabler rather than binding a second one to the
     * same switch.
     */
    private void initSwitchPreference() {
        if (bluetoothEnabler == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                    "oplusAddSwitchPreference() mOplusBluetoothEnabler is null");
            bluetoothEnabler = new BluetoothEnabler(mActivity, bluetoothSwitch, this);
        }
    }

    /**
     * Only STATE_ON and STATE_OFF change the screen; any other state, or a restricted UI, leaves
     * it untouched.
     */
    private void updateContent(final int bluetoothState) {
        if (isUiRestricted()) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "updateContent() bluetoothState=" + bluetoothState);
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_ON:
                removeAllDevices();
                removeAllContent();
                // Ordering-as-added makes the entries appear in the order of the calls below:
                // rename, discoverable, paired, then available devices.
                getPreferenceScreen().setOrderingAsAdded(true);
                addRenamePreference();
                addDiscoverablePreference();
                onAddPairDevicesCategory();
                onAddAvailableDevicesCategory();
                startScanning();
                break;
            case BluetoothAdapter.STATE_OFF:
                removeAllDevices();
                removeAllContent();
            default:
                break;
        }
    }

    @Override
    public void addPreferencesForActivity() {
        // The tablet layout and the phone layout must both define every key looked up below. The
        // casts throw if an entry has a different type, and renamePreference is dereferenced right
        // away.
        addPreferencesFromResource(FeatureOption.isTabletDevice() ? ApPreferenceRes.bluetoothSettingsTablet : ApPreferenceRes.bluetoothSettings);
        bluetoothSwitch = (COUISwitchPreference) findPreference("oplus_bluetooth_switch");
        switchTitleGroup = (COUIPreferenceCategory) findPreference("oplus_bluetooth_switch_title");
        renamePreference = (COUIJumpTipPreference) findPreference("bluetooth_rename_device");
        renamePreference.setOnPreferenceClickListener(this);
        discoverablePreference = findPreference("bluetooth_discoverable_tips");
        initSwitchPreference();
        settingCategory = (COUIPreferenceCategory) findPreference("bluetooth_setting");
    }

    @Override
    protected boolean getIsUIFirstRunning() {
        // Returns false before the enabler exists, so state changes then go straight to
        // updateContent.
        return bluetoothEnabler == null ? false : bluetoothEnabler.getIsUIFirstRunning();
    }

    @Override
    protected String getTitle() {
        return getString(StringRes.bluetoothSettingsTitle);
    }

    /**
     * Only bonded devices, or devices the account manager recognises by address, get the settings
     * click handler; any other device keeps whatever the base class set.
     */
    @Override
    public void initDevicePreference(BluetoothDevicePreference preference) {
        CachedBluetoothDevice cachedDevice = preference.getCachedDevice();
        int deviceBondState = cachedDevice.getBondState();
        if (deviceBondState != BluetoothDevice.BOND_BONDED
                && !AccountDeviceManager.Companion.getInstance().isAccountDevice(cachedDevice.getAddress())) {
            return;
        }
        preference.setOnSettingsClickListener(settingsClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new BluetoothToolbarMenuManager(getContext(), mToolbar, isUiRestricted()).setupMenu();
    }

    /**
     * The enabler is told first so the switch reflects the new state. The screen is rebuilt for
     * on/off only once the enabler no longer reports first-running. On STATE_ON the size of the
     * paired category is reported; getPreferenceCount counts every child, visible or not.
     */
    @Override
    public void onBluetoothStateChanged(int bluetoothState) {
        super.onBluetoothStateChanged(bluetoothState);
        bluetoothEnabler.onBluetoothStateChanged(bluetoothState);
        if ((bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_OFF) && !getIsUIFirstRunning()) {
            updateContent(bluetoothState);
        }
        if (bluetoothState == BluetoothAdapter.STATE_ON && mDeviceListGroupForPaired != null) {
            int numberOfPairedDevices = mDeviceListGroupForPaired.getPreferenceCount();
            HashMap<String, String> params = new HashMap<>();
            params.put("paired_devices_number", String.valueOf(numberOfPairedDevices));
            UserActionStatistics.reportCommonEvent(mActivity, "2010202", 201020023, params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PodsDataManager.getInstance().refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "onPause");
        if (bluetoothEnabler != null) {
            bluetoothEnabler.pause();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "preference " + preference);
        if (preference != renamePreference || renameRequested) {
            return false;
        }
        renameRequested = true;
        Intent intent = new Intent(WirelessConfig.getActionFromConfig(mActivity, 506));
        intent.setPackage(WirelessConfig.getPkgNameFromConfig(mActivity, 10));
        CommonUtils.startActivitySafely(mActivity, intent);
        return true;
    }

    @Override
    public void onResume() {
        if (bluetoothEnabler != null) {
            bluetoothEnabler.resume(mActivity);
        }
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "onResume");
        // Re-enables the rename entry for this visible period.
        renameRequested = false;
        if (isUiRestricted()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "isUiRestricted is true");
            removeAllContent();
            // An admin-only restriction shows a read-only switch, built by
            // resetViewWhenRestricted. Any other restriction hides the content behind the empty
            // view with the restricted text and image.
            if (isUiRestrictedByOnlyAdmin()) {
                resetViewWhenRestricted();
            } else {
                this.mEmptyText.setText(StringRes.restrictedEmptyText);
                this.mEmptyImage.setBackground(getActivity().getDrawable(DrawableRes.restrictedEmptyImage));
                this.mEmptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // If a scan already ran and Bluetooth is on, the list is refreshed in place. Bonded
        // entries are dropped and a new scan started when available devices are still shown;
        // otherwise the whole list is rebuilt. A first visit, or Bluetooth being off, goes through
        // updateContent with the view model's current adapter state.
        if (this.mInitialScanStarted && this.mViewModel.isEnabled()) {
            addRenamePreference();
            if (getPrefGroupVisibleCount(mDeviceListGroup) != 0) {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                        "bluetoothSetting resume scan, add new device");
                removeAllBondedDevices();
                this.mViewModel.startScan();
                startScanning();
            } else {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                        "onResume, mDeviceListGroup.size=0, need refresh");
                refreshDeviceListGroup();
            }
        } else {
            updateContent(this.mViewModel.getBluetoothState());
        }
        // onStop sets the page state back to 1; these two calls bracket the visible period.
        BluetoothStatusTracker.getInstance().setPageState(0);
        HashMap<String, String> params = new HashMap<>();
        params.put("bt_switch", String.valueOf(bluetoothSwitch.isChecked()));
        UserActionStatistics.reportCommonEvent(mActivity, "2010202", 201020018, params);
    }

    /**
     * Reports the number of available devices only when a scan has stopped; scan starts and a
     * missing list are ignored.
     */
    @Override
    public void onScanningStateChanged(boolean started) {
        super.onScanningStateChanged(started);
        if (started || mDeviceListGroup == null) {
            return;
        }
        int numberOfAvailableDevices = mDeviceListGroup.getPreferenceCount();
        HashMap<String, String> params = new HashMap<>();
        params.put("available_devices_number", String.valueOf(numberOfAvailableDevices));
        UserActionStatistics.reportCommonEvent(mActivity, "2010202", 201020024, params);
    }

    /**
     * Sets the tip mode before registering so the entry is correct even if the status does not
     * change while the screen is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "onStart");
        renamePreference.setTipMode(VerifyDeviceNameHelper.getDeviceNameCheckStatus());
        VerifyDeviceNameHelper.registerNameObserver(getContentResolver(), "device_name_check_status", nameObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "onStop");
        BluetoothStatusTracker.getInstance().setPageState(1);
        VerifyDeviceNameHelper.unregisterNameObserver(getContentResolver(), nameObserver);
    }

    @Override
    public void onSwitchStateChange(boolean isOn) {
        updateContent(isOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }
    @Override
    public void refreshDeviceListGroup() {
        if (isUiRestricted()) {
            return;
        }
        if (this.mViewModel.isEnabled()) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings", "refreshDeviceListGroup");
            removeAllDevices();
            onAddPairDevicesCategory();
            onAddAvailableDevicesCategory();
            startScanning();
        }
    }

    @Override
    protected void resetViewWhenRestricted() {
        super.resetViewWhenRestricted();
        COUISwitchPreference bluetoothSwitchPreference = new COUISwitchPreference(mActivity);
        bluetoothSwitchPreference.setTitle(StringRes.bluetoothSwitchTitle);
        if (bluetoothSwitch != null) {
            bluetoothSwitchPreference.setChecked(bluetoothSwitch.isChecked());
        }
        getPreferenceScreen().addPreference(bluetoothSwitchPreference);
    }

    /**
     * The settings button carries its CachedBluetoothDevice as the view tag. Other views are
     * logged and ignored. For a device, the profiles fragment opens inside SubSettingsExt, with
     * the device passed as the "device" argument.
     */
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof CachedBluetoothDevice)) {
                WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                        "onClick() called for other View: " + v);
                return;
            }
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BluetoothSettings",
                    "click to OplusDeviceProfilesSettings.");
            CachedBluetoothDevice cachedDevice = (CachedBluetoothDevice) v.getTag();
            if (cachedDevice == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putParcelable("device", cachedDevice.getDevice());
            Intent intent = new Intent();
            intent.setClass(mActivity, SubSettingsExt.class);
            intent.putExtra(":settings:show_fragment", DeviceProfilesFragment.class.getCanonicalName());
            intent.putExtra(":settings:show_fragment_args", args);
            CommonUtils.startActivitySafely(mActivity, intent);
        }
    };

    /**
     * The rename entry is removed from its group, but the group itself is removed only when the UI
     * is restricted. Both device categories are emptied before they are detached.
     */
    void removeAllContent() {
        if (switchTitleGroup != null) {
            if (renamePreference != null) {
                switchTitleGroup.removePreference(renamePreference);
            }
            if (isUiRestricted()) {
                getPreferenceScreen().removePreference(switchTitleGroup);
            }
            if (discoverablePreference != null) {
                getPreferenceScreen().removePreference(discoverablePreference);
            }
        }

        if (mDeviceListGroupForPaired != null) {
            mDeviceListGroupForPaired.removeAll();
            getPreferenceScreen().removePreference(mDeviceListGroupForPaired);
        }

        if (mDeviceListGroup != null) {
            mDeviceListGroup.removeAll();
            getPreferenceScreen().removePreference(mDeviceListGroup);
        }

        // Remove every preference after the first two.
        int preferenceCount = getPreferenceScreen().getPreferenceCount();
        // The loop walks backwards so removing an entry cannot shift the ones not yet visited.
        // With five entries left, indices 4, 3 and 2 are removed and 0 and 1 stay.
        if (preferenceCount > 2) {
            for (int i = preferenceCount - 1; i > 1; i--) {
                Preference preference = getPreferenceScreen().getPreference(i);
                if (preference != null) {
                    getPreferenceScreen().removePreference(preference);
                }
            }
        }
    }
}
