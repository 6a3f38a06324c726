// Stand-in for SettingsLib's A2dpProfile: media audio through the framework's BluetoothA2dp proxy, with the vendor multi-connect rule and codec options.
package com.android.settingslib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oplus.settingslib.bluetooth.WirelessA2dpProfile;
import com.oplus.wirelesssettings.R;

import java.util.List;

public class A2dpProfile extends ProxyProfile {
    /** The vendor codec id that WirelessA2dpProfile names SOURCE_CODEC_TYPE_LHDCV3. */
    private static final int CODEC_TYPE_LHDCV3 = 9;
    private final Context mContext;
    private final WirelessA2dpProfile mMultiConnect = new WirelessA2dpProfile() {
        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return A2dpProfile.this.getConnectedDevices();
        }
    };

    A2dpProfile(Context context, LocalBluetoothProfileManager manager) {
        super(context, manager, BluetoothProfile.A2DP, "A2DP", 1, R.string.bt_profile_a2dp, "110B");
        mContext = context;
    }

    @Override
    int getPolicy(BluetoothDevice device) {
        return ((BluetoothA2dp) mService).getConnectionPolicy(device);
    }

    @Override
    boolean setPolicy(BluetoothDevice device, int policy) {
        if (policy == POLICY_ALLOWED) {
            return mMultiConnect.multiConnect(device, mAdapter, (BluetoothA2dp) mService, mProfileManager.getDeviceManager());
        }
        return ((BluetoothA2dp) mService).setConnectionPolicy(device, policy);
    }

    public boolean supportsHighQualityAudio(BluetoothDevice device) {
        return mService != null && ((BluetoothA2dp) mService).isOptionalCodecsSupported(device)
                == BluetoothA2dp.OPTIONAL_CODECS_SUPPORTED;
    }

    public boolean isHighQualityAudioEnabled(BluetoothDevice device) {
        if (mService == null) {
            return false;
        }
        int enabled = ((BluetoothA2dp) mService).isOptionalCodecsEnabled(device);
        if (enabled != BluetoothA2dp.OPTIONAL_CODECS_PREF_UNKNOWN) {
            return enabled == BluetoothA2dp.OPTIONAL_CODECS_PREF_ENABLED;
        }
        // With no stored preference, an optional codec in use counts as enabled.
        BluetoothCodecConfig config = currentConfig(device);
        return config != null && config.getCodecType() != BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC;
    }

    public void setHighQualityAudioEnabled(BluetoothDevice device, boolean enabled) {
        if (mService == null) {
            return;
        }
        BluetoothA2dp a2dp = (BluetoothA2dp) mService;
        a2dp.setOptionalCodecsEnabled(device, enabled
                ? BluetoothA2dp.OPTIONAL_CODECS_PREF_ENABLED : BluetoothA2dp.OPTIONAL_CODECS_PREF_DISABLED);
        if (enabled) {
            a2dp.enableOptionalCodecs(device);
        } else {
            a2dp.disableOptionalCodecs(device);
        }
    }

    /** The label names the codec in use, or the best selectable one while high quality is off. */
    public String getHighQualityAudioOptionLabel(BluetoothDevice device) {
        BluetoothCodecConfig config = currentConfig(device);
        if (config == null || config.getCodecType() == BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC) {
            BluetoothCodecStatus status = codecStatus(device);
            List<BluetoothCodecConfig> selectable = status == null ? null : status.getCodecsSelectableCapabilities();
            // This stub takes the first selectable entry as listed, which can be SBC itself, while
            // SettingsLib skips mandatory codecs when it picks one to name.
            config = selectable == null || selectable.isEmpty() ? null : selectable.get(0);
        }
        if (config == null) {
            return mContext.getString(R.string.bt_high_quality_audio_unknown);
        }
        return mContext.getString(R.string.bt_high_quality_audio, BluetoothCodecConfig.getCodecName(config.getCodecType()));
    }

    /** URLC is offered when the device can take the LHDC codec. */
    public boolean isSupportURLC(BluetoothDevice device) {
        return selectable(device, CODEC_TYPE_LHDCV3, 0);
    }

    /** HDT is LHDC at 96 kHz or above. */
    public boolean isHDTSupported(BluetoothDevice device) {
        return selectable(device, CODEC_TYPE_LHDCV3, BluetoothCodecConfig.SAMPLE_RATE_96000);
    }

    private boolean selectable(BluetoothDevice device, int codecType, int minSampleRate) {
        BluetoothCodecStatus status = codecStatus(device);
        if (status == null || status.getCodecsSelectableCapabilities() == null) {
            return false;
        }
        for (BluetoothCodecConfig config : status.getCodecsSelectableCapabilities()) {
            if (config.getCodecType() == codecType && config.getSampleRate() >= minSampleRate) {
                return true;
            }
        }
        return false;
    }

    private BluetoothCodecStatus codecStatus(BluetoothDevice device) {
        return mService == null || device == null ? null : ((BluetoothA2dp) mService).getCodecStatus(device);
    }

    private BluetoothCodecConfig currentConfig(BluetoothDevice device) {
        BluetoothCodecStatus status = codecStatus(device);
        return status == null ? null : status.getCodecConfig();
    }
}
