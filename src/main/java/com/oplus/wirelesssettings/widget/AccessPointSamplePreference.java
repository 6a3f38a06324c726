/*
 * Shows a sample access-point row whose icon reflects two independent states: a Wi-Fi standard
 * badge and a WLAN band label mode. Binding finds the icon view and then runs both refreshes. Each
 * refresh recomputes its flag only when the value read from SettingsUtils has changed, then
 * redraws the icon.
 */
package com.oplus.wirelesssettings.widget;

import wifi.DeviceCapability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.SettingsUtils;

public class AccessPointSamplePreference extends COUIPreference {
    private ImageView iconView;
    /**
     * Starting at -1 makes the first refresh after binding always recompute, because the settings
     * values it is compared with are not expected to be -1.
     */
    private int lastWifiState = -1;
    private boolean showBadge = false;
    private int lastMode = -1;
    private boolean modeEnabled = false;

    public AccessPointSamplePreference(Context context) {
        super(context);
        initPreference(context);
    }


    public AccessPointSamplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference(context);
    }

    public AccessPointSamplePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference(context);
    }


    private void initPreference(Context context) {
        setLayoutResource(LayoutRes.accessPointSample);
        setTitle(getContext().getString(StringRes.accessPointSampleTitle));
    }

    /**
     * Chooses among four icons: both flags set, badge only, mode only, or neither. In the first
     * three cases, Wi-Fi 7 support picks the Dark drawable variant over the Light one. iconView is
     * assigned only in onBindViewHolder, so the preference must be bound before this runs.
     */
    public void updateIcon() {
        if (showBadge && modeEnabled) {
            iconView.setImageResource(DeviceCapability.isWifi7Supported(getContext()) ? DrawableRes.iconBothDark : DrawableRes.iconBothLight);
        } else if (showBadge) {
            iconView.setImageResource(DeviceCapability.isWifi7Supported(getContext()) ? DrawableRes.iconBadgeDark : DrawableRes.iconBadgeLight);
        } else if (modeEnabled) {
            iconView.setImageResource(DeviceCapability.isWifi7Supported(getContext()) ? DrawableRes.iconModeDark : DrawableRes.iconModeLight);
        } else {
            iconView.setImageResource(DrawableRes.iconDefault);
        }
    }

    public void refreshMode() {
        int mode = SettingsUtils.getWlanBandLabel();
        if (lastMode != mode) {
            lastMode = mode;
            // Only a band label value of 1 turns the mode on; any other value turns it off.
            modeEnabled = mode == 1;
        }
        updateIcon();
    }

    public void refreshStatus() {
        int state = SettingsUtils.getWifiTechnicalStandardIcons();
        if (lastWifiState != state) {
            lastWifiState = state;
            // The badge needs Wi-Fi 6 or Wi-Fi 7 support and a standard-icons setting of 1; with
            // state 1 on a device lacking both, it stays hidden.
            showBadge = (DeviceCapability.isWifi6Supported(getContext())|| DeviceCapability.isWifi7Supported(getContext())) && lastWifiState == 1;
        }
        updateIcon();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The view is looked up again on every bind because RecyclerView can give this preference
        // a different holder each time.
        iconView = (ImageView) holder.findViewById(ResourceIds2.sampleIcon);
        refreshStatus();
        refreshMode();
    }
}
