/*
 * Shows the settings page for one paired Bluetooth device: its name, identity address, a switch
 * per connectable profile, disconnect and unpair actions, absolute volume, an extensions slice and
 * earphone shortcuts. onCreate resolves the cached device, builds the profile switches and
 * registers for device, profile-service and adapter events. Each event leads into
 * refreshDeviceState or a handler message, which re-read connection states and update the
 * switches. A tap on a switch starts its loading spinner, and LoadingStateListener then runs the
 * profile action; refreshProfilePreference stops the spinner once a settled state is seen. Moving
 * between LE Audio and classic A2DP/headset is a handshake guarded by pending flags, a 30 second
 * timeout message and success messages from BluetoothEventCallback, and it applies to every device
 * of the coordinated group.
 */
package app.pencil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DeviceConfig;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.android.settings.SettingsPreferenceFragment;
import com.android.settings.bluetooth.BlockingPrefWithSliceController;
import com.android.settings.bluetooth.Utils;
import com.android.settingslib.bluetooth.A2dpProfile;
import com.android.settingslib.bluetooth.BluetoothCallback;
import com.android.settingslib.bluetooth.BluetoothFeatureProvider;
import com.android.settingslib.bluetooth.BluetoothFeatureProviderImpl;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.android.settingslib.bluetooth.CsipSetCoordinatorProfile;
import com.android.settingslib.bluetooth.HeadsetProfile;
import com.android.settingslib.bluetooth.LeAudioProfile;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;
import com.android.settingslib.bluetooth.MapProfile;
import com.android.settingslib.bluetooth.PanProfile;
import com.android.settingslib.bluetooth.PbapServerProfile;
import com.android.settingslib.bluetooth.VolumeControlProfile;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.api.BluetoothNative;
import com.oplus.wirelesssettings.bluetooth.A2dpProfilePreference;
import com.oplus.wirelesssettings.bluetooth.DeviceProfilesSettingsRename;
import com.oplus.wirelesssettings.bluetooth.LeAudioProfilePreference;
import com.oplus.wirelesssettings.utils.BluetoothAddressUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.WirelessDeviceUtils;

