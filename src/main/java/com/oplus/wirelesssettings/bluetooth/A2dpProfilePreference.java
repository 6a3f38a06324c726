/*
 * Preference row with a switch and a tappable card that shows and changes a Bluetooth device's
 * A2DP high-quality codec setting. The device constructor loads every label and calls
 * refreshCodecState. That method picks either a two-entry label set (high quality first, default
 * codec second) or a single disabled entry, based on the device's connection and codec support.
 * updateAssignment then turns the current state into the card's assignment text. Tapping the card
 * opens a choice dialog over those entries; a choice switches high-quality audio on or off,
 * reports a statistics event and rebuilds the assignment. onBindViewHolder wires the views and
 * listeners on every bind, and refreshCodec re-runs the state logic and asks for a rebind.
 */
package com.oplus.wirelesssettings.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceViewHolder;

import com.android.settingslib.bluetooth.A2dpProfile;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothProfile;
import com.garberex.appcompat.cardlist.COUICardListHelper;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter;
import com.garberex.appcompat.preference.COUISwitchWithDividerPreference;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.HashMap;

/**
 * A custom preference for enabling a high quality audio (A2dp) profile.
 */
@SuppressLint("NewApi")
public class A2dpProfilePreference extends COUISwitchWithDividerPreference {
    private static final String TAG = "WS_BT_A2dpProfilePreference";

    private Context context;
    private A2dpProfile a2dpProfile;
    private CachedBluetoothDevice cachedDevice;

    private final int modeNone = 0;
    private final String modeZero = "0";
    private final String modeOne = "1";
    private final String modeTwo = "2";
    private COUISwitch switchView;
    private A2dpProfilePreference.CheckedChangeListener checkListener = new A2dpProfilePreference.CheckedChangeListener();
    private A2dpProfilePreference.ClickListener clickListener = new A2dpProfilePreference.ClickListener();
    private View assignmentIndicator;
    private COUISwitch.OnLoadingStateChangedListener loadingListener;

    private LinearLayout itemContainer;
    private TextView summaryView;
    private TextView extraView;

