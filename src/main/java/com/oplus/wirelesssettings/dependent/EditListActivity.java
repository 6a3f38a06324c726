/*
 * Base screen for a list that can switch into an edit mode. onCreate inflates the layout and finds
 * the app bar, toolbar, list, header image and bottom navigation. It then wires window insets,
 * nested scrolling and a one-shot layout pass that moves the list below the app bar. Subclasses
 * share the protected state (isEditMode, selectedItems, totalCount, the dialog and the menu items)
 * and override onEditItemSelected to react to the navigation's edit item. isEditMode,
 * selectedItems and totalCount survive recreation through the saved-instance bundle. The insets
 * listener reads isEditMode each time it runs to choose the navigation bar colour.
 */
package com.oplus.wirelesssettings.dependent;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.list.COUIListView;
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil;
import com.garberex.appcompat.tintimageview.COUITintManager;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.AttrIds;
import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.CollapsingImageLayoutHelper;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.StatusBarClickUtils;
import com.oplus.wirelesssettings.utils.ThemeUtils;
import com.oplus.wirelesssettings.utils.ViewUtilsKt;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.HashSet;

public class EditListActivity extends BaseResetActivity implements COUIStatusBarResponseUtil.StatusBarClickListener,
        com.google.android.material.bottomnavigation.BottomNavigationView.OnNavigationItemSelectedListener {
    protected View bottomBar;
    protected TextView emptyView;
    protected View contentView;
    protected ImageView headerImage;
    protected RelativeLayout container;
    protected CollapsingImageLayoutHelper layoutHelper = null;
    protected AppBarLayout appBarLayout;
    protected COUIToolbar toolbar;
    protected COUIListView listView = null;
    protected boolean isEditMode = false;
    /**
     * All selected list
     */
    protected HashSet<Long> selectedItems = new HashSet<>();
    protected int totalCount;
    protected boolean hasPendingChanges;
    protected PopupWindow popupWindow;
    protected Drawable backIcon;
    protected AlertDialog dialog;
    private COUIStatusBarResponseUtil statusBarResponder;
    /**
     * Fading edge length in pixels, read from resources in onCreate. updateListPadding applies it
     * only in edit mode and sets it to 0 otherwise.
     */
    private int fadingEdgeLength = 0;
    protected MenuItem doneMenuItem;
    protected MenuItem editMenuItem;
    protected COUINavigationView navigationView;
    protected CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any of the findViewById calls below, or they find
        // nothing.
        setContentView(LayoutRes.editListActivity);
        NavBarUtils.applyNavBarStyle(this);
        appBarLayout = findViewById(ResourceIds2.appBarLayout);
        toolbar = findViewById(ResourceIds2.toolbar);
        listView = (COUIListView) findViewById(ResourceIds2.listView);
        contentView = findViewById(ResourceIds2.contentView);
        /**
         * listview default empty view
         */
        emptyView = (TextView) findViewById(android.R.id.empty);
        headerImage = findViewById(ResourceIds2.headerImage);
        container = (RelativeLayout) findViewById(ResourceIds2.headerContainer);
        bottomBar = findViewById(ResourceIds2.bottomBar);
        coordinatorLayout = findViewById(ResourceIds2.coordinatorLayout);
        // On tablet layouts the bottom bar is hidden and the coordinator gets the theme's page
        // background colour, which falls back to transparent.
        if (ThemeUtils.isTabletLayout(this)) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
            if (coordinatorLayout != null) {
                coordinatorLayout.setBackgroundColor(CommonUtils.getThemeColor(this, AttrIds.pageBackgroundColor,
                        Color.TRANSPARENT));
            }
        }
        // Must run after the views are found. initNavigation dereferences navigationView directly,
        // so the layout has to contain it.
        initNavigation();
        // Nested scrolling is switched on both directly and through ViewCompat, so the list's
        // scrolling reaches its nested-scrolling parent.
        listView.setNestedScrollingEnabled(true);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        ViewUtilsKt.applyParentChildHierarchy(findViewById(ResourceIds2.mainContent), this);
        // The listener is set on coordinatorLayout directly, so that view must have been found.
        setupWindowInsets(coordinatorLayout, this);
        // Runs once, because the listener removes itself on the first layout pass, when the app
        // bar first has a measured height.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            /**
             * Once the app bar is measured, pushes the list content below it and scrolls back by the same offset.
             */
            @Override
            public void onGlobalLayout() {
                EditListActivity.this.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: an app bar measured at 200 px plus a spacing of 16 px gives an offset
                // of 216 px. The list gets 216 px of top padding and is scrolled by -216 px, and
                // its bottom padding is kept.
                int offset = appBarLayout.getMeasuredHeight()
                        + EditListActivity.this.getResources().getDimensionPixelSize(DimenRes.appBarListSpacing);
                listView.setPadding(0, offset, 0, listView.getPaddingBottom());
                listView.scrollListBy(-offset);
            }
        });
        fadingEdgeLength = getResources().getDimensionPixelOffset(DimenRes.listFadingEdgeLength);
        statusBarResponder = new COUIStatusBarResponseUtil(this);
        statusBarResponder.setStatusBarClickListener(this);
        // The tinted back drawable is mirrored automatically in right-to-left layouts.
        backIcon = COUITintManager.get(this).getDrawable(DrawableRes.backIcon);
        backIcon.setAutoMirrored(true);
        // Runs last because it needs contentView, container, headerImage and appBarLayout to have
        // been found.
        initLayoutHelper();
    }

    protected void initLayoutHelper() {
        // The collapsing-header helper is made only when all three header views exist. Otherwise
        // layoutHelper stays null and onConfigurationChanged skips it.
        if (contentView != null && container != null && headerImage != null) {
            Resources res = getResources();
            int minContentHeight = 0;
            int headerImageMarginTop = 0;
            int headerImageMarginBottom = 0;
            // Each dimension stays 0 if no Resources are available.
            if (res != null) {
                minContentHeight = res.getDimensionPixelOffset(DimenRes.minContentHeight);
                headerImageMarginTop = res.getDimensionPixelOffset(DimenRes.headerImageMarginTop);
                headerImageMarginBottom = res.getDimensionPixelOffset(DimenRes.headerImageMarginBottom);
            }
            layoutHelper = new CollapsingImageLayoutHelper(minContentHeight,
                    headerImageMarginTop, headerImageMarginBottom, this);
            if (appBarLayout != null) {
                layoutHelper.observeLayoutChanges(contentView, container, headerImage, appBarLayout);
            }
        }
    }

    protected void initNavigation() {
        navigationView = findViewById(ResourceIds2.navigationView);
        // The first menu item serves as the done item. Its title is replaced, and the navigation
        // starts hidden.
        doneMenuItem = navigationView.getMenu().getItem(0);
        doneMenuItem.setTitle(StringRes.navigationItemTitle);
        navigationView.setOnNavigationItemSelectedListener(this);
        setNavigationVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status-bar click handling is resumed here and paused in onPause, where the pending
        // StatusBarClickUtils task is also cancelled.
        statusBarResponder.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the values that onSaveInstanceState wrote under the same keys. selectedItems is
        // replaced by the restored set, so any object still holding the old set no longer sees the
        // live selection.
        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("isEditMode");
            selectedItems = (HashSet<Long>) savedInstanceState.getSerializable("selected_items");
            totalCount = savedInstanceState.getInt("total_count");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isEditMode", isEditMode);
        // HashSet is Serializable, so the whole selection is stored as a single bundle value.
        outState.putSerializable("selected_items", selectedItems);
        outState.putInt("total_count", totalCount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatusBarClickUtils.cancelPendingTask();
        statusBarResponder.onPause();
    }

    @Override
    public void onStatusBarClicked() {
        // Passes the list so the helper can act on it when the status bar is tapped.
        StatusBarClickUtils.onStatusBarClicked(this, listView);
    }

    protected boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Edit mode gets the fading edge and the edit-mode bottom padding. Otherwise the list gets no
     * fading edge and the normal bottom padding. Top padding is kept, so the app-bar offset set in
     * onCreate survives.
     */
    public void updateListPadding(boolean isEditMode) {
        if (listView != null) {
            listView.setFadingEdgeLength(isEditMode ? fadingEdgeLength : 0);
            int bottom = isEditMode ? DimenRes.listPaddingBottomEditMode : DimenRes.listPaddingBottom;
            listView.setPadding(0, listView.getPaddingTop(), 0, getResources().getDimensionPixelOffset(bottom));
        }
    }

    /**
     * Empty hook for subclasses, called from onNavigationItemSelected when the edit item is
     * tapped.
     */
    public void onEditItemSelected() {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_EditListActivity", "onNavigationItemSelected" + " clicked"
                + " ItemId = " + item.getItemId());
        // Only the edit item is reported as handled. Every other item returns false.
        if (item.getItemId() == ResourceIds2.editItem) {
            onEditItemSelected();
            return true;
        }
        return false;
    }

    /**
     * Keeps the bottom navigation view and the system navigation bar visibility in step.
     */
    protected void setNavigationVisible(boolean visible) {
        if (navigationView != null) {
            if (visible) {
                navigationView.setVisibility(View.VISIBLE);
                NavBarUtils.setNavBarVisible(this, true);
            } else {
                navigationView.setVisibility(View.GONE);
                NavBarUtils.setNavBarVisible(this, false);
            }
        }
    }

    protected void setDoneEnabled(boolean enabled) {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Pads the root view by the system bar insets and tints the navigation bar.
     */
    private void setupWindowInsets(View rootView, final Activity activity) {
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // These insets report the bars' full size even while the bars are hidden, so the
                // padding does not change when they hide.
                final Insets statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
                final Insets navBarInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                // The navigation bar colour is changed only on devices with taskbar support, while
                // the padding below is applied everywhere.
                if (FeatureOption.isSupportTaskBar()) {
                    final Window window = EditListActivity.this.getWindow();
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_EditListActivity", "onApplyWindowInsets: bottom = "
                            + navBarInsets.bottom + " mIsEditMode = " + isEditMode);
                    // With gesture navigation, a bottom inset at or above the limit gets the page
                    // background. A smaller inset gets the navigation-bar colour in edit mode and
                    // transparency otherwise. Without gesture navigation, the colour changes only
                    // in edit mode, and SettingsUtils.isNotUnfolded chooses between the
                    // navigation-bar and page background colours.
                    if (NavBarUtils.isGestureNavigation(WirelessSettingsApp.getAppContext())) {
                        if (navBarInsets.bottom >= ViewUtilsKt.getNavBarLimit()) {
                            window.setNavigationBarColor(CommonUtils.getThemeColor(activity,
                                    AttrIds.pageBackgroundColor, Color.TRANSPARENT));
                        } else {
                            if (isEditMode) {
                                window.setNavigationBarColor(CommonUtils.getThemeColor(activity,
                                        AttrIds.navigationBarColor, Color.TRANSPARENT));
                            } else {
                                window.setNavigationBarColor(Color.TRANSPARENT);
                            }
                        }
                    } else {
                        if (isEditMode) {
                            if (!SettingsUtils.isNotUnfolded(activity)) {
                                window.setNavigationBarColor(CommonUtils.getThemeColor(activity,
                                        AttrIds.pageBackgroundColor, Color.TRANSPARENT));
                            } else {
                                window.setNavigationBarColor(CommonUtils.getThemeColor(activity,
                                        AttrIds.navigationBarColor, Color.TRANSPARENT));
                            }
                        }
                    }
                }

                // The top padding clears the status bar and the bottom padding clears the
                // navigation bar. The insets are returned unconsumed, so they are still passed on
                // to child views.
                v.setPadding(0, statusBarInsets.top, 0, navBarInsets.bottom);
                return insets;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-attaches the header helper to the root layout after a configuration change, but only
        // when the helper and all four views exist.
        if (layoutHelper != null && contentView != null && container != null
                && headerImage != null && appBarLayout != null) {
            layoutHelper.observeRootLayout(contentView, container, headerImage, appBarLayout);
        }
        CommonUtils.onConfigurationChangedForToolbar(appBarLayout, newConfig);
        ViewUtilsKt.applyParentChildHierarchy(findViewById(ResourceIds2.mainContent), this);
    }
}
