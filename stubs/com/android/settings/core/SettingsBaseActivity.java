// Stand-in for AOSP Settings' SettingsBaseActivity: the FragmentActivity the settings hosts extend; the router and the nested hosts build their screens on it.
package com.android.settings.core;

import androidx.fragment.app.FragmentActivity;

public class SettingsBaseActivity extends FragmentActivity {
}
