/*
 * Base AppCompat activity that applies the theme at creation and picks the orientation rule from
 * the app-wide config flag, both at creation and on every configuration change. It also records
 * window focus, and sets the status bar appearance on the first resume only.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

public class BaseResetActivity extends AppCompatActivity {
    /**
     * Public copy of the latest window focus state, updated in onWindowFocusChanged; false until
     * the window first gains focus.
     */
    public boolean mHasFocus;
    private boolean mIsInitNavigationBar = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A true flag chooses display-based orientation, otherwise the default applies. onCreate
        // makes the same choice, so the two branches must stay in step.
        if (WirelessSettingsApp.isConfigFlag()) {
            ScreenUtils.applyOrientationByDisplay(this);
        } else {
            ScreenUtils.applyDefaultOrientation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        if (WirelessSettingsApp.isConfigFlag()) {
            ScreenUtils.applyOrientationByDisplay(this);
        } else {
            ScreenUtils.applyDefaultOrientation(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.mIsInitNavigationBar) {
            this.mIsInitNavigationBar = true;
            ViewUtilsKt.setStatusBarAppearance(getWindow());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mHasFocus = hasFocus;
    }
}
