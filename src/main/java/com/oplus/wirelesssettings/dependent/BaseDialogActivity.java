/*
 * Base for dialog-style activities. It applies the theme and the alternate screen orientation on
 * creation, reapplies the orientation on each configuration change, and sets the status bar
 * appearance once.
 */
package com.oplus.wirelesssettings.dependent;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

public class BaseDialogActivity extends Activity {
    /**
     * Becomes true on the first resume, so the status bar appearance is set once per instance
     * rather than on every return to the foreground.
     */
    private boolean mIsInitNavigationBar = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtils.applyAlternateOrientation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        ScreenUtils.applyAlternateOrientation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!mIsInitNavigationBar){
            mIsInitNavigationBar = true;
            ViewUtilsKt.setStatusBarAppearance(getWindow());
        }
    }
}
