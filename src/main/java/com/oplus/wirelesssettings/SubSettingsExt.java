/*
 * A SubSettings subclass whose only addition is a public map from integer keys to views.
 */
package com.oplus.wirelesssettings;

import android.view.View;

import com.android.settings.SubSettings;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SubSettingsExt extends SubSettings {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
