/*
 * Shows a read-only text dump of the saved Wi-Fi configurations under a toolbar, or a Wi-Fi-off
 * message. onCreate applies the navigation-bar style, gets the WifiManager, inflates the layout
 * and sets up the toolbar, scroll view and insets through initViews. onResume rebuilds the text
 * each time the activity comes to the front, so it reflects networks saved or removed while it was
 * away.
 */
package com.oplus.wirelesssettings.wifi;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.tintimageview.COUITintManager;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.AttrIds;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseResetActivity;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

import java.util.List;

public class WifiConfigInfo extends BaseResetActivity {

    private WifiManager wifiManager;
    private TextView configInfoText;
    private COUIToolbar toolbar;
    private Drawable navigationIcon;
    private AppBarLayout appBarLayout;
    private ScrollView scrollView;
    private CoordinatorLayout coordinatorLayout;
    private View dividerView;

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout.
     */
    private void initViews() {
        toolbar = (COUIToolbar) findViewById(ResourceIds2.toolbar);
        appBarLayout = (AppBarLayout) findViewById(ResourceIds2.appBarLayout);
        // The listener runs on a later layout pass, after scrollView has been assigned below. It
        // pads the scroll view so its content starts beneath the measured app bar plus the extra
        // dimension: an app bar of 168 px with 12 px extra gives a top padding of 180 px.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int paddingTop = appBarLayout.getMeasuredHeight()
                        + getResources().getDimensionPixelSize(DimenRes.appBarExtraPadding);
                scrollView.setPadding(0, paddingTop, 0, 0);
                // Removed after the first pass so the padding is computed once, not on every
                // layout change.
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        scrollView = (ScrollView) findViewById(ResourceIds2.scrollView);
        navigationIcon = COUITintManager.get(this).getDrawable(DrawableRes.navigationIcon);
        // Without a drawable the toolbar keeps the icon the layout gave it; auto-mirroring flips
        // the icon in right-to-left locales.
        if (navigationIcon != null) {
            navigationIcon.setAutoMirrored(true);
            toolbar.setNavigationIcon(navigationIcon);
        }
        toolbar.setIsTitleCenterStyle(false);
        toolbar.setTitle(StringRes.wifiConfigInfoTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Lets the scroll view report nested scrolls so the coordinator layout can move the app
        // bar as the text scrolls.
        ViewCompat.setNestedScrollingEnabled(scrollView, true);
        dividerView = findViewById(ResourceIds2.divider);
        coordinatorLayout = (CoordinatorLayout) findViewById(ResourceIds2.coordinatorLayout);
        ViewUtilsKt.setUnderStatusBarInsets(coordinatorLayout, this);
        // On the tablet layout the divider is hidden and the root takes the theme background
        // colour, with 0 passed as the default colour.
        if (ThemeUtils.isTabletLayout(this)) {
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            if (coordinatorLayout != null) {
                coordinatorLayout.setBackgroundColor(CommonUtils.getThemeColor(this,
                        AttrIds.backgroundColor, 0));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        CommonUtils.onConfigurationChangedForToolbar(this.appBarLayout, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so the style is applied before the base activity sets
        // anything up.
        NavBarUtils.applyNavBarStyle(this);
        super.onCreate(savedInstanceState);
        wifiManager = DeviceCapability.getWifiManager(getApplicationContext());
        setContentView(LayoutRes.wifiConfigInfoLayout);
        initViews();
        configInfoText = (TextView) findViewById(ResourceIds2.configInfoText);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onResume() {
        super.onResume();
        // With Wi-Fi off the saved list is not read, and the message replaces any earlier dump.
        if (wifiManager.isWifiEnabled()) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

            StringBuffer strBuffer = new StringBuffer();
            int size = configs.size();
            // Walks the list from last to first and appends each configuration's string form back
            // to back. With saved networks A, B, C the text reads C, then B, then A; an empty list
            // leaves the text empty.
            for (int i = size - 1; i >= 0; i--) {
                strBuffer.append(configs.get(i));
            }
            configInfoText.setText(strBuffer);
        } else {
            configInfoText.setText(StringRes.wifiOffMessage);
        }
    }

}
