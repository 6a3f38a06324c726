/*
 * Fades in a divider inside an AppBarLayout, and narrows its side margins, as the scrolling
 * content moves up beneath the app bar. A vertical nested-scroll start serves only as a hook. It
 * records the app bar and the scrolling target, computes screen-space anchors from the app bar's
 * position and height, and attaches a scroll-change listener that calls updateDivider.
 * updateDivider re-reads the app bar location first, so the anchors follow when the app bar moves
 * or resizes. handleConfigurationChanged and the AbsListView onScroll callback also lead to
 * updateDivider. Dimensions and the disable flag come from resources, loaded in the XML
 * constructor or lazily on the first nested scroll.
 */
package com.oplus.wirelesssettings.behavior;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import toolbar.BoolRes;
import toolbar.DimenRes;
import toolbar.IdRes;

/**
 * Also implements AbsListView.OnScrollListener so it can be registered on a list; only onScroll
 * does any work.
 */
public class SecondToolbarBehavior extends CoordinatorLayout.Behavior<AppBarLayout>
        implements AbsListView.OnScrollListener {

    private static final String TAG = "SecondToolbarBehavior";

    private View dividerView;
    private View listView;
    /**
     * Reused buffer for the first visible child's on-screen position, so scroll events do not
     * allocate.
     */
    private final int[] screenLocation = new int[2];
    /**
     * Screen position of the app bar when the anchors were last computed; with lastAppBarHeight it
     * lets refreshAppBarLocation skip the work when nothing moved. All start at zero, so an app
     * bar at (0,0) with height 0 looks unchanged and computes no anchors.
     */
    private final int[] lastLocation = new int[2];
    private final int[] currentLocation = new int[2];
    AppBarLayout appBarLayout;
    private float dividerAlpha;
    private int dividerMaxWidth;
    private Resources resources;
    private int widthRange;
    private int dividerRangeStart;
    private int dividerRangeEnd;
    /**
     * Screen Y of the app bar's bottom edge, where the content starts; it stays 0 until anchors
     * are first computed, which onStartNestedScroll treats as not yet initialised.
     */
    int listInitY;
    private int anchorStartY;
    private int alphaRange;
    int lastAppBarHeight = 0;
    private boolean scrollDisabled;

    /**
     * Fades the divider in and narrows its side margins as the first visible child of the
     * scrolling view moves up under the app bar.
     */
    private void updateDivider() {
        if (dividerView == null) {
            return;
        }
        refreshAppBarLocation();
        View firstVisibleChildInScrollView = null;
        // Only a ViewGroup target yields a child; for any other view, or a group whose children
        // are all hidden, the divider is left untouched and only a log line is written.
        if (listView instanceof ViewGroup) {
            if (((ViewGroup) listView).getChildCount() > 0) {
                for (int q = 0; q < ((ViewGroup) listView).getChildCount(); q++) {
                    if (((ViewGroup) listView).getChildAt(q).getVisibility() == View.VISIBLE) {
                        firstVisibleChildInScrollView = ((ViewGroup) listView).getChildAt(q);
                        break;
                    }
                }
            }
        }
        String debugMessage;
        if (firstVisibleChildInScrollView == null) {
            debugMessage = "checkUpdateDivider firstVisibleChildInScrollView null";
        } else {
            firstVisibleChildInScrollView.getLocationOnScreen(screenLocation);
            int mLocationY = screenLocation[1];
            int mDividerAlphaRange;
            // Alpha distance is the full alphaRange once the child is above anchorStartY, 0 below
            // listInitY, otherwise how far the child has risen past listInitY. With listInitY 500
            // and alphaRange 100, a child at Y 450 gives 50 and alpha 0.5; at Y 390 alpha is 1.
            if (mLocationY < anchorStartY) {
                mDividerAlphaRange = alphaRange;
            } else if (mLocationY > listInitY) {
                mDividerAlphaRange = 0;
            } else {
                mDividerAlphaRange = listInitY - mLocationY;
            }
            // Alpha is only recomputed while the stored value is not above 1.
            if (!(dividerAlpha > 1)) {
                dividerAlpha = (float) Math.abs(mDividerAlphaRange) / alphaRange;
                dividerView.setAlpha(dividerAlpha);
            }

            int divideByWidthRange;
            // Same clamping over [dividerRangeStart, dividerRangeEnd]; each side's margin is
            // dividerMaxWidth * (1 - ratio) / 2, so with a 24 px max margin (dividerMaxWidth 48)
            // and ratio 0.25 each side gets 18 px, reaching 0 once fully scrolled.
            if (mLocationY < dividerRangeStart) {
                divideByWidthRange = widthRange;
            } else if (mLocationY > dividerRangeEnd) {
                divideByWidthRange = 0;
            } else {
                divideByWidthRange = dividerRangeEnd - mLocationY;
            }
            float ratio = (float) Math.abs(divideByWidthRange) / widthRange;
            float newMargin = (float) dividerMaxWidth * (1 - ratio) / 2;
            // The cast requires the divider's parent to be a LinearLayout; width -1 is
            // MATCH_PARENT, so only the margins set the visible length.
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            layoutParams.leftMargin = (int) newMargin;
            layoutParams.rightMargin = (int) newMargin;
            layoutParams.width = -1;
            dividerView.setLayoutParams(layoutParams);
            debugMessage = "checkUpdateDivider mDividerWidthRange: " + ratio + ", "
                    + "mLocationY: " + mLocationY + ", "
                    + "mDivider alpha: " + dividerView.getAlpha() + ", "
                    + "newMargin: " + newMargin + ", "
                    + "mDividerAlphaRange: " + dividerAlpha;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, debugMessage);
    }

    /**
     * Derives every anchor from the app bar's bottom edge: alpha ramps over alphaRange above it,
     * and the width ramp ends divider_width_offset above it and spans widthRange further up.
     */
    private void updateScrollAnchor(int appBarLocationY, int appBarHeight) {
        listInitY = appBarLocationY + appBarHeight;
        anchorStartY = listInitY - alphaRange;
        dividerRangeEnd = listInitY - resources.getDimensionPixelOffset(DimenRes.divider_width_offset);
        dividerRangeStart = dividerRangeEnd - widthRange;
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateScrollAnchorParams " + "mListFirstChildInitY: " + listInitY + ", "
                + "mAppBarLocationY: " + appBarLocationY + ", appBarHeight: " + appBarHeight);
    }

    /**
     * dividerMaxWidth holds both side margins together, so each side starts at divider_max_margin.
     */
    private void init(Context context) {
        resources = context.getResources();
        dividerMaxWidth = resources.getDimensionPixelOffset(DimenRes.divider_max_margin) * 2;
        alphaRange = resources.getDimensionPixelOffset(DimenRes.divider_alpha_range);
        widthRange = resources.getDimensionPixelOffset(DimenRes.divider_width_range);
        scrollDisabled = resources.getBoolean(BoolRes.disable_divider_scroll);
    }

    /**
     * Returns true and recomputes anchors only when the app bar's height or on-screen x or y
     * changed since the last call; returns false when there is no app bar or nothing changed.
     */
    boolean refreshAppBarLocation() {
        if (appBarLayout == null) {
            return false;
        }
        appBarLayout.getLocationOnScreen(currentLocation);
        final int currentHeight = appBarLayout.getMeasuredHeight();
        if (lastAppBarHeight != currentHeight ||
                currentLocation[0] != lastLocation[0] || currentLocation[1] != lastLocation[1]) {
            lastLocation[0] = currentLocation[0];
            lastLocation[1] = currentLocation[1];
            lastAppBarHeight = currentHeight;
            updateScrollAnchor(lastLocation[1], currentHeight);
            return true;
        }
        return false;
    }

    /**
     * Binds the app bar and scrolling target and looks the divider up inside the app bar only
     * once. The result is that of refreshAppBarLocation.
     */
    boolean initScrollParams(AppBarLayout child, View target) {
        if (child == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "initScrollParams appBarLayout == null");
            return false;
        }
        appBarLayout = child;
        listView = target;
        if (dividerView == null) {
            dividerView =
                    appBarLayout.findViewById(IdRes.divider);
        }
        return refreshAppBarLocation();
    }

    public SecondToolbarBehavior() {
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        // Qualifies only for vertical scrolls where the space left beside the scrolling child is
        // no taller than the app bar.
        boolean show = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child
                .getHeight();
        // The no-argument constructor skips init, so resources are loaded here from the app bar's
        // context on the first nested scroll.
        if (resources == null) {
            init(child.getContext());
        }
        if (scrollDisabled) {
            return false;
        }
        if (show) {
            appBarLayout = child;
            // Once anchors exist, later targets no longer replace listView.
            if (listInitY <= 0) {
                initScrollParams(child, target);
            }
            // A View holds a single scroll-change listener, so each qualifying start replaces the
            // previous one on the target instead of stacking.
            target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                           int oldScrollY) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "onStartNestedScroll onListScroll");
                    updateDivider();
                }
            });
        }
        // Returning false on every path declines the nested scroll, so CoordinatorLayout sends
        // this behavior no further nested-scroll calls; the listener above does the tracking.
        return false;
    }

    /**
     * Callers must forward configuration changes here. Positions are stale until relayout, so the
     * update waits for the next global layout, and the listener removes itself so it runs once.
     */
    public void handleConfigurationChanged(Configuration newConfig) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onConfigurationChanged " + newConfig);
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (appBarLayout != null) {
                                WirelessLogUtils.logDebugIfEnabled(TAG, "onConfigurationChanged onGlobalLayout ");
                                appBarLayout.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                updateDivider();
                            }
                        }
                    });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        updateDivider();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
