/*
 * Settings screen template with an app bar and toolbar. Subclasses provide content either as a
 * layout id, inflated into a shared base layout, or by building it themselves in setupContent.
 * Once content is set, it looks up the app bar, toolbar and content view by id, sets the title and
 * back navigation, and pads the content below the measured app bar. On tablet layouts it hides the
 * bottom view and paints the coordinator with the theme's window background color.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.AttrIds;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;

public abstract class BaseSettingsActivity2 extends BaseSettingsActivity {
    protected COUIToolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected View contentView;
    protected View bottomView;
    protected CoordinatorLayout coordinatorLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        CommonUtils.onConfigurationChangedForToolbar(this.appBarLayout, newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already applied the theme, navigation bar style and orientation
        // before any content is set.
        super.onCreate(savedInstanceState);
        NavBarUtils.applyNavBarStyle(this);
        final int contentLayoutId = getContentLayoutId();
        // -1 is the default from getContentLayoutId and means the subclass sets its own content
        // view.
        if (contentLayoutId == -1) {
            setupContent();
        } else {
            setupContentLayout(contentLayoutId);
        }
        // Views are looked up only after the content exists. setupViews uses the toolbar, app bar
        // and content view without null checks, so any content must contain those ids.
        findViews();
        setupViews();
    }

    /**
     * Override to return a layout, which is then inflated inside content_container of the base
     * layout.
     */
    protected int getContentLayoutId(){
        return -1;
    }

    /**
     * Return -1 to fall back to getTitleText, which returns null unless overridden.
     */
    protected abstract int getTitleRes();

    protected CharSequence getTitleText() {
        return null;
    }

    protected abstract void setupContent();

    private void findViews() {
        appBarLayout = findViewById(ResourceIds2.appbar_layout);
        toolbar = findViewById(ResourceIds2.toolbar);
        contentView = findViewById(ResourceIds2.content_view);
    }

    private void onNavigationClick(View view) {
        // The toolbar back arrow simply closes this activity.
        finish();
    }

    private void updateContentPadding() {
        // Top padding equals the app bar's measured height plus content_padding_top, so the
        // content starts below the bar.
        contentView.setPadding(0, appBarLayout.getMeasuredHeight() + getResources().getDimensionPixelSize(DimenRes.content_padding_top), 0, 0);
    }

    private void setupViews() {
        toolbar.setNavigationIcon(DrawableRes.ic_navigation_back);
        final int titleRes = getTitleRes();
        if(titleRes != -1) {
            toolbar.setTitle(titleRes);
            setTitle(titleRes);
        }else{
            toolbar.setTitle(getTitleText());
            setTitle(getTitleText());
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        contentView.setNestedScrollingEnabled(true);
        // Posted so the padding is computed after the app bar has been laid out; its measured
        // height is 0 before the first layout pass.
        appBarLayout.post(this::updateContentPadding);

        // The bottom view and coordinator are optional in the layout and are null-checked below.
        bottomView = findViewById(ResourceIds2.bottom_view);
        coordinatorLayout = findViewById(ResourceIds2.coordinator_layout);
        ViewUtilsKt.setUnderStatusBarInsets(coordinatorLayout, this);

        if(ThemeUtils.isTabletLayout(this)){
            if(bottomView != null){
                bottomView.setVisibility(View.GONE);
            }
            if(coordinatorLayout != null){
                coordinatorLayout.setBackgroundColor(CommonUtils.getThemeColor(this, AttrIds.windowBackgroundColor, 0));
            }
        }
    }

    private void setupContentLayout(int id) {
        setContentView(LayoutRes.base_settings_activity);
        ViewGroup content = findViewById(ResourceIds2.content_container);
        LayoutInflater.from(this).inflate(id, content);
    }
}