    /**
     * The attribute-set constructors leave context, device and profile null, so the codec methods
     * return early for preferences built this way.
     */
    public A2dpProfilePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public A2dpProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressLint("RestrictedApi")
    public A2dpProfilePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, 0);
        setLayoutResource(ApPreferenceRes.a2dp_profile_preference);
    }

    public A2dpProfilePreference(Context context,
                                 CachedBluetoothDevice device,
                                 LocalBluetoothProfile profile) {
        this(context, (AttributeSet) null);
        this.context = context;
        cachedDevice = device;
        // A profile of any other type leaves a2dpProfile null, which likewise turns the codec
        // logic off.
        if (profile instanceof A2dpProfile) {
            a2dpProfile = (A2dpProfile) profile;
        }
        // Update codec distinct label
        this.initLabels(context);
    }

    /**
     * With no change listener set, every switch change is accepted.
     */
    private boolean callCustomChangeListener(Object newValue) {
        return getOnPreferenceChangeListener() == null
                ? true
                : getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
    }

    /**
     * Any open dialog is closed first so only one exists. Item 0 is high quality and item 1 the
     * default, so the checked array marks item 0 when high quality is on; summaries from
     * displayEntries appear only when codec display is enabled. The two-element array matches
     * valueEntries because onCodecMenuClick refuses sets shorter than two.
     */
    private void showCodecDialog(Context context, boolean isChecked) {
        dismissCodecDialog();
        ChoiceListAdapter choiceListAdapter;
        boolean displayCodec = BluetoothDisplayCodecController.isDisplayCodecEnabled();
        choiceListAdapter = new ChoiceListAdapter(
                context, LayoutRes.choice_list_item, valueEntries, displayCodec ? displayEntries : null,
                new boolean[]{isChecked, !isChecked},
                false);

        codecDialog = new COUIAlertDialogBuilder(context, StyleRes.codec_dialog_style)
                .setTitle(getTitle())
                .setNegativeButton(android.R.string.cancel, null)
                .setAdapter(choiceListAdapter, (dialog, which) ->
                        onCodecSelected(dialog, which)).show();
    }

    private AlertDialog codecDialog;

    private void dismissCodecDialog() {
        if (codecDialog != null && codecDialog.isShowing()) {
            codecDialog.dismiss();
        }
    }

    /**
     * Label text loaded once in initLabels; the formatted labels join two strings through
     * codec_label_format.
     */
    private String urlcTitle, urlcOption, urlcOffLabel, urlcFormattedLabel;
    private String hdtLabel, hqOption, hqFormattedLabel;
    private String hqOffLabel;
    private String disabledLabel, notSupportedLabel;

    /**
     * Entry pairs for the dialog, where index 0 is the high-quality option and index 1 the off or
     * default-codec entry. refreshCodecState assigns these same array instances to valueEntries
     * and displayEntries, and reportCodecSelected relies on that when it compares by identity.
     */
    private CharSequence[] urlcPlainEntries;
    private CharSequence[] urlcFormattedEntries;
    private CharSequence[] hdtPlainEntries;
    private CharSequence[] hdtFormattedEntries;
    private CharSequence[] hqOnlyEntries;

    /**
     * Label for the non-high-quality choice and the second display entry of each pair.
     */
    private String defaultCodecName = "SBC";
    private String currentCodecLabel;
    /**
     * Last seen connection state, compared in refreshCodecState so the dialog is dismissed when
     * the connection changes.
     */
    private boolean disconnected;

    private CharSequence[] valueEntries;
    private CharSequence[] displayEntries;

    private void initLabels(Context context) {
        urlcTitle = context.getString(StringRes.urlc_title);
        urlcOffLabel = context.getString(StringRes.urlc_off_label);
        urlcOption = context.getString(StringRes.urlc_option);
        urlcFormattedLabel = context.getString(StringRes.codec_label_format, urlcTitle, urlcOption);
        hdtLabel = context.getString(StringRes.hdt_label);
        hqOption = context.getString(StringRes.hq_option);
        hqFormattedLabel = context.getString(StringRes.codec_label_format, urlcTitle, hqOption);
        hqOffLabel = context.getString(StringRes.hq_off_label);
        disabledLabel = context.getString(StringRes.codec_disabled_label);
        notSupportedLabel = context.getString(StringRes.codec_not_supported_label);

        urlcPlainEntries = new CharSequence[]{urlcOffLabel, disabledLabel};
        urlcFormattedEntries = new CharSequence[]{urlcFormattedLabel, defaultCodecName};
        hdtPlainEntries = new CharSequence[]{hdtLabel, disabledLabel};
        hdtFormattedEntries = new CharSequence[]{hqFormattedLabel, defaultCodecName};
        hqOnlyEntries = new CharSequence[]{hqOffLabel, disabledLabel};

        refreshCodecState();
    }

    /**
     * An option label counts only when it is non-empty and not the not-supported text; otherwise
     * the plain codec label is shown alone.
     */
    private boolean isValidAssignment(String label) {
        return !TextUtils.isEmpty(label) && !TextUtils.equals(notSupportedLabel, label);
    }

    private void onCodecSelected(DialogInterface dialog, int which) {
        applyCodecSelection(which);
    }

    private void onMainLayoutClick() {
        onCodecMenuClick();
    }

    /**
     * The dialog opens only for a connected device that supports high-quality audio and has at
     * least two entries, so the single disabled entry never produces a dialog.
     */
    private void onCodecMenuClick() {
        if (cachedDevice == null || a2dpProfile == null) {
            return;
        }

        BluetoothDevice device = cachedDevice.getDevice();
        int connectionState = a2dpProfile.getConnectionStatus(device);
        if (connectionState != BluetoothAdapter.STATE_CONNECTED) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onCodecMenuClick, A2dpProfile has not connected");
            return;
        }

        if (!a2dpProfile.supportsHighQualityAudio(device)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onCodecMenuClick, not supportsHighQualityAudio");
            return;
        }

        if (valueEntries == null || valueEntries.length <= 1) {
            return;
        }
        boolean isChecked = a2dpProfile.isHighQualityAudioEnabled(device);
        this.showCodecDialog(context, isChecked);
    }

    /**
     * Reports only for URLC-capable devices. Mode "2" means item 0 was chosen from the URLC entry
     * set, "1" item 0 from any other set, and "0" the default codec; the set is recognised by
     * array identity.
     */
    private void reportCodecSelected(int which) {
        if (cachedDevice == null) {
            return;
        }
        if (a2dpProfile == null || !a2dpProfile.isSupportURLC(cachedDevice.getDevice())) {
            return;
        }

        String mode = modeZero;
        if (which == 0) {
            if (valueEntries == urlcPlainEntries) {
                mode = modeTwo;
            } else {
                mode = modeOne;
            }
        }
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("user_action_bt_codec_selected", mode);
        UserActionStatistics.reportCommonEvent(getContext(),
                "2010202",
                201020048,
                eventMap
                );

    }

    /**
     * Item 0 enables high quality and is labelled with the URLC title, or with the first display
     * entry when URLC is unsupported; that entry may be empty, and isValidAssignment then rejects
     * it. Item 1 disables high quality and is labelled with the default codec name. The label
     * replaces the profile's own option label in updateAssignment.
     */
    private void applyCodecSelection(int which) {
        if (cachedDevice == null || a2dpProfile == null) {
            return;
        }

        String label = null;
        if (which == 0) {
            setHighQualityEnabled(true);
            if (a2dpProfile.isSupportURLC(cachedDevice.getDevice())) {
                label = urlcTitle;
            } else {
                label = String.valueOf(displayEntries[which]);
            }
        } else {
            setHighQualityEnabled(false);
            label = defaultCodecName;
        }
        reportCodecSelected(which);
        updateAssignment(label);

    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space, so the row does not shift as the
     * assignment comes and goes.
     */
    private void updateAssignmentVisibility() {
        if (assignmentIndicator != null) {
            assignmentIndicator.setVisibility(TextUtils.isEmpty(getAssignment())
                    ? View.INVISIBLE
                    : View.VISIBLE);
        }
    }

    @SuppressLint({"NewApi", "LocalSuppress"})
    private void setHighQualityEnabled(boolean enabled) {
        if (cachedDevice == null || a2dpProfile == null) {
            return;
        }
        a2dpProfile.setHighQualityAudioEnabled(cachedDevice.getDevice(), enabled);
    }

    /**
     * Example: for a connected URLC device with high quality off and label "SBC",
     * currentCodecLabel becomes valueEntries[1]. With codec display on, the assignment is
     * formatted from that label and "SBC".
     */
    private void updateAssignment(String label) {
        if (cachedDevice == null || a2dpProfile == null || valueEntries == null) {
            return;
        }

        BluetoothDevice device = cachedDevice.getDevice();
        // Fewer than two entries or no connection clears the assignment, which hides the indicator
        // and disables the card on the next bind.
        if (valueEntries.length < 2 || a2dpProfile.getConnectionStatus(device) != BluetoothAdapter.STATE_CONNECTED) {
            currentCodecLabel = valueEntries[0].toString();
            setAssignment("");
            return;
        }

        boolean highQualityEnabled = a2dpProfile.isHighQualityAudioEnabled(device);
        currentCodecLabel = highQualityEnabled ? valueEntries[0].toString() : valueEntries[1].toString();
        String finalLabel = currentCodecLabel;
        if (BluetoothDisplayCodecController.isDisplayCodecEnabled()) {
            // A null label, as passed by refreshCodecState, falls back to the option label the
            // profile reports.
            String option = label == null ? a2dpProfile.getHighQualityAudioOptionLabel(device) : label;
            if (this.isValidAssignment(option)) {
                finalLabel = context.getString(StringRes.codec_label_format, currentCodecLabel, option);
            }
        }
        setAssignment(finalLabel);
    }

    /**
     * Null until the first bind.
     */
    public View getSwitch() {
        return switchView;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!callCustomChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            A2dpProfilePreference.this.setChecked(isChecked);
        }
    }

    /**
     * Tapping the switch turns its feedback on and starts its loading animation; onBindViewHolder
     * turns sound and haptics off on the row itself, so only the switch gives feedback.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (switchView != null) {
                switchView.setShouldPlaySound(true);
                switchView.setTactileFeedbackEnabled(true);
                switchView.startLoading();
            }
        }
    }



    /**
     * Views and listeners are fetched again on every bind because the holder may be recycled;
     * fields such as switchView always point at the latest bind.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemContainer = (LinearLayout) holder.itemView.findViewById(ResourceIds2.item_container);
        summaryView = (TextView) holder.itemView.findViewById(ResourceIds2.summary_text);

        updateEnabledState();

        //设置主卡片点击响应
        setOnMainLayoutListener(() -> this.onMainLayoutClick());
        holder.itemView.setSoundEffectsEnabled(false);
        holder.itemView.setHapticFeedbackEnabled(false);

        switchView = (COUISwitch) holder.itemView.findViewById(android.R.id.switch_widget);
        switchView.setVerticalScrollBarEnabled(false);
        // 加载状态
        switchView.setLoadingStyle(true);
        // The stored loading listener is reapplied so one set before the first bind still reaches
        // the switch.
        switchView.setOnLoadingStateChangedListener(loadingListener);
        switchView.setOnCheckedChangeListener(checkListener);
        switchView.setOnClickListener(clickListener);
        // The card background is chosen from the preference's position within its group.
        COUICardListHelper.setItemCardBackground(holder.itemView, COUICardListHelper.getPositionInGroup(A2dpProfilePreference.this));

        assignmentIndicator = holder.itemView.findViewById(ResourceIds2.assignment_indicator);
        this.updateAssignmentVisibility();

        extraView = (TextView) holder.itemView.findViewById(ResourceIds2.extra_text);
    }

    /**
     * The device constructor fills the label arrays before its first call, so the sets chosen here
     * are never null.
     */
    public void refreshCodecState() {
        if (cachedDevice == null || a2dpProfile == null) {
            return;
        }

        BluetoothDevice device = cachedDevice.getDevice();
        boolean isConnected = a2dpProfile.getConnectionStatus(device) == BluetoothAdapter.STATE_CONNECTED;
        // Equal values mean the stored state is stale: the connection changed, so any open dialog
        // is dismissed. Since disconnected starts false, a first check while connected does
        // nothing, and a first check while disconnected flips it to true.
        if (disconnected == isConnected) {
            disconnected = !isConnected;
            dismissCodecDialog();
        }

        // URLC devices get the URLC set only with the B3 feature and HDT support, otherwise the
        // HDT set. Other high-quality devices show a valid profile option in display entry 0 only
        // while high quality is on. Devices without high-quality support get one disabled entry,
        // which keeps the dialog closed.
        if (a2dpProfile.isSupportURLC(device)) {
            if (FeatureOption.isSupportB3() && a2dpProfile.isHDTSupported(device)) {
                valueEntries = urlcPlainEntries;
                displayEntries = urlcFormattedEntries;
            } else {
                valueEntries = hdtPlainEntries;
                displayEntries = hdtFormattedEntries;
            }
        } else {
            if (a2dpProfile.supportsHighQualityAudio(device)) {
                valueEntries = hqOnlyEntries;
                String option = a2dpProfile.getHighQualityAudioOptionLabel(device);
                if (this.isValidAssignment(option)) {
                    displayEntries = a2dpProfile.isHighQualityAudioEnabled(device)
                            ? new CharSequence[]{option, defaultCodecName}
                            : new CharSequence[]{"", defaultCodecName};
                } else {
                    displayEntries = new CharSequence[]{"", ""};
                }
            } else {
                valueEntries = new CharSequence[]{disabledLabel};
                displayEntries = new CharSequence[]{""};
            }
        }
        updateAssignment(null);
    }

    /**
     * Assignment visibility and enabled state are applied only during a bind, so notifyChanged is
     * needed for the new state to reach the views.
     */
    public void refreshCodec() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "refreshCodec");
        refreshCodecState();
        this.notifyChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Stored so the next bind applies it, and applied at once when a switch is already bound.
     */
    public void setOnLoadingStateChangedListener(COUISwitch.OnLoadingStateChangedListener listener) {
        loadingListener = listener;
        if (switchView != null){
            switchView.setOnLoadingStateChangedListener(listener);
        }
    }

    /**
     * Does nothing before the first bind; the card and summary are enabled and clickable only
     * while assignment text exists.
     */
    public void updateEnabledState() {
        if (itemContainer == null || summaryView == null) {
            return;
        }
        boolean state = !TextUtils.isEmpty(getAssignment());
        itemContainer.setEnabled(state);
        itemContainer.setClickable(state);
        summaryView.setEnabled(state);
    }
}
