// Stand-in for AOSP Settings' Settings: the nested host activities that the search index and other apps start, each showing one screen.
package com.android.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.settings.core.SettingsBaseActivity;

public class Settings {

    /**
     * Shows the fragment of the given class name in the content view, with the intent's extras as
     * its arguments; after a restart the fragment manager restores it.
     */
    abstract static class FragmentHost extends SettingsBaseActivity {
        private final String mFragmentName;

        FragmentHost(String fragmentName) {
            mFragmentName = fragmentName;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                final Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                        .instantiate(getClassLoader(), mFragmentName);
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            }
        }
    }

    public static class WifiApConnectivityManagerActivity extends FragmentHost {
        public WifiApConnectivityManagerActivity() {
            super("com.oplus.wirelesssettings.wifi.cm.WifiApConnectivityFragment");
        }
    }

    public static class VALRERIAShareSettingsActivity extends FragmentHost {
        public VALRERIAShareSettingsActivity() {
            super("app.valreria.settings.ValreriaShareSettingsFragment");
        }
    }

    public static class PaymentSettingsActivity extends FragmentHost {
        public PaymentSettingsActivity() {
            super("com.android.settings.nfc.PaymentSettings");
        }
    }
}