import account.device.AccountDeviceManager;
import brand.config.WirelessConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressLint("MissingPermission")
public final class DeviceProfilesFragment extends SettingsPreferenceFragment
        implements CachedBluetoothDevice.Callback, Preference.OnPreferenceChangeListener,
        LocalBluetoothProfileManager.ServiceListener {

    private static final String TAG = "WS_BT_DeviceProfilesSettings";

    private static final String KEY_DISCONNECT = "key_disconnect";
    private static final String KEY_PROFILE_CONTAINER = "profile_container";
    private static final String KEY_LE_PROFILE_CONTAINER = "le_profile_container";
    private static final String KEY_UNREAL_PROFILE_CONTAINER = "unreal_profile_container";
    private static final String KEY_RENAME_DEVICE = "rename_device";

    private static final int MSG_UPDATE_STATUS = 0;
    private static final int MSG_RETRY_LE_AUDIO = 1;
    private static final int MSG_LE_AUDIO_PROFILE_CHANGE_TIMEOUT = 2;
    private static final int MSG_PROFILE_CHANGE_SUCCESS = 3;

    /**
     * Every delayed action of the page runs on this handler, which is bound to the looper of the
     * thread that creates the fragment. onDestroy drops all of its pending messages, so none of
     * them fires after the page is gone.
     */
    private final Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "handleMessage message.what:" + msg.what);
                    switch (msg.what) {
                        case MSG_UPDATE_STATUS:
                            // Posted 500 ms after each refreshProfilePreferences, so the
                            // disconnect entry and the switches are read again once profile states
                            // have had time to settle.
                            resetDisconnectPreference();
                            break;
                        case MSG_RETRY_LE_AUDIO:
                            // Sent by createProfilePreference for a profile that is
                            // mid-transition. startLoading marks the key as loading before
                            // starting the spinner, so the listener's onStartLoading takes the
                            // retry path rather than treating this as a user tap.
                            Object obj = msg.obj;
                            Preference preference2;
                            if (obj instanceof Preference) {
                                preference2 = (Preference) obj;
                                startLoading(preference2);
                            }
                            break;
                        // scheduleTimeout posts this 30 seconds after an LE Audio or classic
                        // switch begins. A success callback removes it first, so reaching this
                        // case means the expected connection never arrived.
                        case MSG_LE_AUDIO_PROFILE_CHANGE_TIMEOUT:
                            if (mProfileManager != null) {
                                if (mLeAudioPending) {
                                    // The LE side did not connect in time, so LE is disabled again
                                    // on every group device listed in mProfileDeviceMap, and the
                                    // user is told the switch failed.
                                    disableLeAudioDevices();
                                    mLeAudioPending = false;
                                    ToastUtils.showToast(getActivity(),
                                            getString(R.string.bluetooth_operation_timed_out_set_fail_to_connect), 0);
                                }
                                if (mA2dpPending) {
                                    // A2DP did not connect in time after the user turned LE off.
                                    // Classic A2DP and headset are disabled on the group devices
                                    // that still have them enabled, and the success toast is
                                    // shown.
                                    disableClassicProfilesForLe();
                                    mA2dpPending = false;
                                    ToastUtils.showToast(getActivity(),
                                            getString(R.string.bluetooth_operation_timed_out_set_success), 0);
                                }
                            }
                            // Runs even when mProfileManager is null, so the LE switch can leave
                            // its loading state once both pending flags are clear.
                            refreshLeAudioPreference();
                            break;
                        case MSG_PROFILE_CHANGE_SUCCESS:
                            // The payload is 0 when A2DP connected after LE was turned off, and 1
                            // when LE Audio connected after it was turned on;
                            // notifyProfileChangeSuccess sets it.
                            int intValue = (int) msg.obj;
                            if (intValue == 0) {
                                // A2DP is up, so LE Audio is now turned off on every group device.
                                disableLeAudioDevices();
                            } else if (intValue == 1) {
                                // LE Audio is up, so A2DP and headset are turned off on the group
                                // devices where they are still enabled.
                                disableClassicProfilesForLe();
                            }
                            // The pending flags stay set for another 500 ms, so
                            // refreshProfilePreference keeps the LE switch spinning while the
                            // disable calls above take effect. Only then are the flags cleared and
                            // the switch read again.
                            handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            mLeAudioPending = false;
                                            mA2dpPending = false;
                                            refreshLeAudioPreference();
                                        }
                                    },
                                    500L);
                            break;
                    }
                }
            };
    private CharSequence[] mToggleLabels;
    private CharSequence[] mToggleValues = {"1", "0"};
    /**
     * The cached device the page shows. refreshDeviceState may swap it for the group's main device
     * through updateCachedDevice, and it re-derives mDevice from it there.
     */
    private CachedBluetoothDevice mCachedDevice = null;
    private BluetoothDevice mDevice = null;
    private BluetoothEventCallback mEventCallback;
    private LocalBluetoothManager mLocalBtManager;
    private LocalBluetoothProfileManager mProfileManager;
    private COUIPreferenceCategory mSliceCategory;
    private BlockingPrefWithSliceController mSliceController;
    /**
     * switchLeAudio sets these while a switch to LE Audio (mLeAudioPending) or back to classic
     * A2DP (mA2dpPending) waits for its connection. While either is set, the LE switch keeps
     * loading. The timeout clears them, or a success message clears them 500 ms later.
     */
    private boolean mLeAudioPending;
    private boolean mA2dpPending;
    private PreferenceGroup mProfileGroup;
    private PreferenceGroup mLeProfileGroup;
    /**
     * Track whether each profile group is currently detached from the screen, so
     * updateProfileGroupVisibility removes or re-adds a group only when its emptiness changes.
     */
    private boolean mProfileGroupRemoved;
    private boolean mLeProfileGroupRemoved;
    private COUIPreferenceCategory mDeviceControlCategory;
    private COUIPreferenceCategory mHeadphoneKeyCategory;
    private COUIPreferenceCategory mFunctionCategory;
    private COUISwitchPreference mAbsVolumeSwitch;
    private COUIJumpPreference mRenameDevicePref;
    private Preference mMacAddressPref;
    /**
     * The shown device followed by its group members, from getDeviceList. This list holds the
     * page's device callbacks, so replacing it needs an unregister before and a register after, as
     * onDeviceAttributesChanged does.
     */
    private List<CachedBluetoothDevice> mCachedDevices;
    /**
     * Maps a profile's name to every group device that lists that profile as connectable.
     * collectProfiles rebuilds it, and the LE and classic enable and disable helpers read it. For
     * example, a left earbud with A2DP and LE_AUDIO and a right earbud with LE_AUDIO give {A2DP:
     * [left], LE_AUDIO: [left, right]}.
     */
    private Map<String, List<CachedBluetoothDevice>> mProfileDeviceMap = new HashMap<>();
    /**
     * Name of the profile the user last acted on. While it is non-empty, refreshProfilePreferences
     * refreshes only that profile's switch and leaves the others as they are.
     */
    private String mKeyClicked = "";
    private PreferenceGroup mUnrealProfileGroup;
    private AlertDialog mDisconnectDialog;
    private AlertDialog mConnectDialog = null;
    /**
     * Held in a field because resetDisconnectPreference detaches and re-adds this same preference
     * as the device connects and disconnects.
     */
    private Preference mDisconnectPref;
    private AbsVolumeController mAbsVolumeController;
    private COUIJumpPreference mEarphonePref;
    /**
     * The other earbud of an O-Free pair, found among bonded devices by initFreeAnotherDevice.
     * Unpair and rename pass it along with the shown device.
     */
    private BluetoothDevice mPairedDevice = null;

    // Whether the preference with the key is loading
    private HashMap<String, Boolean> mIsLoadingMap;

    public void navigateToEarphoneSettings(String tag, FragmentActivity context, BluetoothDevice device, Intent intent) {
        // Nothing happens when the config yields no package name, so the intent is launched only
        // when an earphone settings target is configured.
        if (TextUtils.isEmpty(WirelessConfig.getPkgNameFromConfig(context, 3))) {
            return;
        }
        Bundle bundle = new Bundle();
        // The device is passed as a Parcelable in an extras bundle under the key "device".
        bundle.putParcelable("device", device);
        intent.putExtras(bundle);
        WirelessLogUtils.logDebugIfEnabled(tag,
                "NAVIGATE_UP_PACKAGE == " + context.getPackageName()
                + " device is " + BluetoothAddressUtils.maskDeviceAddress(device));
        intent.setAction(WirelessConfig.getActionFromConfig(context, 503));
        CommonUtils.startActivitySafely(context, intent);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bluetooth_device_advanced_titlebar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate");
        // A saved state takes precedence over the launch arguments. onSaveInstanceState writes the
        // current cached device under the same "device" key, so a recreated page reopens the
        // device it last showed, which may be the group's main device.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        mDevice = args == null ? null : (BluetoothDevice) args.getParcelable("device");
        if (mDevice == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "device is null, finish!");
            // finish is called but the method continues. With no device, the setup below skips to
            // the final branch, which removes the function and headphone categories.
            finish();
        }
        mToggleLabels = new CharSequence[]{getContext().getString(
                R.string.settings_switch_value_1), getContext().getString(
                R.string.settings_switch_value_0)};
        // The XML must be inflated before any findPreference call below. Ordering-as-added is
        // turned off, so the explicit orders from getPreferenceOrder decide where the profile
        // switches appear.
        addPreferencesFromResource(R.xml.device_profiles_settings);
        getPreferenceScreen().setOrderingAsAdded(false);
        mIsLoadingMap = new HashMap<>();
        mProfileGroup = (PreferenceGroup) findPreference(KEY_PROFILE_CONTAINER);
        mLeProfileGroup = (PreferenceGroup) findPreference(KEY_LE_PROFILE_CONTAINER);
        mUnrealProfileGroup = (PreferenceGroup) findPreference(KEY_UNREAL_PROFILE_CONTAINER);
        // Starts hidden. updateProfileGroupVisibility shows it in place of the classic profile
        // group whenever LE Audio is enabled on a group device.
        mUnrealProfileGroup.setVisible(false);
        mRenameDevicePref = (COUIJumpPreference) findPreference(KEY_RENAME_DEVICE);
        mDisconnectPref = findPreference(KEY_DISCONNECT);
        mDeviceControlCategory = (COUIPreferenceCategory) findPreference("category_device_control");
        mHeadphoneKeyCategory = (COUIPreferenceCategory) findPreference("headphone_function_key");
        mEarphonePref = (COUIJumpPreference) findPreference("enter_my_bluetooth_earphone_key");
        mFunctionCategory = (COUIPreferenceCategory) findPreference("function_container");
        mAbsVolumeSwitch = (COUISwitchPreference) findPreference("bt_abs_volume");
        mMacAddressPref = findPreference("bluetooth_device_mac_address");
        if (mDevice != null) {
            mLocalBtManager = Utils.getLocalBtManager(getActivity());
            CachedBluetoothDeviceManager cachedBluetoothDeviceManager = mLocalBtManager.getCachedDeviceManager();
            mProfileManager = mLocalBtManager.getProfileManager();
            mCachedDevice = cachedBluetoothDeviceManager.findDevice(mDevice);
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "onCreate device: " + BluetoothAddressUtils.maskDeviceAddress(mDevice)
                    + " mCachedDevice: " + BluetoothAddressUtils.maskCachedDeviceAddress(mCachedDevice));
            // Order matters here. addProfilePreferences reads mCachedDevice, and getDeviceList
            // must fill mCachedDevices before collectProfiles builds the profile map and before
            // registerCallbacks walks the list.
            if (mCachedDevice != null) {
                mRenameDevicePref.setOnPreferenceChangeListener(this);
                updateNameAndEnabled();
                addProfilePreferences();
                mMacAddressPref.setSummary(mCachedDevice.getIdentityAddress());
                mCachedDevices = getDeviceList();
                collectProfiles();
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate mCachedDevice is null");
                mMacAddressPref.setSummary(mDevice.getAddress());
            }
            // Here the function category holds only the absolute volume switch. Without platform
            // and device support it is removed, and later code checks mAbsVolumeController for
            // null before touching it.
            if (FeatureOption.isSupportAbsVolume()
                    && BluetoothNative.INSTANCE.isSupportAbsoluteVolume(mDevice)) {
                mAbsVolumeController = new AbsVolumeController(mAbsVolumeSwitch, mDevice);
            } else {
                getPreferenceScreen().removePreference(mFunctionCategory);
            }
            if (FeatureOption.isMetaDataEnabledForContext(getActivity())) {
                String name = mDevice.getName();
                // An account device may report no name. Its cached name is then used, so the brand
                // checks below can still recognise it.
                if (TextUtils.isEmpty(name) && mCachedDevice != null
                        && AccountDeviceManager.Companion.getInstance().isAccountDevice(mCachedDevice.getAddress())) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "device name is empty but it is account device");
                    name = mCachedDevice.getCacheName();
                }
                boolean isWirelessDevice = WirelessDeviceUtils.isWirelessDevice(name);
                WirelessLogUtils.logDebugIfEnabled(TAG, "isBrandWirelessDevices=" + isWirelessDevice);
                if (isWirelessDevice) {
                    boolean oFree = WirelessDeviceUtils.isOFreeName(name);
                    // O-Free devices have their partner earbud looked up and lose the headphone
                    // key category. Other brand devices keep that category, and earphone manager
                    // devices get a different title on the shortcut.
                    if (oFree) {
                        initFreeAnotherDevice(mDevice.getAddress());
                        getPreferenceScreen().removePreference(mHeadphoneKeyCategory);
                    } else if (WirelessDeviceUtils.isEarphoneManagerDevice(name)) {
                        mEarphonePref.setTitle(R.string.open_earphone_manager);
                    }
                } else {
                    getPreferenceScreen().removePreference(mHeadphoneKeyCategory);
                }
            } else {
                getPreferenceScreen().removePreference(mHeadphoneKeyCategory);
            }
            // Callbacks are registered last, so no event arrives before the profile map and the
            // preferences exist.
            registerCallbacks();
            updateExtraControlUri();
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate device is null");
        getPreferenceScreen().removePreference(mFunctionCategory);
        getPreferenceScreen().removePreference(mHeadphoneKeyCategory);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy");
        // Callbacks are unregistered first, so no device or adapter event refreshes a page that is
        // going away.
        unregisterCallbacks();
        if (mDisconnectDialog != null) {
            mDisconnectDialog.dismiss();
            mDisconnectDialog = null;
        }
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
        // Clears the 30 second timeout, the 500 ms status refresh and any retry messages, so none
        // of them touches the fragment after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceAttributesChanged() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDeviceAttributesChanged +");
        for (CachedBluetoothDevice device : mCachedDevices) {
            device.unregisterCallback(this);
        }
        mCachedDevices = getDeviceList();
        collectProfiles();
        for (CachedBluetoothDevice device : mCachedDevices) {
            device.registerCallback(this);
        }
        // While the LE connect dialog is open the state refresh is skipped, so the switch the
        // dialog belongs to is not reset underneath it.
        if (!isDialogShowing(mConnectDialog)) {
            refreshDeviceState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        String logKey = "";
        // Only the rename entry applies its value here. Profile switches act through their loading
        // listener instead, and returning false leaves their checked state to
        // refreshProfilePreference.
        if (preference == mRenameDevicePref) {
            renameDevice((String) objValue);
            return true;
        } else if (preference instanceof COUISwitchLoadingPreference
                || preference instanceof A2dpProfilePreference) {
            logKey = preference.getKey();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange key:" + logKey);
        } else {
            return false;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceTreeClick() key: " + key);
        if ("unpair".equals(key)) {
            // Account devices first show a confirmation dialog, whose buttons decide the unpair.
            // Any other device is unpaired at once and the page closes.
            if (AccountDeviceManager.Companion.getInstance().isAccountDevice(mCachedDevice.getAddress())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceTreeClick, unpairAccountDevice");
                showUnpairDialog();
                return true;
            } else {
                unpairDevice();
                finish();
                return true;
            }
        }
        if (TextUtils.equals(KEY_DISCONNECT, key)) {
            disconnectDevice();
            return true;
        }
        if (KEY_RENAME_DEVICE.equals(key)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    DeviceProfilesSettingsRename.class);
            intent.putExtra("device", mCachedDevice.getDevice());
            // For an O-Free earbud, the partner earbud is also handed to the rename screen when
            // initFreeAnotherDevice found one.
            if (FeatureOption.isMetaDataEnabledForContext(getActivity())) {
                boolean oFree = mDevice != null
                        && WirelessDeviceUtils.isOFreeName(mDevice.getName());
                if (oFree && mPairedDevice != null) {
                    intent.putExtra("device_paired", mPairedDevice);
                }
            }
            CommonUtils.startActivitySafely(getContext(), intent);
            return true;
        }
        if (getActivity() != null && "enter_my_bluetooth_earphone_key".equals(preference.getKey())) {
            String name = mDevice != null ? mDevice.getName() : "";
            WirelessLogUtils.logDebugIfAllowed(TAG, "device: " + WirelessLogUtils.maskIfEnabled(name));
            Intent intent = new Intent();
            // Earphone manager devices go straight to an action read from the config. All other
            // devices go through navigateToEarphoneSettings with the device attached.
            if (WirelessDeviceUtils.isEarphoneManagerDevice(name)) {
                intent.setAction(WirelessConfig.getActionFromConfig(getActivity(), 504));
                CommonUtils.startActivitySafely(getActivity(), intent);
                return true;
            }
            navigateToEarphoneSettings(TAG, getActivity(), mDevice, intent);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume");
        // The page closes when there is nothing to show or the device is no longer bonded. An
        // account device stays open even when it is unbonded.
        if (mDevice == null || mCachedDevice == null
                || (mCachedDevice.getBondState() == BluetoothDevice.BOND_NONE
                && !AccountDeviceManager.Companion.getInstance().isAccountDevice(mCachedDevice.getAddress()))) {
            finish();
        } else {
            refreshDeviceState();
        }
        if (mAbsVolumeController != null) {
            mAbsVolumeController.refresh();
        }
        BluetoothStatusTracker.getInstance().setState(2);
        // Refreshes each switch and the disconnect entry right away instead of waiting for the 500
        // ms message, then removes groups that are left empty.
        resetDisconnectPreference();
        removeEmptyGroups();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so onCreate can restore the same device. Nothing is written when the cached device
        // is missing, and a recreated page then finishes.
        if (mCachedDevice != null) {
            bundle.putParcelable("device", mCachedDevice.getDevice());
        }
    }

    @Override
    public void onServiceConnected() {
        // Profile services attaching or detaching changes which profiles report ready, so the
        // switches are rebuilt on both events.
        refreshDeviceState();
    }

    @Override
    public void onServiceDisconnected() {
        refreshDeviceState();
    }

    @Override
    public void onStop() {
        super.onStop();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop");
        BluetoothStatusTracker.getInstance().setState(3);
    }

    private void updateProfileGroupVisibility() {
        // Example: an LE-only earbud has 0 classic and 1 LE preference. The classic group is
        // detached and its flag set, while the LE group stays. A later classic preference makes
        // the count non-zero, and the group is re-added.
        int numProfiles = mProfileGroup.getPreferenceCount();
        if (!mProfileGroupRemoved && numProfiles == 0) {
            getPreferenceScreen().removePreference(mProfileGroup);
            mProfileGroupRemoved = true;
        } else if (mProfileGroupRemoved && numProfiles != 0) {
            getPreferenceScreen().addPreference(mProfileGroup);
            mProfileGroupRemoved = false;
        }
        int numLeProfiles = mLeProfileGroup.getPreferenceCount();
        if (!mLeProfileGroupRemoved && numLeProfiles == 0) {
            getPreferenceScreen().removePreference(mLeProfileGroup);
            mLeProfileGroupRemoved = true;
        } else if (mLeProfileGroupRemoved && numLeProfiles != 0) {
            getPreferenceScreen().addPreference(mLeProfileGroup);
            mLeProfileGroupRemoved = false;
        }
        // When LE Audio is enabled on any group device, the classic switches give way to the
        // unreal group. The absolute volume category, if it is supported, is hidden too.
        boolean isLeAudioEnabled = isLeAudioEnabled();
        if (isLeAudioEnabled) {
            mProfileGroup.setVisible(false);
            mUnrealProfileGroup.setVisible(true);
        } else {
            mProfileGroup.setVisible(true);
            mUnrealProfileGroup.setVisible(false);
        }
        if (mAbsVolumeController != null) {
            mFunctionCategory.setVisible(!isLeAudioEnabled);
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "showOrHideProfileGroup,numProfiles:"
                + numProfiles + ",mProfileGroupIsRemoved:" + mProfileGroupRemoved
                + ",numLeProfiles:" + numLeProfiles + ",mLeProfileGroupIsRemoved:"
                + mLeProfileGroupRemoved + ",isLeAudioEnabled:" + isLeAudioEnabled);
    }

    /**
     * Loading started here is marked in mIsLoadingMap before the spinner starts, which sends
     * LoadingStateListener.onStartLoading down the retry path instead of the click path. An A2DP
     * switch that is already loading is left untouched, so its listener is not called twice.
     */
    private void startLoading(Preference preference) {
        if (preference == null) {
            return;
        }
        String key = preference.getKey();
        if (preference instanceof COUISwitchLoadingPreference) {
            mIsLoadingMap.put(key, true);
            CommonUtils.startSwitchLoading((COUISwitchLoadingPreference) preference);
            return;
        }
        if (preference instanceof A2dpProfilePreference) {
            View switchView = ((A2dpProfilePreference) preference).getSwitch();
            if (switchView == null || !(switchView instanceof COUISwitch)) {
                return;
            }
            COUISwitch switchPreference = (COUISwitch) switchView;
            if (switchPreference.isLoading()) {
                return;
            }
            mIsLoadingMap.put(key, true);
            switchPreference.startLoading();
            return;
        }
    }

    /**
     * Only stops the spinner; LoadingStateListener.onStopLoading clears the loading-map entry.
     * Preferences of other types are only logged.
     */
    private void stopLoading(Preference preference) {
        if (preference == null) {
            return;
        }
        String key = preference.getKey();
        if (preference instanceof COUISwitchLoadingPreference) {
            CommonUtils.stopSwitchLoading((COUISwitchLoadingPreference) preference);
            return;
        }
        if (preference instanceof A2dpProfilePreference) {
            View switchView = ((A2dpProfilePreference) preference).getSwitch();
            if (switchView == null || !(switchView instanceof COUISwitch)) {
                return;
            }
            COUISwitch switchPreference = (COUISwitch) switchView;
            if (!switchPreference.isLoading()) {
                return;
            }
            switchPreference.stopLoading();
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, key + " type error");
    }

    private void showUnpairDialog() {
        // The dialog is not cancelable, so the user must pick one of the two buttons. Each button
        // records the choice through trackUnpairSelection before acting.
        new COUIAlertDialogBuilder(this.getActivity(), R.style.UnpairDialogStyle)
                .setTitle(R.string.bluetooth_stop_360_finder_title)
                .setMessage(R.string.bluetooth_stop_360_finder)
                .setWindowAnimStyle(
                        CommonUtils.getLayoutModeDefault(this.getContext()))
                .setNeutralButton(
                        R.string.bluetooth_facedecry_stop_unpair_message,
                        (dialog, which) -> this.onUnpairConfirmed(dialog, which))
                .setNegativeButton(
                        R.string.bluetooth_facedecry_stop_360_finder_cancel_message,
                        (dialog, which) -> this.onUnpairCancelled(dialog, which))
                .setCancelable(false)
                .show();
    }

    private void unpairDevice() {
        // For an O-Free earbud whose partner was found, the partner is unpaired first through its
        // cached entry. The shown device is then always unpaired.
        if (FeatureOption.isMetaDataEnabledForContext(getActivity())) {
            boolean oFree = mDevice != null
                    && WirelessDeviceUtils.isOFreeName(mDevice.getName());
            if (oFree && mLocalBtManager != null && mPairedDevice != null) {
                CachedBluetoothDeviceManager cachedBluetoothDeviceManager = mLocalBtManager.getCachedDeviceManager();
                if (cachedBluetoothDeviceManager != null) {
                    CachedBluetoothDevice pairedCachedDevice = cachedBluetoothDeviceManager
                            .findDevice(mPairedDevice);
                    if (pairedCachedDevice != null) {
                        pairedCachedDevice.unpair();
                    } else {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "CachedBluetoothDevice is null");
                    }
                } else {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "CachedBluetoothDeviceManager is null");
                }
            }
        }
        mCachedDevice.unpair();
    }

    private void unregisterCallbacks() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "unregisterReceiverAndCallback");
        // Mirrors registerCallbacks: with no device, nothing was registered, so nothing is
        // removed.
        if (mDevice == null || mCachedDevice == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "unregisterReceiverAndCallback device or mCachedDevice is null, return");
            return;
        }
        for (CachedBluetoothDevice device : mCachedDevices) {
            device.unregisterCallback(this);
        }
        if (mProfileManager != null) {
            mProfileManager.removeServiceListener(this);
        }
        if (mLocalBtManager != null) {
            mLocalBtManager.setForegroundActivity(null);
            mLocalBtManager.getEventManager().unregisterCallback(mEventCallback);
        }
    }

    private void updateCachedDevice() {
        // A group id of -1 leaves the device as it is. For a member of a group, the page moves to
        // another same-group device from the manager's copy, or failing that to the manager's main
        // device. If neither exists, it stays where it is.
        if (mCachedDevice.getGroupId() != -1) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDeviceIfNeed, mCachedDev:"
                    + BluetoothAddressUtils.maskCachedDeviceAddress(mCachedDevice));
            if (mCachedDevice.isMemberDevice()) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDeviceIfNeed, need update");
                CachedBluetoothDeviceManager cachedBluetoothDeviceManager = mLocalBtManager
                        .getCachedDeviceManager();
                List<CachedBluetoothDevice> memberDevices = cachedBluetoothDeviceManager
                        .getCachedDevicesCopy().stream().filter(
                                (device) -> isSameGroupMember(device)).collect(Collectors.toList());
                WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDeviceIfNeed, memberDevices:"
                        + memberDevices);
                if (memberDevices != null) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDeviceIfNeed, memberDevices.size:"
                            + memberDevices.size());
                    CachedBluetoothDevice findMainDev;
                    if (!memberDevices.isEmpty()) {
                        findMainDev = (CachedBluetoothDevice) memberDevices.get(0);
                    } else {
                        findMainDev = cachedBluetoothDeviceManager.findMainDevice(
                                mCachedDevice);
                        WirelessLogUtils.logDebugIfEnabled(TAG, "updateCachedDeviceIfNeed, findMainDev: "
                                + BluetoothAddressUtils.maskCachedDeviceAddress(findMainDev));
                        if (findMainDev == null) {
                            return;
                        }
                    }
                    // refreshDeviceState then derives mDevice and the address summary from this
                    // new device.
                    mCachedDevice = findMainDev;
                }
            }
        }
    }

    private void updateExtraControlUri() {
        BluetoothFeatureProvider featureFactory = new BluetoothFeatureProviderImpl(
                getContext().getApplicationContext());
        // The slice URI is passed on only when this settings flag is true, which is its default.
        // With a URI but the flag off, the category is still added, with a null slice.
        boolean isSlicesEnabled = DeviceConfig.getBoolean("settings_ui",
                "bt_slice_settings_enabled", true);
        Uri settingsUri = mCachedDevice != null
                ? featureFactory.getBluetoothDeviceSettingsUri(mCachedDevice.getDevice())
                : null;
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateExtraControlUri, sliceEnabled="
                + isSlicesEnabled + ",settingsUri=" + settingsUri);
        mSliceCategory = (COUIPreferenceCategory) findPreference("bt_device_slice_category");
        // The slice category stays on screen only when the feature provider returns a settings URI
        // for the device. The controller is created once and reused on later calls.
        if (settingsUri != null) {
            if (mSliceCategory != null) {
                getPreferenceScreen().addPreference(mSliceCategory);
            }
            if (mSliceController == null) {
                mSliceController =
                        new BlockingPrefWithSliceController(getContext(),
                                "bt_device_slice_category");
            }
            mSliceController.setSliceUri(isSlicesEnabled ? settingsUri : null);
            getSettingsLifecycle().addObserver(mSliceController);
            mSliceController.displayPreference(getPreferenceScreen());
            return;
        }
        if (mSliceCategory != null) {
            getPreferenceScreen().removePreference(mSliceCategory);
        }
    }

    private void addProfilePreferences() {
        // Volume control and CSIP get no switch. LE Audio goes to the LE group and every other
        // profile to the classic group, each keyed by the profile's name.
        List<LocalBluetoothProfile> profiles = mCachedDevice.getConnectableProfiles();
        for (LocalBluetoothProfile profile : profiles) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "addPreferencesForProfiles, profile=" + profile);
            if (profile instanceof VolumeControlProfile
                    || profile instanceof CsipSetCoordinatorProfile) {
                WirelessLogUtils.logDebugIfEnabled(TAG,
                        "addPreferencesForProfiles,no need to add, profile=" + profile);
            } else {
                Preference profilePref = createProfilePreference(profile);
                PreferenceGroup preferenceGroup = profile instanceof LeAudioProfile
                        ? mLeProfileGroup : mProfileGroup;
                preferenceGroup.addPreference(profilePref);
            }
        }
        updateProfileGroupVisibility();
    }

    private void updateNameAndEnabled() {
        if (mRenameDevicePref != null) {
            // Each refresh copies the cached name into the rename entry, so a rename done
            // elsewhere shows up here.
            String name = mCachedDevice.getName();
            mRenameDevicePref.setAssignment(name);
            // Unbonded account devices cannot be renamed
            boolean isAccountDevice = AccountDeviceManager.Companion.getInstance().isAccountDevice(
                    mCachedDevice.getAddress());
            if (isAccountDevice
                    && mCachedDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                mRenameDevicePref.setEnabled(false);
            } else {
                mRenameDevicePref.setEnabled(true);
            }
        }
    }

    private void showConnectDialog(Context context,
            LocalBluetoothProfile profile, Preference preference) {
        // A second tap while the dialog is open does nothing, so this dialog can hold only one
        // switch request at a time.
        if (isDialogShowing(mConnectDialog)) {
            return;
        }
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than Cancel, here the neutral confirm button, remembers
                        // the profile and starts the switch to LE Audio along with its timeout.
                        if (which != AlertDialog.BUTTON_NEGATIVE) {
                            mKeyClicked = profile.toString();
                            WirelessLogUtils.logDebugIfEnabled(TAG, "askConnectLe mKeyClicked=" + mKeyClicked);
                            switchLeAudio(true, profile);
                        } else {
                            stopLoading(preference);
                        }
                    }
                };
        mConnectDialog =
                new COUIAlertDialogBuilder(context, R.style.LeAudioConnectDialogStyle)
                        .setTitle(R.string.check_device_support_dialog_title)
                        .setMessage(R.string.check_device_support_dialog_message)
                        .setNeutralButton(R.string.check_device_support_dialog_btn, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener((dialog) -> this.onConnectCancel(preference, dialog))
                        .show();
    }

    private void showDisconnectDialog(Context context, LocalBluetoothProfile profile, Preference preference) {
        if (isDialogShowing(mDisconnectDialog)) {
            return;
        } else {
            BluetoothDevice device = this.mCachedDevice.getDevice();
            DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // -2 is the negative button id. Any other button disables the profile
                            // for this device, and MAP also has message access set to 2, the
                            // ACCESS_REJECTED value that disableProfile uses.
                            if (which != -2) {
                                profile.setEnabled(device, false);
                                if (profile instanceof MapProfile) {
                                    device.setMessageAccessPermission(2);
                                }

                                mKeyClicked = profile.toString();
                                WirelessLogUtils.logDebugIfEnabled(TAG, "askDisconnect mKeyClicked=" + mKeyClicked);
                            }
                        }
                    };
            int profileNameResource = profile.getNameResource(device);
            String profileName;
            // Live caption and left hearing aid names use the "use for" template. Every other
            // profile uses the "connect" template. Each template is filled with the profile's own
            // name.
            if (profileNameResource == R.string.bluetooth_live_caption_profile_summary_use_for
                    || profileNameResource
                    == R.string.bluetooth_hearing_aid_left_profile_summary_use_for) {
                profileName =
                        context.getString(
                                R.string.bluetooth_a2dp_profile_summary_use_for,
                                context.getString(profileNameResource));
            } else {
                profileName =
                        context.getString(
                                R.string.bluetooth_a2dp_profile_summary_connect,
                                context.getString(profileNameResource));
            }

            this.mDisconnectDialog =
                    Utils.showProfileDisconnectDialog(context, profileName, null, listener);
            // The spinner stops on any dismissal, whether the user confirmed or cancelled.
            this.mDisconnectDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            stopLoading(preference);
                        }
                    });
        }
    }

    public static boolean isWifiConnected(Context mContext) {
        // Returns false when no Wi-Fi network info is available. Only the connected state of the
        // Wi-Fi network counts.
        NetworkInfo mWifi =
                ((ConnectivityManager)
                        mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            return mWifi.isConnected();
        }
        return false;
    }

    private Preference createProfilePreference(LocalBluetoothProfile profile) {
        Preference preference;
        // A2DP gets a preference that also shows codecs, LE Audio gets a dedicated one with a
        // description, and the rest get plain loading switches. All of them use the profile name
        // as the key, which getProfileOf later resolves back to the profile.
        if (profile.getProfileId() == BluetoothProfile.A2DP) {
            preference = new A2dpProfilePreference(getActivity(), mCachedDevice, profile);
        } else if (profile.getProfileId() == BluetoothProfile.LE_AUDIO) {
            preference = new LeAudioProfilePreference(getActivity());
            preference.setSummary(R.string.des_content_le_profile_preference);
        } else {
            preference = new COUISwitchLoadingPreference(getActivity());
        }
        preference.setKey(profile.toString());
        preference.setTitle(profile.getNameResource(mCachedDevice.getDevice()));
        preference.setPersistent(false);
        // Example: with the classic group at order 100 and a profile ordinal of 3, the switch gets
        // order 130, so profiles line up by ordinal in steps of 10.
        preference.setOrder(getPreferenceOrder(profile.getOrdinal()));
        preference.setOnPreferenceChangeListener(this);
        setLoadingListener(preference);
        int connectionStatus = mCachedDevice.getProfileConnectionState(profile);
        // A profile that is connecting or disconnecting, or a device that is still bonding, shows
        // as loading from the start.
        boolean isProfileStartLoading =
                connectionStatus == BluetoothProfile.STATE_CONNECTING
                        || connectionStatus == BluetoothProfile.STATE_DISCONNECTING
                        || mCachedDevice.getCacheBondState() == BluetoothDevice.BOND_BONDING;

        if (isProfileStartLoading) {
            if (preference instanceof LeAudioProfilePreference) {
                boolean memberLeConnected = mCachedDevice.isMemberLeConnected();
                // When another group member already has LE connected, the main device's transition
                // does not hold up the switch, so no loading is shown.
                if (memberLeConnected) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "mainLe is (dis)connecting but member is (dis)connected, not start loading");
                    isProfileStartLoading = false;
                } else {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "mainLe is (dis)connecting, onSwitchLeAudio and send timeout message");
                }
            }
            if (isProfileStartLoading) {
                // Loading starts through the handler, whose MSG_RETRY_LE_AUDIO branch calls
                // startLoading. The resulting onStartLoading runs retryLeAudioSwitch, which acts
                // only for LE Audio.
                Message message = handler.obtainMessage(MSG_RETRY_LE_AUDIO);
                message.obj = preference;
                handler.sendMessage(message);
            }
        }
        refreshProfilePreference(preference, profile);
        return preference;
    }

    //disconnect the device
    private void disconnectDevice() {
        // Disconnects the device through its cached entry and closes the page at once.
        mCachedDevice.disconnect();
        finish();
    }

    private void disableClassicProfilesForLe() {
        // Used once LE Audio has connected, or when a switch back to classic timed out. It turns
        // off A2DP and headset on the group devices that still have them enabled.
        if (mProfileManager != null) {
            A2dpProfile mA2dpProfile = mProfileManager.getA2dpProfile();
            HeadsetProfile mHeadsetProfile = mProfileManager.getHeadsetProfile();
            disableProfileAfterLeEnable(mA2dpProfile);
            disableProfileAfterLeEnable(mHeadsetProfile);
        }
    }

    private void disableLeAudioDevices() {
        // Turns LE Audio off on every group device listed for it in mProfileDeviceMap. With no LE
        // profile or no map entry, it only logs.
        if (mProfileManager == null) {
            return;
        }
        LocalBluetoothProfile profile = mProfileManager.getLeAudioProfile();
        if (profile == null || mProfileDeviceMap.get(profile.toString()) == null) {
            WirelessLogUtils.logError(TAG, "There is no the LE profile or no device in mProfileDeviceMap. Do nothing.");
            return;
        }
        for (CachedBluetoothDevice device : mProfileDeviceMap.get(profile.toString())) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "User disable LE Dev: "
                            + device.getDevice().getAnonymizedAddress());
            profile.setEnabled(device.getDevice(), false);
        }
    }

    /**
     * Only the shown device is affected, unlike the group helpers around it. MAP additionally has
     * its message access rejected.
     */
    private void disableProfile(LocalBluetoothProfile profile) {
        BluetoothDevice device = mCachedDevice.getDevice();
        profile.setEnabled(device, false);
        if (profile instanceof MapProfile) {
            device.setMessageAccessPermission(BluetoothDevice.ACCESS_REJECTED);
        }
    }

    // Disables the profile on every device of the group that still has it enabled
    private void disableProfileAfterLeEnable(LocalBluetoothProfile profile) {
        if (profile != null && mProfileDeviceMap.get(profile.toString()) != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "Disable " + profile + " after user enables LE");
            for (CachedBluetoothDevice item : mProfileDeviceMap.get(profile.toString())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "profileDev: " + BluetoothAddressUtils.maskCachedDeviceAddress(item));
                if (profile.isEnabled(item.getDevice())) {
                    profile.setEnabled(item.getDevice(), false);
                } else {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "The " + profile.toString() + " profile is disabled. Do nothing.");
                }
            }
        }
    }

    /**
     * Called before leaving LE Audio, so classic A2DP and headset come back on every group device
     * that has them disabled. An A2DP connection then triggers the success path.
     */
    private void enableClassicProfiles() {
        if (mProfileManager != null) {
            A2dpProfile a2dpProfile = mProfileManager.getA2dpProfile();
            HeadsetProfile headsetProfile = mProfileManager.getHeadsetProfile();
            enableProfileBeforeLeDisable(a2dpProfile);
            enableProfileBeforeLeDisable(headsetProfile);
        }
    }

    /**
     * Turns LE Audio on for every group device in mProfileDeviceMap, so both earbuds of a pair
     * switch together.
     */
    private void enableLeAudioDevices(LocalBluetoothProfile profile) {
        if (profile == null || mProfileDeviceMap.get(profile.toString()) == null) {
            WirelessLogUtils.logError(TAG, "There is no the LE profile or no device in mProfileDeviceMap. Do nothing.");
            return;
        }
        for (CachedBluetoothDevice item : mProfileDeviceMap.get(profile.toString())) {
            profile.setEnabled(item.getDevice(), true);
        }
    }

    /**
     * Message access is granted before MAP is enabled, the reverse of the order in disableProfile.
     */
    private void enableProfile(LocalBluetoothProfile profile) {
        BluetoothDevice device = mCachedDevice.getDevice();
        if (profile instanceof MapProfile) {
            device.setMessageAccessPermission(BluetoothDevice.ACCESS_ALLOWED);
        }
        profile.setEnabled(device, true);
    }

    private void enableProfileBeforeLeDisable(LocalBluetoothProfile profile) {
        if (profile != null && mProfileDeviceMap.get(profile.toString()) != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "enable " + profile + " before user disables LE");
            for (CachedBluetoothDevice item : mProfileDeviceMap.get(profile.toString())) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "profileDev: " + BluetoothAddressUtils.maskCachedDeviceAddress(item));
                if (!profile.isEnabled(item.getDevice())) {
                    profile.setEnabled(item.getDevice(), true);
                } else {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "The " + profile + " profile is enabled. Do nothing.");
                }
            }
        }
    }

    // The cached device followed by the members of its group
    private List<CachedBluetoothDevice> getDeviceList() {
        List<CachedBluetoothDevice> devices = new ArrayList<>();
        if (mCachedDevice == null) {
            return devices;
        }
        devices.add(mCachedDevice);
        // A group id of -1 returns a list holding only the device itself.
        if (mCachedDevice.getGroupId() != -1) {
            Set<CachedBluetoothDevice> memberDevices =
                    mCachedDevice.getMemberDevice();
            for (CachedBluetoothDevice memberDevice : memberDevices) {
                devices.add(memberDevice);
            }
        }
        return devices;
    }

    private LocalBluetoothProfile getProfileOf(Preference preference) {
        // Only switch types can carry a profile. The key is looked up by name, and an unknown name
        // yields null instead of an exception.
        if (!(preference instanceof COUISwitchLoadingPreference) && !(preference instanceof A2dpProfilePreference)) {
            return null;
        }
        String key = preference.getKey();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getProfileOf key:" + key);
        if (TextUtils.isEmpty(key) || mProfileManager == null) {
            return null;
        }
        try {
            return mProfileManager.getProfileByName(preference.getKey());
        } catch (IllegalArgumentException exp) {
            return null;
        }
    }

    private int getPreferenceOrder(int order) {
        return mProfileGroup.getOrder() + order * 10;
    }

    private List<LocalBluetoothProfile> collectProfiles() {
        // Returns each profile once, in first-seen order, while the map collects every device per
        // profile. The loop over getProfiles only logs connection states. A missing or empty
        // device list leaves the map cleared.
        List<LocalBluetoothProfile> profiles = new ArrayList<>();
        mProfileDeviceMap.clear();
        if (mCachedDevices == null || mCachedDevices.isEmpty()) {
            return profiles;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "mAllOfCachedDevices, size:" + mCachedDevices.size());
        for (CachedBluetoothDevice cachedItem : mCachedDevices) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "getProfiles, cachedItem: " + cachedItem.getDevice().getAnonymizedAddress());
            Collection<LocalBluetoothProfile> itemProfiles = cachedItem.getProfiles();
            for (LocalBluetoothProfile itemProfile : itemProfiles) {
                int connectionStatus = cachedItem.getProfileConnectionState(itemProfile);
                WirelessLogUtils.logDebugIfEnabled(TAG, "getProfiles() profile is " + itemProfile + ", connectionStatus is " + connectionStatus);
            }
            List<LocalBluetoothProfile> connectableProfiles = cachedItem.getConnectableProfiles();
            for (LocalBluetoothProfile profile : connectableProfiles) {
                if (mProfileDeviceMap.containsKey(profile.toString())) {
                    mProfileDeviceMap.get(profile.toString()).add(cachedItem);
                    WirelessLogUtils.logDebugIfEnabled(TAG, "getProfiles: " + profile + " exists in map, just add to list");
                } else {
                    List<CachedBluetoothDevice> devices = new ArrayList<>();
                    devices.add(cachedItem);
                    mProfileDeviceMap.put(profile.toString(), devices);
                    profiles.add(profile);
                }
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "getProfiles, result:" + profiles);
        return profiles;
    }

    private boolean isPhoneWithNetwork() {
        // True only for a phone-class peer while this device is on Wi-Fi. The PAN toast in
        // onProfileClicked depends on it.
        BluetoothClass btClass = mCachedDevice.getBtClass();
        if (btClass != null && btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
                && isWifiConnected(getActivity())) {
            return true;
        } else {
            return false;
        }
    }

    private void refreshLeAudioPreference() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "handleLeAudioProfileStateChange");
        if (mLeProfileGroup != null) {
            // The LE switch is keyed "LE_AUDIO", the LE profile's name. A missing switch or an
            // unresolved profile makes refreshProfilePreference return at once.
            Preference lePreference = mLeProfileGroup.findPreference("LE_AUDIO");
            refreshProfilePreference(lePreference, getProfileOf(lePreference));
        }
    }

    private void retryLeAudioSwitch(LocalBluetoothProfile profile) {
        // Reached only when the page itself started the loading. It repeats the switch in the
        // direction of the ongoing transition, on for connecting and off for disconnecting, unless
        // a member already has LE connected.
        if (!(profile instanceof LeAudioProfile) || mCachedDevice == null) {
            return;
        }
        int connectionStatus = mCachedDevice.getProfileConnectionState(profile);
        if ((connectionStatus == BluetoothProfile.STATE_CONNECTING
                || connectionStatus == BluetoothProfile.STATE_DISCONNECTING)
                && !mCachedDevice.isMemberLeConnected()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "mainLe is (dis)connecting, onSwitchLeAudio and send timeout message");
            switchLeAudio(connectionStatus == BluetoothProfile.STATE_CONNECTING, profile);
        }
    }

    private void initFreeAnotherDevice(String address) {
        // Looks up the partner earbud's address among the configured O-Free addresses and takes
        // the first bonded device with that address. With no partner or no bonded list,
        // mPairedDevice stays null.
        String OFreeAddress =
                WirelessDeviceUtils.getOtherEarbudAddress(WirelessDeviceUtils.getOFreeAddresses(getActivity()),
                        address);
        if (OFreeAddress != null) {
            if (mLocalBtManager == null || mLocalBtManager.getBluetoothAdapter() == null) {
                return;
            }
            Set<BluetoothDevice> mBondedDevices =
                    mLocalBtManager.getBluetoothAdapter().getBondedDevices();
            if (mBondedDevices != null) {
                for (BluetoothDevice device : mBondedDevices) {
                    if (OFreeAddress.equals(device.getAddress())) {
                        mPairedDevice = device;
                        WirelessLogUtils.logDebugIfEnabled(TAG, "initOFreeAnotherDevice, got paried device");
                        break;
                    }
                }
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "initOFreeAnotherDevice, can't get bonded devices");
            }
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, "only one O-Free found !");
        }
    }

    private boolean isDialogShowing(AlertDialog checkedDialog) {
        return checkedDialog != null && checkedDialog.isShowing();
    }

    /**
     * True when LE Audio is enabled, not necessarily connected, on at least one device of the
     * group.
     */
    private boolean isLeAudioEnabled() {
        if (mProfileManager == null) {
            return false;
        }
        LocalBluetoothProfile leAudioProfile = mProfileManager.getLeAudioProfile();
        if (leAudioProfile == null) {
            return false;
        }
        List<CachedBluetoothDevice> devices = mProfileDeviceMap.get(leAudioProfile.toString());
        if (devices == null) {
            return false;
        }
        return devices.stream().anyMatch(
                (device) -> isProfileEnabled(leAudioProfile, device));
    }

    private void onConnectCancel(Preference preference, DialogInterface dialog) {
        stopLoading(preference);
    }

    private static boolean isProfileEnabled(LocalBluetoothProfile profile, CachedBluetoothDevice device) {
        return profile.isEnabled(device.getDevice());
    }

    /**
     * Unpairs the device locally, then removes the account binding and closes the page.
     */
    private void onUnpairConfirmed(DialogInterface dialog, int which) {
        trackUnpairSelection("1");
        unpairDevice();
        AccountDeviceManager.Companion.getInstance().unpairAccountDevice(mCachedDevice.getAddress());
        finish();
    }

    private void onUnpairCancelled(DialogInterface dialog, int which) {
        trackUnpairSelection("0");
    }

    /**
     * Excludes the shown device itself, so updateCachedDevice moves only to another member.
     */
    private boolean isSameGroupMember(CachedBluetoothDevice device) {
        return !device.equals(mCachedDevice)
                && device.getGroupId() == mCachedDevice.getGroupId();
    }

    private void onLeProfileClicked(LocalBluetoothProfile profile, Preference preference) {
        if (profile instanceof LeAudioProfile) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int mode = audioManager.getMode();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onLeProfileClicked, audioManager mode:" + mode);
            // A call or voice session is using SCO in call, communication or ringtone mode. The
            // switch is refused with a toast and its spinner is stopped.
            if (audioManager.isBluetoothScoOn() && (
                    mode == AudioManager.MODE_IN_COMMUNICATION
                            || mode == AudioManager.MODE_RINGTONE
                            || mode == AudioManager.MODE_IN_CALL)) {
                stopLoading(preference);
                ToastUtils.showToast(getActivity(),
                        getString(R.string.ws_music_share_toast_disconnect_sco_and_retry), 0);
                return;
            }
            // Marks the key as loading; onStopLoading clears the mark once the spinner stops.
            mIsLoadingMap.put(preference.getKey(), true);
            int status = profile.getConnectionStatus(mCachedDevice.getDevice());
            WirelessLogUtils.logDebugIfEnabled(TAG, "onLeProfileClicked, connection status:" + status);
            boolean isLeAudioEnable = status == BluetoothProfile.STATE_CONNECTED;
            // Example: if the shown device is disconnected but its partner has LE connected, LE
            // counts as on, so the tap turns LE off for the whole group.
            if (!isLeAudioEnable) {
                isLeAudioEnable = mCachedDevice.isMemberLeConnected();
            }
            if (!isLeAudioEnable) {
                if (status == BluetoothProfile.STATE_CONNECTING
                        || status == BluetoothProfile.STATE_DISCONNECTING) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "CONNECTING or DISCONNECTING");
                    mKeyClicked = profile.toString();
                    isLeAudioEnable = status == BluetoothProfile.STATE_CONNECTING;
                    switchLeAudio(isLeAudioEnable, profile);
                } else if (isLeAudioEnabled()) {
                    disableLeAudioDevices();
                    refreshProfilePreference(preference, profile);
                } else {
                    // Nothing is enabled yet, so the user must confirm device support before LE
                    // Audio is turned on.
                    showConnectDialog(getActivity(), profile, preference);
                }
            } else {
                mKeyClicked = profile.toString();
                WirelessLogUtils.logDebugIfEnabled(TAG, "onLeProfileClicked mKeyClicked=" + mKeyClicked);
                switchLeAudio(false, profile);
            }
            return;
        }
    }

    private void onProfileClicked(LocalBluetoothProfile profile, Preference preference) {
        // A connected profile asks before disconnecting. A PAN tap on a phone peer while this
        // device has Wi-Fi is refused with a toast. Otherwise the profile's enabled flag is
        // flipped for this device only.
        mIsLoadingMap.put(preference.getKey(), true);
        BluetoothDevice device = mCachedDevice.getDevice();
        if (device == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "askDisconnect device is null");
            return;
        }
        boolean isConnected = profile.getConnectionStatus(device) == BluetoothProfile.STATE_CONNECTED;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onProfileClicked isConnected:" + isConnected + ",profile:" + profile);
        if (isConnected) {
            stopLoading(preference);
            showDisconnectDialog(getActivity(), profile, preference);
            return;
        } else {
            if (isPhoneWithNetwork() && profile instanceof PanProfile) {
                ToastUtils.showToast(getActivity(),
                        getString(R.string.bluetooth_pan_user_phone_network_summary), 1);
                stopLoading(preference);
                return;
            } else {
                mKeyClicked = profile.toString();
                WirelessLogUtils.logDebugIfEnabled(TAG, "onProfileClicked mKeyClicked=" + mKeyClicked);
                if (profile.isEnabled(device)) {
                    disableProfile(profile);
                } else {
                    enableProfile(profile);
                }
            }
        }
        // Loading continues until a settled state arrives, because refreshProfilePreference stops
        // it only on connected or disconnected.
        refreshProfilePreference(preference, profile);
    }

    private void switchLeAudio(boolean enable, LocalBluetoothProfile profile) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onSwitchLeAudio toOn=" + enable);
        if (enable) {
            mLeAudioPending = true;
            enableLeAudioDevices(profile);
        } else {
            // Turning LE off: if A2DP is already enabled and connected, there is nothing to wait
            // for, so success is reported at once and no timeout is set. Otherwise classic
            // profiles are enabled on the group, and the A2DP pending flag waits for the
            // connection.
            LocalBluetoothProfile a2dpProfile = mProfileManager.getA2dpProfile();
            mProfileManager.getHeadsetProfile();
            boolean bEnableClassicProfiles =
                    a2dpProfile.isEnabled(mCachedDevice.getDevice())
                            && a2dpProfile.getConnectionStatus(mCachedDevice.getDevice())
                            == BluetoothProfile.STATE_CONNECTED;
            if (bEnableClassicProfiles) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "a2dp profile already enabled and connected, directly notify");
                mEventCallback.notifyProfileChangeSuccess(0);
                return;
            }
            mA2dpPending = true;
            enableClassicProfiles();
        }
        // Every path that did not return early ends with a fresh 30 second timeout.
        scheduleTimeout();
    }

    @android.annotation.SuppressLint("NewApi")
    private void renameDevice(String name) {
        String oldName = mCachedDevice.getName();
        // Null or unchanged names are ignored, so no rename is sent for the same name.
        if (name != null && !oldName.equals(name)) {
            mCachedDevice.setName(name);
        }
    }

    private void refreshDeviceState() {
        // updateCachedDevice runs first, so the name, address and switches below describe the
        // group's main device.
        updateCachedDevice();
        updateNameAndEnabled();
        if (mCachedDevice != null) {
            mDevice = mCachedDevice.getDevice();
            mMacAddressPref.setSummary(mCachedDevice.getAddress());
        }
        refreshProfilePreferences();
    }

    private void refreshProfilePreference(Preference profilePref, LocalBluetoothProfile profile) {
        boolean isPreferred;
        // Either argument may be null, for example a missing LE switch from
        // refreshLeAudioPreference, and then nothing changes.
        if (profilePref == null || profile == null) {
            return;
        }
        BluetoothDevice btDevice = mCachedDevice.getDevice();
        WirelessLogUtils.logDebugIfEnabled(TAG, "refreshProfilePreference profile: "
                        + profile + ", isPreferred: " + profile.isEnabled(btDevice)
                        + ", summary: " + getString(profile.getSummaryResourceForDevice(btDevice)));
        updateProfileGroupVisibility();
        int btState = mCachedDevice.getProfileConnectionState(profile);
        if (profilePref instanceof LeAudioProfilePreference) {
            boolean isConnected = btState == BluetoothProfile.STATE_CONNECTED;
            boolean memberConnected = mCachedDevice.isMemberLeConnected();
            // The codec label shows "LC3" whenever this device or a member has LE connected, and
            // is blank otherwise.
            String codec = (isConnected || memberConnected) ? "LC3" : "";
            ((LeAudioProfilePreference) profilePref).setCodecName(codec);
            // The LE switch settles only when no handshake is pending and no connect dialog is
            // open, and the state is connected, member-connected or disconnected. A connecting
            // state keeps the spinner. The checked value reflects LE being enabled on any group
            // device.
            if (!mLeAudioPending && !mA2dpPending && !isDialogShowing(mConnectDialog)) {
                if (isConnected || memberConnected
                        || btState == BluetoothProfile.STATE_DISCONNECTED) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "LeAudioProfilePreference stopLoading and setChecked");
                    stopLoading(profilePref);
                    setPreferenceChecked(profilePref, isLeAudioEnabled());
                    return;
                }
                return;
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "keep loading, do nothing");
            return;
        }
        // Classic switches settle only on connected or disconnected and keep loading in between.
        // The title is refreshed either way.
        if (btState == BluetoothProfile.STATE_CONNECTED
                || btState == BluetoothProfile.STATE_DISCONNECTED) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "profile = " + profile + ", stopLoading");
            stopLoading(profilePref);
            // MAP and PBAP show the device's access permission rather than the profile's enabled
            // flag.
            if (profile instanceof MapProfile) {
                isPreferred = btDevice.getMessageAccessPermission()
                        == BluetoothDevice.ACCESS_ALLOWED;
            } else if (profile instanceof PbapServerProfile) {
                isPreferred = btDevice.getPhonebookAccessPermission()
                        == BluetoothDevice.ACCESS_ALLOWED;
            } else {
                isPreferred = profile.isEnabled(btDevice);
            }
            setPreferenceChecked(profilePref, isPreferred);
            if (profilePref instanceof A2dpProfilePreference) {
                ((A2dpProfilePreference) profilePref).refreshCodecState();
            }
        }
        profilePref.setTitle(profile.getNameResource(mCachedDevice.getDevice()));
    }

    private void refreshProfilePreferences() {
        List<LocalBluetoothProfile> profiles = mCachedDevice.getConnectableProfiles();
        for (LocalBluetoothProfile profile : profiles) {
            // Profiles whose service is not ready are skipped until onServiceConnected triggers
            // another refresh.
            if (profile == null || !profile.isProfileReady()) {
                continue;
            }
            if (profile instanceof VolumeControlProfile
                    || profile instanceof CsipSetCoordinatorProfile) {
                continue;
            }
            Preference profilePref = findPreference(profile.toString());
            if (profilePref == null) {
                // A profile that became connectable after onCreate gets its switch created here
                // and added to the matching group.
                profilePref = createProfilePreference(profile);
                PreferenceGroup preferenceGroup = profile instanceof LeAudioProfile
                        ? mLeProfileGroup : mProfileGroup;
                preferenceGroup.addPreference(profilePref);
            } else {
                WirelessLogUtils.logDebugIfEnabled(TAG, "refreshProfilesPref profile:" + profile + ", mKeyClicked=" + mKeyClicked);
                if (TextUtils.isEmpty(mKeyClicked) || profile.toString().equals(mKeyClicked)) {
                    refreshProfilePreference(profilePref, profile);
                }
                // PAN's checked state follows its enabled flag on every refresh, even when another
                // profile was the last one clicked.
                if (profile instanceof PanProfile
                        && profilePref instanceof COUISwitchLoadingPreference) {
                    ((COUISwitchLoadingPreference) profilePref).setChecked(profile.isEnabled(mCachedDevice.getDevice()));
                }
            }
        }
        // Profiles the device dropped lose their switch. Only the classic group is searched for
        // them.
        Collection<LocalBluetoothProfile> removedProfiles = mCachedDevice.getRemovedProfiles();
        for (LocalBluetoothProfile profile : removedProfiles) {
            Preference profilePref = findPreference(profile.toString());
            if (profilePref != null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "Removing " + profile.toString() + " from profile list");
                mProfileGroup.removePreference(profilePref);
            }
        }
        // MSG_UPDATE_STATUS refreshes the disconnect entry and the switches 500 ms later.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, 500);
        updateProfileGroupVisibility();
    }

    private void registerCallbacks() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "registerReceiverAndCallback");
        // With no device there is no list to walk, and mEventCallback stays unset.
        if (mDevice == null || mCachedDevice == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "registerReceiverAndCallback device or mCachedDevice is null, return");
            return;
        }
        for (CachedBluetoothDevice device : mCachedDevices) {
            device.registerCallback(this);
        }
        if (mProfileManager != null) {
            mProfileManager.addServiceListener(this);
        }
        // The event callback is created only here. switchLeAudio reports through it, so
        // registerCallbacks must have run before an LE switch is turned off.
        mEventCallback = new BluetoothEventCallback();
        if (mLocalBtManager != null) {
            // Marks this page's activity as foreground while registered; unregisterCallbacks
            // clears it again.
            mLocalBtManager.setForegroundActivity(getActivity());
            mLocalBtManager.getEventManager().registerCallback(mEventCallback);
        }
    }

    private void removeEmptyGroups() {
        PreferenceScreen screen = getPreferenceScreen();
        PreferenceGroup group;
        if (screen != null) {
            // Groups are looked up by key, so only groups that are still attached are removed.
            if (mProfileGroup != null && mProfileGroup.getPreferenceCount() <= 0) {
                group = (PreferenceGroup) findPreference(KEY_PROFILE_CONTAINER);
                if (group != null) {
                    screen.removePreference(group);
                }
            }
            if (mLeProfileGroup != null && mLeProfileGroup.getPreferenceCount() <= 0) {
                group = (PreferenceGroup) findPreference(KEY_LE_PROFILE_CONTAINER);
                if (group != null) {
                    screen.removePreference(group);
                }
            }
            if (mHeadphoneKeyCategory != null && mHeadphoneKeyCategory.getPreferenceCount() <= 0) {
                group = (PreferenceGroup) findPreference("headphone_function_key");
                if (group != null) {
                    screen.removePreference(group);
                }
            }
        }
    }

    private void trackUnpairSelection(String choice) {
        // "1" records a confirmed unpair and "0" a cancel.
        HashMap<String, String> params = new HashMap<>();
        params.put("unpair_account_device_selected", choice);
        UserActionStatistics.reportCommonEvent(
                getContext(),
                "2010202",
                201020047,
                params);
    }

    private void resetDisconnectPreference() {
        Preference disconnectPreference = findPreference(KEY_DISCONNECT);
        if (mCachedDevice != null) {
            // Counts as connected when the device or any group member is connected. That decides
            // whether the disconnect entry is offered.
            boolean isConnected = mCachedDevice.isConnected() || mCachedDevice.isMemberConnected();
            BluetoothDevice btDevice = mCachedDevice.getDevice();
            List<LocalBluetoothProfile> profiles = mCachedDevice.getConnectableProfiles();
            for (LocalBluetoothProfile profile : profiles) {
                boolean isProfileConnected = profile.getConnectionStatus(btDevice) == BluetoothProfile.STATE_CONNECTED;
                WirelessLogUtils.logDebugIfEnabled(TAG, "resetDisconnectPreference "
                        + WirelessLogUtils.maskIfEnabled(mCachedDevice.getName())
                        + ", " + profile + " isProfileConnected:" + isProfileConnected);
                Preference profilePref = mProfileGroup.findPreference(profile.toString());
                // The LE switch lives in the LE group, so it is looked up there instead of in the
                // classic group.
                if (profile.toString().equals("LE_AUDIO")) {
                    profilePref = mLeProfileGroup.findPreference(profile.toString());
                }
                refreshProfilePreference(profilePref, profile);
            }
            WirelessLogUtils.logDebugIfEnabled(TAG,
                    "resetDisconnectPreference mCachedDevice.isConnectedDevice()=" + isConnected);
            if (isConnected) {
                // disconnectPreference is the attached entry found by key. The held
                // mDisconnectPref is added only when none is attached, and removed only when one
                // is.
                if (mDeviceControlCategory != null && disconnectPreference == null) {
                    mDeviceControlCategory.addPreference(mDisconnectPref);
                }
                return;
            } else {
                if (mDeviceControlCategory != null && disconnectPreference != null) {
                    mDeviceControlCategory.removePreference(mDisconnectPref);
                    return;
                }
                return;
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "resetDisconnectPreference mCachedDevice is null");
    }

    private void scheduleTimeout() {
        // Removing first keeps a single timeout pending and restarts the 30 seconds on each new
        // switch.
        handler.removeMessages(MSG_LE_AUDIO_PROFILE_CHANGE_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_LE_AUDIO_PROFILE_CHANGE_TIMEOUT, 30000L);
    }

    // set Switch Preference
    private void setPreferenceChecked(Preference preference, boolean checked) {
        TwoStatePreference state;
        if (preference == null) {
            return;
        }
        // Only the two switch types can be checked. Any other type is logged and left unchanged.
        String key = preference.getKey();
        if (preference instanceof COUISwitchLoadingPreference) {
            state = (COUISwitchLoadingPreference) preference;
        } else {
            if (!(preference instanceof A2dpProfilePreference)) {
                WirelessLogUtils.logDebugIfEnabled(TAG, key + " type error");
                return;
            }
            state = (A2dpProfilePreference) preference;
        }
        state.setChecked(checked);
    }

    /**
     * Wires each switch's spinner to a LoadingStateListener, which is where taps on profile
     * switches become profile actions.
     */
    private void setLoadingListener(Preference preference) {
        if (preference == null) {
            return;
        }
        String key = preference.getKey();
        if (preference instanceof COUISwitchLoadingPreference) {
            ((COUISwitchLoadingPreference) preference).setOnLoadingStateChangedListener(new LoadingStateListener(preference));
        } else if (preference instanceof A2dpProfilePreference) {
            ((A2dpProfilePreference) preference).setOnLoadingStateChangedListener(new LoadingStateListener(preference));
        } else {
            WirelessLogUtils.logDebugIfEnabled(TAG, key + " type error");
        }
    }

    /**
     * Receives adapter and profile events from the event manager. A2DP and LE Audio connections
     * end a pending handshake, and codec changes refresh the A2DP switch.
     */
    private class BluetoothEventCallback implements BluetoothCallback {

        private void notifyProfileChangeSuccess(int profileType) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "callback onProfileChangeSuccess type=" + profileType);
            handler.removeMessages(MSG_LE_AUDIO_PROFILE_CHANGE_TIMEOUT);
            Message statusChangeSuccessMessage = Message.obtain();
            statusChangeSuccessMessage.what = MSG_PROFILE_CHANGE_SUCCESS;
            statusChangeSuccessMessage.obj = profileType;
            // Type 0 (A2DP connected) waits 500 ms before LE Audio is disabled. Type 1 (LE
            // connected) disables the classic profiles at once.
            handler.sendMessageDelayed(statusChangeSuccessMessage,
                    profileType == 0 ? 500 : 0);
        }

        @Override
        public void onBluetoothStateChanged(int bluetoothState) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onBluetoothStateChanged bluetoothState = " + bluetoothState);
            // The page closes as soon as Bluetooth starts turning off.
            if (bluetoothState == BluetoothAdapter.STATE_OFF
                    || bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
                finish();
            }
        }

        @Override
        public void onProfileConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state,
                                                    int bluetoothProfile) {
            // 2 and 22 are the BluetoothProfile ids for A2DP and LE Audio. A connected event
            // counts only while the matching pending flag is set.
            if (bluetoothProfile == 2) {
                if (mA2dpPending && cachedDevice != null
                        && state == BluetoothProfile.STATE_CONNECTED) {
                    notifyProfileChangeSuccess(0);
                }
            } else if (bluetoothProfile == 22) {
                if ((mLeAudioPending && cachedDevice != null)
                        && state == BluetoothProfile.STATE_CONNECTED) {
                    notifyProfileChangeSuccess(1);
                }
            }
        }

        @Override
        public void onCodecConfigChanged() {
            if (mProfileGroup != null) {
                // The A2DP switch is keyed "A2DP". Its codec display is refreshed when the codec
                // configuration changes.
                A2dpProfilePreference a2dp = (A2dpProfilePreference) mProfileGroup.findPreference("A2DP");
                if (a2dp != null) {
                    a2dp.refreshCodec();
                }
            }
        }

    }

    /**
     * Links a switch's spinner to profile actions. A spinner started by a tap runs the click
     * handler, and one started by the page retries an LE switch.
     */
    private class LoadingStateListener implements COUISwitch.OnLoadingStateChangedListener {
        private Preference preference;

        public LoadingStateListener(Preference preference) {
            new Preference(getContext());
            this.preference = preference;
        }

        @Override
        public void onStartLoading() {
            LocalBluetoothProfile profile = getProfileOf(this.preference);
            // True when the loading was started by this page rather than by a click
            boolean isLoadingBeforeClick =
                    mIsLoadingMap.getOrDefault(this.preference.getKey(), false);
            WirelessLogUtils.logDebugIfEnabled(TAG, profile + " onStartLoading, isLoadingBeforeClick:" + isLoadingBeforeClick);
            if (profile != null) {
                // The page started this loading through startLoading, so only an ongoing LE
                // transition is repeated and no click handling runs.
                if (isLoadingBeforeClick) {
                    retryLeAudioSwitch(profile);
                } else if (TextUtils.equals("LE_AUDIO", profile.toString())) {
                    onLeProfileClicked(profile, preference);
                } else {
                    onProfileClicked(profile, preference);
                }
            }
        }

        @Override
        public void onStopLoading() {
            // Clears the mark, so the next start of this switch's spinner counts as a tap again.
            mIsLoadingMap.put(this.preference.getKey(), false);
            WirelessLogUtils.logDebugIfEnabled(TAG, this.preference.getKey() + " stop loading");
        }
    }
}
