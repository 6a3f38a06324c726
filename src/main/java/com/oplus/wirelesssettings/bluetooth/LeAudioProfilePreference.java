package com.oplus.wirelesssettings.bluetooth;

import android.content.Context;

import com.garberex.appcompat.preference.COUISwitchLoadingPreference;

/**
 * The LE audio switch of the device details page; the codec in use is shown beside the switch and
 * only while LE audio is connected.
 */
public class LeAudioProfilePreference extends COUISwitchLoadingPreference {
    public LeAudioProfilePreference(Context context) {
        super(context);
    }

    public void setCodecName(String codecName) {
        setAssignment(codecName);
    }
}
