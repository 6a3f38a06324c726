package com.oplus.wirelesssettings;

/**
 * Styleable ids of the loading input preference.
 */
public final class StyleableIds {
    public static final int[] loadingInputPreference = R.styleable.LoadingInputPreference;
    public static final int loadingInputPreferenceContent = R.styleable.LoadingInputPreference_loadingContent;
}
