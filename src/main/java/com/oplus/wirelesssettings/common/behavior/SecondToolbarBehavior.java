/*
 * Drives a divider inside an AppBarLayout from the scroll position of the content below it, fading
 * the divider in and shrinking its side margins as the content slides under the bar.
 * onStartNestedScroll is the entry point: it records the app bar and the scrolling target,
 * computes screen-space anchor positions once, and installs a scroll listener that calls
 * updateDivider on each scroll. updateDivider first calls refreshAppBarLocation, which recomputes
 * the anchors only when the bar's screen position or measured height has changed. It then maps the
 * first visible child's screen Y to an alpha and margins. onConfigurationChanged reruns
 * updateDivider once after the next layout.
 */
package com.oplus.wirelesssettings.common.behavior;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import commonres.BoolIds;
import commonres.DimenIds;
import commonres.ViewIds;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class SecondToolbarBehavior extends CoordinatorLayout.Behavior<AppBarLayout> implements AbsListView.OnScrollListener {
    private View divider;
    private float dividerAlpha;
    private int dividerAlphaRange;
    private int dividerHideEndY;
    private int dividerHideStartY;
    private int dividerMaxWidth;
    private int dividerWidthRange;
    /**
     * Screen Y of the first child when nothing is scrolled, which is the app bar's top plus its
     * height. A value of 0 or less means the anchors have not been computed yet, and
     * onStartNestedScroll checks for that.
     */
    int listFirstChildInitY;
    private int listScrollStartY;
    AppBarLayout mAppBarLayout;
    int mAppBarHeight = 0;
    private View mScrollView;
    private Resources res;
    /**
     * Read from a boolean resource. When true, onStartNestedScroll returns before installing any
     * scroll listener.
     */
    private boolean scrollAnchorDisabled;
    private final int[] firstChildLocationInScrollView = new int[2];
    private final int[] mAppBarLocationCache = new int[2];
    /**
     * Scratch buffer for the app bar's current screen position. It is compared against
     * mAppBarLocationCache, which holds the position the anchors were last computed from.
     */
    private final int[] mAbbBarLocation = new int[2];

    /**
     * Construction without arguments leaves the resources unread, so onStartNestedScroll calls
     * init lazily while res is still null.
     */
    public SecondToolbarBehavior() {
    }

    public SecondToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Fades in and widens the divider as the first visible child scrolls under the app bar.
    private void updateDivider() {
        if (this.divider == null) {
            return;
        }
        // Refreshing first keeps the anchors in step with the bar's current position before the
        // child's Y is compared against them.
        refreshAppBarLocation();
        String msg = "checkUpdateDivider ";
        View firstVisibleChildInScrollView = null;
        View view = this.mScrollView;
        // Scans for the first child whose visibility is VISIBLE (0), skipping leading GONE or
        // INVISIBLE children. If the scroll view is not a ViewGroup or has no visible child, only
        // the log line is written.
        if ((view instanceof ViewGroup) && ((ViewGroup) view).getChildCount() > 0) {
            int j = 0;
            while (true) {
                if (j < ((ViewGroup) this.mScrollView).getChildCount()) {
                    if (((ViewGroup) this.mScrollView).getChildAt(j).getVisibility() == 0) {
                        firstVisibleChildInScrollView = ((ViewGroup) this.mScrollView).getChildAt(j);
                        break;
                    }
                    j++;
                } else {
                    break;
                }
            }
        }
        if (firstVisibleChildInScrollView == null) {
            msg = msg + "firstVisibleChildInScrollView null";
        } else {
            firstVisibleChildInScrollView.getLocationOnScreen(this.firstChildLocationInScrollView);
            int locationY = this.firstChildLocationInScrollView[1];
            int alphaDistance = 0;
            // The alpha distance saturates at dividerAlphaRange once the child is above
            // listScrollStartY, equals listFirstChildInitY minus Y in between, and is 0 below the
            // initial position. Example: a bar at Y 100 with height 150 and range 20 gives anchors
            // 250 and 230; a child at Y 240 gives distance 10 and alpha 0.5, at 220 alpha 1, and
            // at 260 alpha 0.
            if (locationY < this.listScrollStartY) {
                alphaDistance = this.dividerAlphaRange;
            } else if (locationY <= this.listFirstChildInitY) {
                alphaDistance = this.listFirstChildInitY - locationY;
            }
            if (!(this.dividerAlpha > 1.0f)) {
                this.dividerAlpha = ((float) Math.abs(alphaDistance)) / ((float) this.dividerAlphaRange);
                this.divider.setAlpha(this.dividerAlpha);
            }
            int dividerWidthNum = 0;
            // The same clamp is applied for width over the band from dividerHideStartY to
            // dividerHideEndY, so the ratio rises from 0 to 1 as the child moves up through that
            // band.
            if (locationY < this.dividerHideStartY) {
                dividerWidthNum = this.dividerWidthRange;
            } else if (locationY <= this.dividerHideEndY) {
                dividerWidthNum = this.dividerHideEndY - locationY;
            }
            float widthRatio = ((float) Math.abs(dividerWidthNum)) / ((float) this.dividerWidthRange);
            float maxWidth = (float) this.dividerMaxWidth;
            // Each side margin is half of dividerMaxWidth times (1 - ratio), so ratio 1 gives zero
            // margins and ratio 0 gives the full horizontal margin on each side. Example: a margin
            // resource of 24 gives a max of 48, and ratio 0.5 yields 12 px per side.
            float newMargin = (maxWidth * (1.0f - widthRatio)) / 2.0f;
            // The cast requires the divider's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.divider.getLayoutParams();
            lp.rightMargin = (int) newMargin;
            lp.leftMargin = (int) newMargin;
            // MATCH_PARENT (-1) lets the margins alone decide the divider's visible length.
            lp.width = -1;
            this.divider.setLayoutParams(lp);
            msg = msg + "mDividerWidthRange: " + widthRatio + ", mLocationY: " + locationY + ", mDivider alpha: " + this.divider.getAlpha() + ", newMargin: " + newMargin + ", mDividerAlphaRange: " + this.dividerAlpha;
        }
        WirelessLogUtils.log("SecondToolbarBehavior", msg);
    }

    /**
     * All four anchors are screen Y values derived from the app bar's top and height. The width
     * band ends dividerHideOffset above the first-child anchor and spans dividerWidthRange above
     * that.
     */
    private void updateScrollAnchorParams(int mAppBarLocation, int appBarHeight) {
        this.listFirstChildInitY = mAppBarLocation + appBarHeight;
        this.listScrollStartY = this.listFirstChildInitY - this.dividerAlphaRange;
        this.dividerHideEndY = this.listFirstChildInitY - this.res.getDimensionPixelOffset(DimenIds.dividerHideOffset);
        this.dividerHideStartY = this.dividerHideEndY - this.dividerWidthRange;
        WirelessLogUtils.log("SecondToolbarBehavior", "updateScrollAnchorParams mListFirstChildInitY: " + this.listFirstChildInitY + ", mAppBarLocationY: " + mAppBarLocation + ", appBarHeight: " + appBarHeight);
    }

    private void init(Context context) {
        this.res = context.getResources();
        // Doubling the horizontal margin means that at width ratio 0 each side margin equals that
        // margin.
        this.dividerMaxWidth = this.res.getDimensionPixelOffset(DimenIds.dividerMarginHorizontal) * 2;
        this.dividerAlphaRange = this.res.getDimensionPixelOffset(DimenIds.dividerAlphaRange);
        this.dividerWidthRange = this.res.getDimensionPixelOffset(DimenIds.dividerWidthRange);
        this.scrollAnchorDisabled = this.res.getBoolean(BoolIds.disableScrollAnchor);
    }

    /**
     * Returns true and recomputes the anchors only when the measured height or either screen
     * coordinate differs from the cached values. An unchanged bar returns false with no work, and
     * so does a null bar.
     */
    boolean refreshAppBarLocation() {
        if (this.mAppBarLayout == null) {
            return false;
        }
        AppBarLayout appBarLayout = this.mAppBarLayout;
        int[] currentLocation = this.mAbbBarLocation;
        appBarLayout.getLocationOnScreen(currentLocation);
        int tempAppBarHeight = this.mAppBarLayout.getMeasuredHeight();
        if (this.mAppBarHeight == tempAppBarHeight) {
            int[] current = this.mAbbBarLocation;
            int[] cached = this.mAppBarLocationCache;
            if (current[0] == cached[0] && current[1] == cached[1]) {
                return false;
            }
        }
        this.mAppBarLocationCache[0] = this.mAbbBarLocation[0];
        this.mAppBarLocationCache[1] = this.mAbbBarLocation[1];
        this.mAppBarHeight = tempAppBarHeight;
        int[] cache = this.mAppBarLocationCache;
        updateScrollAnchorParams(cache[1], this.mAppBarHeight);
        return true;
    }

    /**
     * Stores the bar and the scroll view, looks up the divider inside the bar only while none is
     * held, and forces an anchor check. It returns refreshAppBarLocation's change flag, or false
     * when appBar is null.
     */
    boolean initScrollParams(AppBarLayout appBar, View scrollView) {
        if (appBar == null) {
            WirelessLogUtils.log("SecondToolbarBehavior", "initScrollParams appBarLayout == null");
            return false;
        }
        this.mAppBarLayout = appBar;
        this.mScrollView = scrollView;
        if (this.divider == null) {
            this.divider = appBar.findViewById(ViewIds.divider);
        }
        return refreshAppBarLocation();
    }

    /**
     * The listener removes itself before updating, so the divider is recomputed once, using the
     * layout from the first pass after the change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        WirelessLogUtils.log("SecondToolbarBehavior", "onConfigurationChanged " + newConfig);
        AppBarLayout appBarLayout = this.mAppBarLayout;
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (SecondToolbarBehavior.this.mAppBarLayout != null) {
                        WirelessLogUtils.log("SecondToolbarBehavior", "onConfigurationChanged onGlobalLayout ");
                        SecondToolbarBehavior.this.mAppBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        SecondToolbarBehavior.this.updateDivider();
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateDivider();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean tempHasScroll = false;
        // Bit 2 is the vertical nested-scroll axis flag.
        boolean canScrollY = (nestedScrollAxes & 2) != 0;
        // Divider handling applies only when the bar and the scrolling child together fill at
        // least the coordinator's height.
        if (coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight()) {
            tempHasScroll = true;
        }
        if (this.res == null) {
            init(coordinatorLayout.getContext());
        }
        if (this.scrollAnchorDisabled) {
            return false;
        }
        if (canScrollY && tempHasScroll) {
            this.mAppBarLayout = child;
            // initScrollParams computes the anchors only on the first qualifying scroll. Later
            // moves of the bar are picked up by refreshAppBarLocation inside updateDivider.
            if (this.listFirstChildInitY <= 0) {
                initScrollParams(child, target);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        WirelessLogUtils.log("SecondToolbarBehavior", "onStartNestedScroll onListScroll");
                        SecondToolbarBehavior.this.updateDivider();
                    }
                });
            } else if (target instanceof AbsListView) {
                ((AbsListView) target).setOnScrollListener(this);
            }
        }
        // Always declines the nested scroll, so the installed listener alone drives the divider.
        return false;
    }
}
