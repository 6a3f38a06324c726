/*
 * Entry activity for Wi-Fi QR code intents. onCreate first closes for users who may not add Wi-Fi
 * configurations, and then processIntent decides by action. A generator request with a parseable
 * network is forwarded to WifiQrCodeShareActivity and this activity finishes. An easy-connect URI
 * that parses as a Wi-Fi QR code becomes the subtitle. Any other input is logged and the activity
 * closes. Whenever processIntent returns false, the layout is inflated and setupViews fills the
 * toolbar and subtitle.
 */
package com.oplus.wirelesssettings.wifi.dpp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.android.settingslib.wifi.WifiEnterpriseRestrictionUtils;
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
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.WifiQrCodeShareActivity;

import app.qrcode.QrCodeIntentHelper;
import app.qrcode.QrCodeParseResult;
import app.qrcode.WifiQrCode;

public class WifiDppConfiguratorActivity extends BaseResetActivity {
    private static final String TAG = "WifiDppConfiguratorActivity";

    /**
     * The raw URI string from an easy-connect intent, set in processIntent and shown by
     * setupViews. It stays null on the generator path.
     */
    private String subtitle;
    private AppBarLayout appBarLayout;

    /**
     * Packs the parsed network into the standard SSID, password, security type and hidden-SSID
     * extras of the credentials bundle. The SSID here goes through formatSsid, while the plain
     * "ssid" extra in launchQrCodeShare gets the unformatted value.
     */
    private Bundle buildWifiNetworkBundle(QrCodeParseResult result) {
        Bundle bundle = new Bundle();
        String mSsid = QrCodeIntentHelper.formatSsid(result.getSsid());
        String mNetworkPassword = result.getPassword();
        String mSecurity = result.getSecurity();
        boolean mIsHiddenSsid = result.isHiddenSsid();
        bundle.putString("android.intent.extra.SSID", mSsid);
        bundle.putString("android.intent.extra.PASSWORD", mNetworkPassword);
        bundle.putString("android.intent.extra.SECURITY_TYPE", mSecurity);
        bundle.putBoolean("android.intent.extra.HIDDEN_SSID", mIsHiddenSsid);
        return bundle;
    }

    /**
     * Returns true when onCreate should finish the activity right away.
     */
    private boolean processIntent(Intent intent) {
        String action = (null != intent) ? intent.getAction() : null;
        String log = null;

        // A null URI, or one that WifiQrCode.parse rejects, falls through to the shared
        // log-and-return-true path at the end.
        if ("android.settings.PROCESS_WIFI_EASY_CONNECT_URI".equals(action)) {
            Uri data = intent.getData();
            subtitle = (null != data) ? data.toString() : null;
            // Check if the URI is Wi-Fi easy connect QR code
            if (WifiQrCode.parse(subtitle) != null) {
                return false;
            }
            log = "ACTION_PROCESS_WIFI_EASY_CONNECT_URI with null URI!";
        } else if (!"android.settings.WIFI_DPP_CONFIGURATOR_QR_CODE_GENERATOR".equals(action)) {
            log = "action is not ACTION_PROCESS_WIFI_EASY_CONNECT_URI!";
            WirelessLogUtils.logDebugIfEnabled(TAG, log);
            return true;
        } else {
            // On success, the share screen is started and finish() is called here, but false is
            // returned, so onCreate still goes on to inflate the layout.
            QrCodeParseResult result = QrCodeParseResult.fromIntent(intent);
            if (null != result) {
                launchQrCodeShare(result);
                finish();
                return false;
            } else {
                log = "ACTION_CONFIGURATOR_QR_CODE_GENERATOR with invaild WifiNetworkConfig!";
            }
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, log);
        return true;
    }

    private void setupViews() {
        COUIToolbar toolbar = findViewById(ResourceIds2.tb);
        toolbar.setTitle(StringRes.dpp_configurator_title);
        toolbar.setIsTitleCenterStyle(false);
        toolbar.setNavigationIcon(DrawableRes.ic_navigation_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        TextView subtitleView = findViewById(ResourceIds2.subtitle_text);
        subtitleView.setText(subtitle);
        appBarLayout = (AppBarLayout) findViewById(ResourceIds2.app_bar_layout);
        // The subtitle's top padding depends on the app bar height, which is known only after
        // layout. For example, a 168 px app bar plus a subtitle_top_padding of 24 px gives 192 px.
        // The listener removes itself after the first pass, so the padding is set once.
        appBarLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int paddingTop =
                                        appBarLayout.getMeasuredHeight()
                                                + getResources()
                                                        .getDimensionPixelSize(
                                                                DimenRes.subtitle_top_padding);
                                subtitleView.setPadding(0, paddingTop, 0, 0);
                                appBarLayout
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        });
        ViewCompat.setAccessibilityHeading(subtitleView, true);
        View pane = findViewById(ResourceIds2.pane);
        CoordinatorLayout rootLayout = findViewById(ResourceIds2.root_coordinator);
        ViewUtilsKt.setUnderStatusBarInsets(rootLayout, this);
        // On tablet layouts, the side pane is hidden and the root takes the page background color,
        // with 0 passed as the fallback to getThemeColor.
        if (ThemeUtils.isTabletLayout(this)) {
            if (pane != null) {
                pane.setVisibility(View.GONE);
            }
            if (rootLayout != null) {
                final int color =
                        CommonUtils.getThemeColor(
                                this, AttrIds.page_background_color, 0);
                rootLayout.setBackgroundColor(color);
            }
        }
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * The share screen receives the QR content, the raw ssid and password, share type 0 and the
     * credentials bundle. overridePendingTransition(0, 0) turns off the switch animation.
     */
    private void launchQrCodeShare(final QrCodeParseResult result) {
        Intent intent = new Intent();
        intent.setClass(this, WifiQrCodeShareActivity.class);
        intent.putExtra("qr_code_content", result.getQrCode());
        intent.putExtra("ssid", result.getSsid());
        intent.putExtra("password", result.getPassword());
        intent.putExtra("oplus.wlan.tether.shareType", 0);
        intent.putExtra("android.intent.extra.WIFI_CREDENTIALS_BUNDLE",
                buildWifiNetworkBundle(result));

        CommonUtils.startActivitySafely(this, intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toolbar helper together with the app bar found in
        // setupViews.
        CommonUtils.onConfigurationChangedForToolbar(appBarLayout, newConfig);
    }

    @SuppressLint("ScreencaptureDetector")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only users allowed to add Wi-Fi configurations may continue.
        if (!WifiEnterpriseRestrictionUtils.isAddWifiConfigAllowed(getApplicationContext())) {
            finish();
            return;
        }

        // Intent processing runs only after the restriction check, so a restricted user never
        // reaches the share screen.
        if (processIntent(getIntent())) {
            finish();
            return;
        }

        // setupViews looks up views from this layout, so it has to follow setContentView.
        setContentView(LayoutRes.activity_dpp_configurator);
        NavBarUtils.applyNavBarStyle(this);
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
