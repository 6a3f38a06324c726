// Stand-in for AOSP Settings' SettingsBaseActivity: the AppCompatActivity the settings hosts extend; the router and the nested hosts build their screens on it.
package com.android.settings.core;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsBaseActivity extends AppCompatActivity {
}
