/*
 * Applies the app theme and alternate orientation on creation, and reapplies the orientation on
 * every configuration change. It sets the status bar appearance once per instance, on the first
 * resume, and records the latest window focus state in mHasFocus.
 */
package com.oplus.wirelesssettings.dependent

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oplus.wirelesssettings.utils.ScreenUtils
import com.oplus.wirelesssettings.utils.ThemeUtils
import com.oplus.wirelesssettings.utils.setStatusBarAppearance

open class WirelessBaseActivity : AppCompatActivity() {
    /**
     * Ensures the status bar appearance is applied only on this instance's first onResume.
     */
    private var mIsInitNavigationBar = false

    /**
     * Stays false until the first focus callback and afterwards mirrors the last value received.
     */
    var mHasFocus: Boolean = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ScreenUtils.applyAlternateOrientation(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        ScreenUtils.applyAlternateOrientation(this)
    }

    override fun onResume() {
        super.onResume()
        if (!mIsInitNavigationBar) {
            mIsInitNavigationBar = true
            window.setStatusBarAppearance()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mHasFocus = hasFocus
    }
}
