/*
 * Window and view helpers for immersive wizard screens, insets padding and percent-width grid
 * layouts, plus the OS version checks that gate them.
 */
@file:JvmName("ViewUtilsKt")

package com.oplus.wirelesssettings.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.oplus.os.OplusBuild
import com.oplus.wirelesssettings.CommonAppHolder
import com.oplus.wirelesssettings.FeatureOption
import res.AttrRes
import res.DimenRes

/**
 * Read from resources once per process, on first access, and reused by every getNavBarLimit call.
 */
private val navBarLimitCache by lazy { CommonAppHolder.appContext.resources.getDimensionPixelSize(DimenRes.navBarLimit) }

fun getNavBarLimit() = navBarLimitCache

fun View?.applyImmersiveFlags() {
    // Applies only in wizard mode, outside the isExpVersion build and above OS version 30; a null
    // view is ignored.
    if (FeatureOption.isWizardMode() && !FeatureOption.isExpVersion() && isOplusOs30Plus()) {
        this?.systemUiVisibility = 4866
    }
}

fun Window?.setStatusBarAppearance() {
    if (FeatureOption.isWizardMode() && !FeatureOption.isExpVersion() && isOplusOs30Plus()) {
        this?.apply {
            // Hides the navigation bars under the same three conditions as applyImmersiveFlags.
            WindowCompat.getInsetsController(this, this.decorView).hide(WindowInsetsCompat.Type.navigationBars())
        }
    }
}

/**
 * Pages draw under the navigation bar when it is a gesture bar.
 */
private fun Activity.shouldImmersionNavBar() = NavBarUtils.isGestureNavigation(this)

/**
 * Strictly greater than 30, while isOplusOs33Plus includes 33 itself.
 */
fun isOplusOs30Plus() = OplusBuild.getOplusOSVERSION() > 30

fun isOplusOs33Plus() = OplusBuild.getOplusOSVERSION() >= 33

/**
 * Only the two percent-width grid types are told whether the activity is embedded; any other view,
 * or null, is left unchanged.
 */
fun View?.applyParentChildHierarchy(activity: Activity?) {
    this?.apply {
        when (this) {
            is COUIPercentWidthFrameLayout -> this.setIsParentChildHierarchy(CommonUtils.isActivityEmbedded(activity))
            is COUIPercentWidthRecyclerView -> this.setIsParentChildHierarchy(CommonUtils.isActivityEmbedded(activity))
        }
    }
}

fun View?.setUnderStatusBarInsets(activity: Activity?) {
    // Status bar height is read ignoring visibility, so the top padding stays the same when the
    // bar is hidden.
    this?.setOnApplyWindowInsetsListener { v, insets ->
        val statusBarInsets = insets.getInsetsIgnoringVisibility(android.view.WindowInsets.Type.statusBars())
        val statusBarHeight = statusBarInsets.top
        val updatePadding = if (activity != null && FeatureOption.isSupportTaskBar()) {
            val window = activity.window
            if (activity.shouldImmersionNavBar()) {
                val bottom = insets.getInsetsIgnoringVisibility(android.view.WindowInsets.Type.navigationBars()).bottom
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_WLAN_ViewUtils",
                    "setUnderStatusBarIgnoringVisibility: bottom = $bottom, limit = ${getNavBarLimit()}"
                )
                // A bottom inset at or above the limit keeps bottom padding. With a limit of 100,
                // a bottom of 120 pads the bottom by 120 and tints the bar, while a bottom of 40
                // makes the bar transparent and leaves no bottom padding.
                if (bottom >= getNavBarLimit()) {
                    window.navigationBarColor = COUIContextUtil.getAttrColor(activity, AttrRes.navBarColor)
                    v.setPadding(0, statusBarHeight, 0, bottom)
                    true
                } else {
                    window.navigationBarColor = Color.TRANSPARENT
                    false
                }
            } else {
                false
            }
        } else {
            false
        }
        // Every path that did not pad the bottom still pads the top by the status bar height.
        if (!updatePadding) {
            v.setPadding(0, statusBarHeight, 0, 0)
        }
        // The insets are returned as received, without consuming any.
        insets
    }
}

/**
 * The newer detail page style (plain security summary, signal rows without tips) is used from
 * OS version 33 on.
 */
fun isNewStyleEnabled() = isOplusOs33Plus()
