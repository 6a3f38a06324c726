/*
 * Base for settings screens. On creation it applies the theme, the navigation bar style and the
 * default orientation; it reapplies the orientation after configuration changes and sets the
 * status bar appearance on the first resume only.
 */
package com.oplus.wirelesssettings.dependent;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

public class BaseSettingsActivity extends Activity {
    /**
     * Guards the one-time status bar setup in onResume.
     */
    private boolean mIsInitNavigationBar = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtils.applyDefaultOrientation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        NavBarUtils.applyNavBarStyle(this);
        ScreenUtils.applyDefaultOrientation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!this.mIsInitNavigationBar){
            this.mIsInitNavigationBar = true;
            ViewUtilsKt.setStatusBarAppearance(getWindow());
        }
    }
}
