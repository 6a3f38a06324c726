/*
 * Runs a horizontal selection menu of one or two labelled items inside a scroll view, with a
 * highlight view whose width follows the selected label. setupMenuItems inflates the items between
 * a header and a tail spacer. Once the scroll view has a size, requestSelectLayout posts a
 * priority selection that jumps into place and marks the menu initialized. After that, selectNext,
 * selectPrevious and selectItem smooth-scroll to an item and notify the listener. Each scroll
 * callback passes through onScrollChanged and updateItemsScroll to setMenuItemPadding and
 * applyTextGradient, which move per-item virtual centers and resize the side paddings. Touches on
 * the scroll view are swallowed, and callers map raw screen points to items with findTouchedItem.
 */
package com.oplus.wirelesssettings.wifi.dpp.view;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.wirelesssettings.DimenRes;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.DuplicateClickHelper;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import widget.InterpolatedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself: it wraps the container, highlight and scroll view found under the root given
 * to the constructor, and installs itself as the scroll view's touch listener.
 */
public final class CameraMenuView implements View.OnTouchListener {
    private ViewGroup container;
    private View headerSpacer;
    private View tailSpacer;
    private OnMenuItemSelectListener listener;
    private AppCompatActivity activity;
    /**
     * On-screen bounds of the highlight view. It is allocated after the root's first global layout
     * and refreshed in place by applyTextGradient, so it stays null until that layout has run.
     */
    private Rect visibleRect;
    private View highlightView;
    private View scrollView;
    /**
     * Display rotation in degrees, set by setRotation and read only by findTouchedItem when
     * SettingsUtils.isNotUnfolded returns false.
     */
    private int rotation;
    private int padding;
    /**
     * Side padding width for the selected item; collapsedWidth is the width for the other items,
     * and widthDelta is the difference between the two.
     */
    private int expandedWidth;
    private int collapsedWidth;
    private int widthDelta;
    /**
     * True while a priority (jump) selection is in progress. It makes setMenuItemPadding and
     * applyTextGradient skip their work, and updateItemsScroll clears it after one pass.
     */
    private boolean snapping;
    /**
     * Virtual center spacings that initScrollData recomputes on each selection change that has a
     * previous selection: firstDistance for the direct neighbours of the selection, secondDistance
     * for each step further out.
     */
    private int firstDistance;
    private int secondDistance;
    /**
     * Index of the selected item, or -1 before the first selection.
     */
    private int selectedIndex = -1;
    /**
     * Furthest scroll position reached in the current direction of travel. It is reset to 0 on
     * each selection, and in the leftward case of onScrollChanged, 0 also means not yet set.
     */
    private int anchorScrollX;
    /**
     * Direction of the last non-priority selection: true when moving to a higher index.
     */
    private boolean scrollingRight;
    /**
     * oldScrollX of the first processed scroll callback after a selection, or -1 until that
     * callback arrives; used to measure total travel.
     */
    private int scrollStartX = -1;
    /**
     * Set by requestSelectLayout when the initial index is 0 and nothing is pending. It makes
     * onScrollChanged process every callback while padding updates are skipped, and it is cleared
     * by updateItemsScroll or directly in setSelectedMenuItem.
     */
    private boolean resetting;
    private int itemLayoutRes;
    private int lastScrollX;
    /**
     * Selection requested before initialization. The next setSelectedMenuItem call uses it in
     * place of its own index and resets it to -1.
     */
    private int pendingIndex = -1;
    /**
     * Set when items are added before initialization, so the posted runnable in
     * requestSelectLayout makes the scroll view visible.
     */
    private boolean pendingVisible;
    /**
     * Becomes true only after the first priority selection has run. It gates the public selection
     * methods, findTouchedItem and the selection sound.
     */
    private boolean initialized;
    /**
     * Bounds for the projected center values in setMenuItemPadding: maxScrollX is firstDistance -
     * 1, and minScrollX is its negation.
     */
    private int maxScrollX;
    private int minScrollX;
    /**
     * Parallel per-item lists filled together in addMenuItems: index i in each list refers to the
     * same menu item.
     */
    private final List<LinearLayout> itemLayouts = new ArrayList<>();
    private final List<TextView> itemTexts = new ArrayList<>();
    private final List<Rect> itemRects = new ArrayList<>();
    private final List<View> leftHighlights = new ArrayList<>();
    private final List<View> rightHighlights = new ArrayList<>();
    private final List<Float> itemCenterXs = new ArrayList<>();
    /**
     * Rejects non-priority selections that DuplicateClickHelper reports as repeats within 300 ms.
     */
    private final DuplicateClickHelper clickThrottle = new DuplicateClickHelper();

    /**
     * Reads the padding dimensions, wires up the scroll view found as the container's parent, and
     * appends the header and tail spacers; menu items are later inserted between these two
     * spacers.
     */
    public CameraMenuView(
            AppCompatActivity hostActivity,
            View rootView,
            int itemLayoutResource,
            OnMenuItemSelectListener selectListener) {
        activity = hostActivity;
        itemLayoutRes = itemLayoutResource;
        listener = selectListener;
        expandedWidth = activity.getResources().getDimensionPixelSize(DimenRes.menuItemSelectedPadding);
        collapsedWidth = activity.getResources().getDimensionPixelSize(DimenRes.menuItemPadding);
        padding = activity.getResources().getDimensionPixelSize(DimenRes.menuItemPadding);
        widthDelta = expandedWidth - collapsedWidth;
        // One-shot listener: visibleRect is created only after the root's first layout, once the
        // highlight's on-screen bounds exist.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateVisibleRect();
                    }
                });
        container = rootView.findViewById(ResourceIds2.menuContainer);
        highlightView = rootView.findViewById(ResourceIds2.menuHighlight);
        // The highlight gets its background only when SettingsUtils.isNotUnfolded holds and
        // isLayoutFits passes, and isLayoutFits only restricts small fold screens.
        if (highlightView != null
                && SettingsUtils.isNotUnfolded(activity)
                && isLayoutFits()) {
            highlightView.setBackground(activity.getDrawable(DrawableRes.menuHighlightBackground));
        }
        // The scroll view must be the container's direct parent. replaceScroller, the touch
        // listener and the scroll listener all act on it.
        scrollView = (View) container.getParent();
        replaceScroller();
        scrollView.setOnTouchListener(this);
        scrollView.setOnScrollChangeListener(
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(
                        v, scrollX, scrollY, oldScrollX, oldScrollY));
        // updateHeaderTailWidth sizes these spacers so the first and last items can be scrolled to
        // the middle of the scroll view.
        headerSpacer = new View(container.getContext());
        tailSpacer = new View(container.getContext());
        container.addView(headerSpacer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(tailSpacer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Consumes all touches so the menu can only be moved programmatically.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Central selection routine. A priority call jumps with scrollTo, sets snapping and does not
     * notify the listener. A non-priority call smooth-scrolls, animates the highlight width and
     * reports the item's value to the listener.
     */
    private void setSelectedMenuItem(
            final int index,
            boolean isPriority) {
        WirelessLogUtils.logDebugIfEnabled("CameraMenuUI", "setSelectedMenuItem: " + index);
        // Priority calls bypass the 300 ms repeat guard, so the initial layout selection is never
        // dropped by it.
        if (clickThrottle.isDuplicateClick(300L) && !isPriority) {
            WirelessLogUtils.logError(
                    "CameraMenuUI",
                    "setSelectedMenuItem duplicate error index is: " + index);
            return;
        }
        snapping = isPriority;
        int selectedIndexInstance = index;
        // A selection stored by selectItem before initialization overrides whatever index this
        // call was given.
        if (pendingIndex != -1) {
            selectedIndexInstance = pendingIndex;
            pendingIndex = -1;
        }
        if (selectedIndexInstance >= itemLayouts.size() || selectedIndexInstance < 0) {
            return;
        }
        if (selectedIndexInstance == selectedIndex) {
            return;
        }
        if (selectedIndex >= 0) {
            setItemSelected(selectedIndex, false);
        }
        int offset = 0;
        // A non-priority move subtracts widthDelta toward the direction of travel from the target
        // scroll. For example, with widthDelta 24, a move to the right stops 24 px short of the
        // center computed from the current widths.
        if (!isPriority) {
            if (selectedIndexInstance > selectedIndex) {
                offset = widthDelta;
                scrollingRight = true;
            } else {
                offset = -widthDelta;
                scrollingRight = false;
            }
        } else {
            // On a priority selection, the highlight is sized to the new label at once instead of
            // being animated.
            checkInitCheckedMenuWidth(selectedIndexInstance);
        }
        // Spacing is recomputed only when an item was already selected, so the first selection
        // keeps the earlier values (0 by default).
        if (selectedIndex >= 0) {
            initScrollData(
                    itemTexts.get(selectedIndex).getWidth(),
                    itemTexts.get(selectedIndexInstance).getWidth());
        }
        // Clears the travel start. adjustItemCenters then receives the index being left, because
        // selectedIndex has not been updated yet.
        scrollStartX = -1;
        adjustItemCenters(selectedIndex);
        selectedIndex = selectedIndexInstance;
        setItemSelected(selectedIndexInstance, true);
        // The first child is the header spacer, so its width is the left edge of item 0.
        View firstChild = container.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int firstChildWidth = firstChild.getWidth();
        int positionOffset = 0;
        for (int i = 0; i < selectedIndexInstance; i++) {
            positionOffset += getItemWidth(i);
        }
        int scrollX = selectedIndexInstance;
        int itemWidth = getItemWidth(scrollX);
        int scrollTarget = scrollView.getWidth();
        int centerOffset = itemWidth / 2 - scrollTarget / 2;
        // The target is the header width, plus the widths of the earlier items, plus half the
        // selected item's width, minus half the scroll view width, minus the offset. Example: 400
        // + 200 + 90 - 500 - 24 = 166.
        int targetScrollX = firstChildWidth + positionOffset + centerOffset - offset;
        anchorScrollX = 0;
        // Texts are reset to white. While resetting, the view first scrolls to 0 so the callbacks
        // run with resetting set. If the target is already 0, no scroll is issued and
        // updateItemsScroll will not run, so both flags are cleared here.
        if (isPriority) {
            resetTextColors();
            if (!resetting) {
                scrollView.scrollTo(targetScrollX, 0);
            } else {
                if (targetScrollX != 0) {
                    scrollView.scrollTo(0, 0);
                } else {
                    snapping = false;
                    resetting = false;
                }
            }
        } else {
            // Selecting the first item always scrolls to 0, whatever the computed target is.
            if (selectedIndexInstance == 0 && targetScrollX != 0) {
                targetScrollX = 0;
            }
            // The scroll only animates when the parent is a HorizontalScrollView; otherwise the
            // view does not move.
            if (scrollView instanceof HorizontalScrollView) {
                ((HorizontalScrollView) scrollView).smoothScrollTo(targetScrollX, 0);
            }
            // Uses the new selection's label width, since selectedIndex has already been updated.
            int selectedWidth = itemTexts.get(selectedIndex).getWidth();
            animateHighlightWidth(selectedWidth);
        }
        if (!isPriority && listener != null) {
            listener.onMenuItemSelected(getItemValue(selectedIndex));
        }
    }

    /**
     * Always builds the two-item menu.
     */
    public void initMenuItems(int defaultItemValue) {
        setupMenuItems(defaultItemValue, false);
    }

    /**
     * Does nothing before initialization or at the last item; repeats within 300 ms are dropped by
     * setSelectedMenuItem.
     */
    public void selectNext() {
        if (initialized && selectedIndex < itemLayouts.size() - 1) {
            int nextIndex = selectedIndex + 1;
            setSelectedMenuItem(nextIndex, false);
        }
    }

    /**
     * Does nothing before initialization or at the first item.
     */
    public void selectPrevious() {
        if (initialized && selectedIndex > 0) {
            int prevIndex = selectedIndex - 1;
            setSelectedMenuItem(prevIndex, false);
        }
    }

    /**
     * Before initialization the index is only stored, so the last call wins. Out-of-range indexes
     * are dropped silently by setSelectedMenuItem.
     */
    public void selectItem(int index) {
        if (initialized) {
            setSelectedMenuItem(index, false);
        } else {
            pendingIndex = index;
        }
    }

    /**
     * Returns the index of the first item whose on-screen box contains the raw point, or -1. It
     * also returns -1 before initialization and whenever there are fewer than two items, so a
     * single-item menu never reports a hit.
     */
    public int findTouchedItem(int rawX, int rawY) {
        if (!initialized || itemLayouts.size() < 2) {
            return -1;
        }
        int index = 0;
        while (true) {
            Rect touchArea;
            if (index < itemLayouts.size()) {
                View itemView = itemLayouts.get(index);
                if (itemView == null) {
                    return -1;
                }
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                // Here the box is the plain width-by-height rectangle at the screen location;
                // rotation is used only in the other branch.
                if (SettingsUtils.isNotUnfolded(activity)) {
                    int left = location[0];
                    int top = location[1];
                    int right = left + itemView.getWidth();
                    int bottom = top + itemView.getHeight();
                    touchArea = new Rect(left, top, right, bottom);
                } else {
                    // Screen location is rotated with the display, so the hit area is too.
                    switch (rotation) {
                        case 0:
                            int left90 = location[0];
                            int top90 = location[1];
                            int right90 = left90 + itemView.getWidth();
                            int bottom90 = top90 + itemView.getHeight();
                            touchArea = new Rect(left90, top90, right90, bottom90);
                            break;
                        // At 90 the box extends the item's height to the right of the location and
                        // the item's width upward from it.
                        case 90:
                            int left0 = location[0];
                            int top0 = location[1];
                            int right0 = left0 + itemView.getHeight();
                            int bottom0 = top0 - itemView.getWidth();
                            touchArea = new Rect(left0, bottom0, right0, top0);
                            break;
                        // At 180 the box extends the item's width to the left of the location and
                        // its height upward from it.
                        case 180:
                            int top1080 = location[1];
                            int bottom1080 = top1080 - itemView.getHeight();
                            int left1080 = location[0];
                            int right1080 = left1080 - itemView.getWidth();
                            touchArea = new Rect(right1080, bottom1080, left1080, top1080);
                            break;
                        // At 270 the box extends the item's height to the left of the location and
                        // its width downward from it.
                        case 270:
                            int top270 = location[1];
                            int bottom270 = top270 + itemView.getWidth();
                            int left270 = location[0] - itemView.getHeight();
                            int right270 = location[0];
                            touchArea = new Rect(left270, top270, right270, bottom270);
                            break;
                        // Any other rotation value gives an empty rect, which contains no point.
                        default:
                            touchArea = new Rect();
                            break;
                    }
                }
                if (touchArea.contains(rawX, rawY)) {
                    return index;
                }
                index++;
            } else {
                return -1;
            }
        }
    }

    /**
     * Measured width, which is 0 before layout; a null entry also gives 0.
     */
    private int getItemWidth(int index) {
        LinearLayout itemLayout = itemLayouts.get(index);
        if (itemLayout != null) {
            return itemLayout.getWidth();
        }
        return 0;
    }

    /**
     * Reads the boxed MenuItem2.value that addMenuItems stored as the text view's tag.
     */
    private int getItemValue(int index) {
        TextView itemTextView = itemTexts.get(index);
        return itemTextView != null ? (int) itemTextView.getTag() : 0;
    }

    /**
     * Inflates one item per entry, labels it, tags it with its value and sets its paddings. The
     * default index is the last item whose value matches, or 0 if none matches.
     */
    private void addMenuItems(
            CameraMenuView.MenuItem2[] menuItems,
            int defaultItemValue) {
        int defaultSelectedIndex = 0;
        for (int i = 0; i < menuItems.length; i++) {
            LinearLayout itemLayout =
                    (LinearLayout) View.inflate(activity, itemLayoutRes, null);
            TextView itemText = itemLayout.findViewById(ResourceIds2.menuItemText);
            View leftHighlight = itemLayout.findViewById(ResourceIds2.menuItemLeftPadding);
            View rightHighlight = itemLayout.findViewById(ResourceIds2.menuItemRightPadding);
            leftHighlights.add(leftHighlight);
            rightHighlights.add(rightHighlight);
            itemText.setText(activity.getString(menuItems[i].textResId));
            itemText.setTag(menuItems[i].value);
            if (menuItems[i].value == defaultItemValue) {
                defaultSelectedIndex = i;
                // One LayoutParams object is set on both side views, so the left and right
                // paddings always share a width. setMenuItemPadding relies on this by reading only
                // the left view's params.
                ViewGroup.LayoutParams layoutParams = leftHighlight.getLayoutParams();
                layoutParams.width = expandedWidth;
                leftHighlight.setLayoutParams(layoutParams);
                rightHighlight.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = leftHighlight.getLayoutParams();
                layoutParams.width = collapsedWidth;
                leftHighlight.setLayoutParams(layoutParams);
                rightHighlight.setLayoutParams(layoutParams);
            }
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            Rect rect = new Rect();
            // Inserting at childCount - 1 places each item just before the tail spacer, keeping
            // the header first and the tail last.
            int childCount = container.getChildCount();
            container.addView(
                    itemLayout,
                    childCount - 1,
                    layoutParams);
            itemTexts.add(itemText);
            itemLayouts.add(itemLayout);
            itemRects.add(rect);
            itemCenterXs.add(0.0F);
        }
        // If the scroll view has not been measured yet, the initial selection waits for the first
        // layout that gives it a positive size; the listener stays registered until then.
        if (scrollView.getWidth() <= 0 || scrollView.getHeight() <= 0) {
            int finalDefaultSelectedIndex = defaultSelectedIndex;
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (scrollView.getWidth() > 0 && scrollView.getHeight() > 0) {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                requestSelectLayout(finalDefaultSelectedIndex);
                            }
                        }
                    });
        } else {
            requestSelectLayout(defaultSelectedIndex);
        }
        // Before initialization, visibility is deferred to the runnable posted by
        // requestSelectLayout, so the menu shows only after its first selection is in place.
        if (initialized) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            pendingVisible = true;
        }
    }

    // Swaps the scroll view's internal scroller for one using a custom interpolator.
    private void replaceScroller() {
        try {
            // A cubic Bezier with control points (0.3, 0) and (0.1, 1) shapes the motion of
            // smoothScrollTo.
            InterpolatedScroller scroller = new InterpolatedScroller(
                    activity,
                    new PathInterpolator(0.3F, 0, 0.1F, 1.0F));
            // getDeclaredField looks only at the exact runtime class. If the field is not declared
            // there, the exception is printed and the default scroller stays in use.
            Field scrollerField = scrollView.getClass().getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(scrollView, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sound plays only when selecting after initialization. The first selection runs before
     * initialized is set, so it is silent.
     */
    private void setItemSelected(int index, boolean selected) {
        TextView itemTextView = itemTexts.get(index);
        if (itemTextView != null
                && initialized
                && selected) {
            itemTextView.playSoundEffect(0);
        }
        if (itemTextView != null) {
            itemTextView.setSelected(selected);
        }
    }

    /**
     * Assigns virtual center offsets around the given index: 0 for that index, +firstDistance and
     * -firstDistance for the items to its left and right, then one more secondDistance per step.
     * Example with 300 and 260 around index 1: 300, 0, -300, -560.
     */
    private void adjustItemCenters(int currentSelectedIndex) {
        int itemCount = itemCenterXs.size();
        List<Float> mItemXInstances = this.itemCenterXs;
        for (int i = 0; i < itemCount; i++) {
            if (currentSelectedIndex != i) {
                int index = currentSelectedIndex - i;
                if (Math.abs(index) == 1) {
                    mItemXInstances.set(i, (float) (firstDistance * index));
                    WirelessLogUtils.logDebugIfEnabled(
                            "CameraMenuUI",
                            "adjustingMenuItemCenterX::index " + index * firstDistance);
                } else if (i > currentSelectedIndex) {
                    mItemXInstances.set(
                            i,
                            (float) (-firstDistance
                                    - (i - currentSelectedIndex - 1) * secondDistance));
                    WirelessLogUtils.logDebugIfEnabled(
                            "CameraMenuUI",
                            "adjustingMenuItemCenterX::index "
                                    + (-firstDistance
                                    - (i - currentSelectedIndex - 1) * secondDistance));
                } else {
                    mItemXInstances.set(
                            i,
                            (float) (firstDistance
                                    + (currentSelectedIndex - i - 1) * secondDistance));
                    WirelessLogUtils.logDebugIfEnabled(
                            "CameraMenuUI",
                            "adjustingMenuItemCenterX::index "
                                    + (firstDistance
                                    + (currentSelectedIndex - i - 1) * secondDistance));
                }
            } else {
                mItemXInstances.set(i, 0.0F);
            }
        }
    }

    /**
     * Sets a horizontal LinearGradient shader on the label when it overlaps an edge of the
     * highlight. The stop positions are the overlap as a fraction of the label width.
     */
    private void applyTextGradient(
            int itemLeft,
            int itemRight,
            TextView itemTextView,
            int textWidth) {
        if (snapping) {
            return;
        }
        if (highlightView != null) {
            highlightView.getGlobalVisibleRect(visibleRect);
        }
        Rect rect = visibleRect;
        int left = rect.left;
        int right = rect.right;
        Shader shader;
        float gradientStop;
        float remainingStop;
        int intersectionLeft;
        // The label's left edge lies inside the highlight. Example: highlight 100..300, label left
        // 250, width 100, overlap 50, stops 0.5 and 0.5.
        if (itemLeft > left && itemLeft < right) {
            intersectionLeft = Math.max(
                    right - itemLeft,
                    0);
            gradientStop = intersectionLeft / (float) textWidth;
            remainingStop = 1.0F - gradientStop;
            shader = new LinearGradient(
                    0,
                    0,
                    textWidth,
                    0,
                    new int[] {
                            Color.WHITE,
                            Color.WHITE
                    },
                    new float[] {
                            gradientStop,
                            remainingStop
                    },
                    Shader.TileMode.CLAMP);
            itemTextView.getPaint().setShader(shader);
            itemTextView.invalidate();
        } else if (itemRight > left && left >= itemLeft) {
            intersectionLeft = Math.max(
                    left - itemLeft,
                    0);
            gradientStop = intersectionLeft / (float) textWidth;
            remainingStop = 1.0F - gradientStop;
            shader = new LinearGradient(
                    0,
                    0,
                    textWidth,
                    0,
                    new int[] {
                            Color.WHITE,
                            Color.WHITE
                    },
                    new float[] {
                            gradientStop,
                            remainingStop
                    },
                    Shader.TileMode.CLAMP);
            itemTextView.getPaint().setShader(shader);
            itemTextView.invalidate();
        } else {
            shader = itemTextView.getPaint().getShader();
            int currentTextColor = itemTextView.getCurrentTextColor();
            if (shader != null || currentTextColor != Color.WHITE) {
                itemTextView.getPaint().setShader(null);
                itemTextView.setTextColor(Color.WHITE);
                itemTextView.invalidate();
            }
        }
    }

    /**
     * Refreshes each label's on-screen bounds, then updates its padding and gradient. The first
     * argument is the scroll step of this callback and the second is the total travel since the
     * selection.
     */
    private void updateItemsScroll(int totalScrollX, int totalScrollXInstance) {
        int itemCount = itemTexts.size();
        for (int i = 0; i < itemCount; i++) {
            Rect itemRect = itemRects.get(i);
            TextView itemTextView = itemTexts.get(i);
            itemTextView.getGlobalVisibleRect(itemRect);
            int itemWidth = itemRect.width();
            setMenuItemPadding(
                    snapping,
                    leftHighlights.get(i),
                    rightHighlights.get(i),
                    itemTextView,
                    itemCenterXs.get(i),
                    totalScrollX,
                    totalScrollXInstance,
                    i);
            applyTextGradient(
                    itemRect.left,
                    itemRect.right,
                    itemTextView,
                    itemWidth);
        }
        // Snap and reset suppress padding and gradient work for exactly one pass.
        snapping = false;
        resetting = false;
    }

    /**
     * Sets the highlight width to the label width plus padding on both sides, for example 120 + 2
     * × 16 = 152, and only when it differs.
     */
    private void checkInitCheckedMenuWidth(int currentSelectedIndex) {
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "checkInitCheckedMenuWidth: " + currentSelectedIndex);
        TextView textView = itemTexts.get(currentSelectedIndex);
        int textWidth = textView.getWidth();
        if (highlightView != null
                && highlightView.getWidth() != textWidth + padding * 2) {
            ViewGroup.LayoutParams highlightParams = highlightView.getLayoutParams();
            highlightParams.width = textWidth + padding * 2;
            highlightView.requestLayout();
        }
    }

    /**
     * Header width is half the scroll width minus half of the first item's width, clamped at 0 and
     * reduced by widthDelta unless index 0 is selected. Tail width uses the last item the same
     * way. Example: 500 - 100 = 400, or 376 with a widthDelta of 24.
     */
    private void updateHeaderTailWidth(int currentSelectedIndex) {
        int scrollWidth = scrollView.getWidth();
        int center = scrollWidth / 2;
        int firstItemHalfWidth = getItemWidth(0) / 2;
        int initialSpacing = center - firstItemHalfWidth;
        if (center < firstItemHalfWidth) {
            initialSpacing = 0;
        }
        ViewGroup.LayoutParams initialParams = headerSpacer.getLayoutParams();
        if (currentSelectedIndex != 0) {
            initialParams.width = initialSpacing - widthDelta;
        } else {
            initialParams.width = initialSpacing;
        }
        initialParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        WirelessLogUtils.logDebugIfEnabled("CameraMenuUI", "headerWidth: " + initialParams.width);
        headerSpacer.requestLayout();
        int lastIndex = itemTexts.size() - 1;
        int lastItemHalfWidth = getItemWidth(lastIndex) / 2;
        int finalSpacing = center - lastItemHalfWidth;
        int defaultSpacing = 0;
        if (center >= lastItemHalfWidth) {
            defaultSpacing = finalSpacing;
        }
        ViewGroup.LayoutParams finalParams = tailSpacer.getLayoutParams();
        finalParams.width = defaultSpacing;
        finalParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        WirelessLogUtils.logDebugIfEnabled("CameraMenuUI", "tailWidth: " + finalParams.width);
        tailSpacer.requestLayout();
    }

    /**
     * Only the text color is reset; any shader set by applyTextGradient stays on the paint.
     */
    private void resetTextColors() {
        int itemCount = itemTexts.size();
        for (int i = 0; i < itemCount; i++) {
            TextView textView = itemTexts.get(i);
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Example: widths 120 and 80, expanded 40, collapsed 16 give firstDistance 60 + 40 + 40 + 16 =
     * 156, secondDistance 140, and bounds ±155.
     */
    private void initScrollData(int currentWidth, int newWidth) {
        int currentWidthPx = currentWidth / 2;
        int newWidthPx = newWidth / 2;
        firstDistance = currentWidthPx + newWidthPx + expandedWidth + collapsedWidth;
        secondDistance = currentWidthPx + newWidthPx + expandedWidth;
        maxScrollX = firstDistance - 1;
        minScrollX = -maxScrollX;
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "initScrollData::mFirstDistance is: "
                        + firstDistance
                        + " and mSecondDistance is: "
                        + secondDistance);
    }

    /**
     * Leaves the rect empty when there is no highlight view.
     */
    private void updateVisibleRect() {
        visibleRect = new Rect();
        if (highlightView != null) {
            highlightView.getGlobalVisibleRect(visibleRect);
        }
    }

    /**
     * Restricts only small fold screens; every other screen passes. Example: 1800 - 900 × 4 / 3 -
     * 300 - 100 + 20 = 220, which is at least 0, so the layout fits. An empty size array fails the
     * check.
     */
    private boolean isLayoutFits() {
        boolean isLayoutFits = true;
        if (SettingsUtils.isFoldSmallScreen(activity)) {
            int[] sizes = ScreenUtils.getOrientedScreenSize(
                    WirelessSettingsApp.getAppContext(),
                    true);
            if (sizes.length == 0) {
                return false;
            }
            int screenWidth = sizes[0];
            int screenHeight = sizes[1];
            int flodSmallScreenWidth =
                    activity.getResources().getDimensionPixelSize(DimenRes.foldSmallScreenWidth);
            int settingDetailTitleHeight =
                    activity.getResources().getDimensionPixelSize(DimenRes.settingDetailTitleHeight);
            int createHereVerticalMargin =
                    activity.getResources().getDimensionPixelSize(DimenRes.createHereVerticalMargin);
            return screenHeight - (screenWidth * 4 / 3) - flodSmallScreenWidth
                    - settingDetailTitleHeight + createHereVerticalMargin >= 0;
        }
        return isLayoutFits;
    }

    /**
     * Turns scroll callbacks into a per-callback step and a total travel, then hands both to
     * updateItemsScroll. Repeated positions are skipped unless resetting.
     */
    private void onScrollChanged(
            View view,
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY) {
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "scrollX is: " + scrollX + " and oldScrollX is: " + oldScrollX);
        if (lastScrollX != scrollX || resetting) {
            lastScrollX = scrollX;
            int scrollDelta = scrollX - oldScrollX;
            // Movement against the selection direction, such as a right-moving selection stepping
            // left, is ignored unless resetting or snapping.
            if (scrollDelta < 0 && !resetting && scrollingRight && !snapping) {
                return;
            }
            // Processes steps in the selection direction, zero steps, and every step while
            // resetting or snapping.
            if (scrollDelta <= 0 || resetting || scrollingRight || snapping) {
                if (scrollStartX == -1) {
                    scrollStartX = oldScrollX;
                }
                int adjustedScrollX = scrollDelta;
                // When the scroll passes the anchor, the anchor moves and the step is used as is.
                // Behind the anchor, only the distance beyond it counts. Example: anchor 110,
                // scroll from 105 to 112 gives a step of 2.
                if (scrollingRight) {
                    if (oldScrollX >= anchorScrollX) {
                        anchorScrollX = scrollX;
                    } else {
                        adjustedScrollX = scrollX - anchorScrollX;
                    }
                } else if (anchorScrollX == 0) {
                    anchorScrollX = oldScrollX;
                } else if (oldScrollX <= anchorScrollX) {
                    anchorScrollX = scrollX;
                } else {
                    adjustedScrollX = scrollX - anchorScrollX;
                }
                int startScrollX = scrollStartX;
                int totalScrollX = scrollX;
                // Total travel since the selection started, always non-negative.
                int totalScrollXInstance = Math.abs(totalScrollX - startScrollX);
                updateItemsScroll(adjustedScrollX, totalScrollXInstance);
            }
        }
    }

    // Moves the item's virtual center with the scroll and resizes its side paddings accordingly.
    private void setMenuItemPadding(
            boolean isSnapping,
            View leftHighlight,
            View rightHighlight,
            TextView itemTextView,
            float itemCenterX,
            int totalScrollX,
            int totalScrollXInstance,
            int itemIndex) {
        if (isSnapping || resetting) {
            return;
        }
        // The step is scaled into virtual center units. Example: step 10 × 156 / 140 = 11.14,
        // rounded to two decimals.
        float realScrollX = Math.round(
                ((float) Math.abs(totalScrollX) * firstDistance
                        / secondDistance)
                        * 100) / 100.0F;
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "setMenuItemPadding::old totalScrollXInstance is: " + totalScrollXInstance);
        // Travel beyond secondDistance wraps around, so the width easing restarts for each item
        // passed.
        if (totalScrollXInstance > secondDistance) {
            totalScrollXInstance %= secondDistance;
        }
        // The padding surplus eases from widthDelta toward 0 as travel grows. Example: travel 70,
        // 156 × 70 / 140 × 1.2 = 93.6, then (156 - 93.6) × 24 / 156 = 9.6.
        float realScrollXInstance = Math.round(
                (float) firstDistance * totalScrollXInstance
                        / secondDistance * 1.2F
                        * 100) / 100.0F;
        float newWidth = Math.round(
                (((firstDistance - realScrollXInstance) * widthDelta)
                        / firstDistance)
                        * 100) / 100.0F;
        float newCenter = itemCenterX;
        float newCenterInstance = Math.round(newCenter * 100) / 100.0F;
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "setMenuItemPadding::text is: "
                        + itemTextView.getText().toString()
                        + " and scrollXInstance is: "
                        + Math.abs(totalScrollX)
                        + " and viewCenterX is: "
                        + newCenterInstance
                        + " and realScrollX is: "
                        + realScrollX
                        + " and newWidth is: "
                        + newWidth
                        + " and realScrollXInstance is: "
                        + realScrollXInstance
                        + " and totalScrollXInstance is: "
                        + totalScrollXInstance);
        ViewGroup.LayoutParams layoutParams = null;
        // Moving right: items to the right of the selection have negative centers and move toward
        // 0 by the scroll step.
        if (scrollingRight) {
            // A center that lands exactly on the right-neighbour slot is pinned there with no
            // padding change.
            if ((int) newCenterInstance + Math.abs(totalScrollX) == -firstDistance) {
                itemCenterXs.set(itemIndex, (float) -firstDistance);
                return;
            }
            float scrollSum = Math.abs(totalScrollX) + newCenterInstance;
            // An item crossing into the neighbour slot starts at collapsed width and grows toward
            // expandedWidth as its overshoot approaches firstDistance.
            if (scrollSum > -firstDistance && newCenterInstance < -firstDistance) {
                float updatedRealScrollXInstance = Math.round(
                        ((float) firstDistance
                                * (scrollSum - -firstDistance))
                                / secondDistance * 100) / 100.0F;
                itemCenterXs.set(itemIndex, -firstDistance + updatedRealScrollXInstance);
                float updatedNewWidth = Math.round(
                        (((firstDistance - updatedRealScrollXInstance)
                                * widthDelta)
                                / firstDistance) * 100) / 100.0F;
                layoutParams = leftHighlight.getLayoutParams();
                layoutParams.width = (int) (expandedWidth - updatedNewWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::3--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + (-firstDistance + updatedRealScrollXInstance)
                                + " and width is: "
                                + updatedNewWidth);
                leftHighlight.setLayoutParams(layoutParams);
                rightHighlight.setLayoutParams(layoutParams);
                return;
            }
            // Items still beyond the neighbour slot only move their center.
            if (scrollSum < -firstDistance) {
                itemCenterXs.set(itemIndex, scrollSum);
                return;
            }
            // A positive projection means the item has passed the center and shrinks from expanded
            // to collapsed. A projection up to 0 means it is approaching the center.
            float sumX = newCenterInstance + realScrollX;
            if ((int) sumX > 0 && (int) sumX < maxScrollX) {
                itemCenterXs.set(itemIndex, sumX);
                layoutParams = leftHighlight.getLayoutParams();
                float updatedNewWidth = newWidth;
                newWidth = updatedNewWidth < 0.0F ? 0.0F : updatedNewWidth;
                layoutParams.width = (int) (collapsedWidth + newWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::1--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + sumX
                                + " and width is: "
                                + newWidth);
            } else if ((int) sumX > minScrollX && (int) sumX <= 0) {
                itemCenterXs.set(itemIndex, sumX);
                layoutParams = leftHighlight.getLayoutParams();
                float updatedNewWidth = newWidth;
                newWidth = updatedNewWidth < 0.0F ? 0.0F : updatedNewWidth;
                float shrinkWidth = 0.0F;
                // The full expanded width is kept only within 2 px of the center and before any
                // easing has happened.
                if ((int) Math.abs(sumX) > 2 || (int) newWidth != widthDelta) {
                    shrinkWidth = newWidth;
                }
                layoutParams.width = (int) (expandedWidth - shrinkWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::2--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + sumX
                                + " and width is: "
                                + shrinkWidth);
            } else {
                // Outside both ranges the item is collapsed. Returning when it is already
                // collapsed avoids a redundant layout.
                itemCenterXs.set(itemIndex, scrollSum);
                layoutParams = leftHighlight.getLayoutParams();
                if (layoutParams.width != collapsedWidth) {
                    layoutParams.width = collapsedWidth;
                } else {
                    return;
                }
            }
        } else {
            // Moving left mirrors the branch above: items to the left have positive centers and
            // move toward 0.
            if ((int) newCenterInstance - Math.abs(totalScrollX) == firstDistance) {
                itemCenterXs.set(itemIndex, (float) firstDistance);
                return;
            }
            float scrollDiff = newCenterInstance - Math.abs(totalScrollX);
            if (scrollDiff < firstDistance && newCenterInstance > firstDistance) {
                float updatedRealScrollXInstance = Math.round(
                        ((float) firstDistance
                                * (firstDistance - scrollDiff))
                                / secondDistance * 100) / 100.0F;
                itemCenterXs.set(itemIndex, firstDistance - updatedRealScrollXInstance);
                float updatedNewWidth = Math.round(
                        (((firstDistance - updatedRealScrollXInstance)
                                * widthDelta)
                                / firstDistance) * 100) / 100.0F;
                layoutParams = leftHighlight.getLayoutParams();
                layoutParams.width = (int) (expandedWidth - updatedNewWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::6--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + (firstDistance - updatedRealScrollXInstance)
                                + " and width is: "
                                + updatedNewWidth);
                leftHighlight.setLayoutParams(layoutParams);
                rightHighlight.setLayoutParams(layoutParams);
                return;
            }
            if (scrollDiff > firstDistance) {
                itemCenterXs.set(itemIndex, scrollDiff);
                return;
            }
            float diffX = newCenterInstance - realScrollX;
            if ((int) diffX < 0
                    && (int) diffX > minScrollX) {
                itemCenterXs.set(itemIndex, diffX);
                layoutParams = leftHighlight.getLayoutParams();
                float updatedNewWidth = newWidth;
                newWidth = updatedNewWidth < 0.0F ? 0.0F : updatedNewWidth;
                layoutParams.width = (int) (collapsedWidth + newWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::4--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + diffX
                                + " and width is: "
                                + newWidth);
            } else if ((int) diffX < maxScrollX && (int) diffX >= 0) {
                itemCenterXs.set(itemIndex, diffX);
                layoutParams = leftHighlight.getLayoutParams();
                float updatedNewWidth = newWidth;
                newWidth = updatedNewWidth < 0.0F ? 0.0F : updatedNewWidth;
                float shrinkWidth = 0.0F;
                if ((int) Math.abs(diffX) > 2 || (int) newWidth != widthDelta) {
                    shrinkWidth = newWidth;
                }
                layoutParams.width = (int) (expandedWidth - shrinkWidth);
                WirelessLogUtils.logDebugIfEnabled(
                        "CameraMenuUI",
                        "setMenuItemPadding::5--text is: "
                                + itemTextView.getText().toString()
                                + " and newCenterX is: "
                                + diffX
                                + " and width is: "
                                + shrinkWidth);
            } else {
                itemCenterXs.set(itemIndex, scrollDiff);
                layoutParams = leftHighlight.getLayoutParams();
                if (layoutParams.width != collapsedWidth) {
                    layoutParams.width = collapsedWidth;
                } else {
                    return;
                }
            }
        }
        // Both side views get the shared params, so both paddings change together.
        leftHighlight.setLayoutParams(layoutParams);
        rightHighlight.setLayoutParams(layoutParams);
    }

    /**
     * Applies each animated float, rounded, as the highlight width and relayouts it on every
     * frame.
     */
    private void onWidthAnimated(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = highlightView.getLayoutParams();
        Object value = animation.getAnimatedValue();
        if (value != null) {
            int width = Math.round((Float) value);
            lp.width = width;
        }
        highlightView.requestLayout();
    }

    /**
     * Sizes the spacers, then posts the first priority selection so it runs after the current
     * layout. Setting initialized afterward keeps that selection silent and lets a pending
     * selectItem index take effect.
     */
    private void requestSelectLayout(int currentSelectedIndex) {
        WirelessLogUtils.logDebugIfEnabled(
                "CameraMenuUI",
                "requestLayout, selectIndex: " + currentSelectedIndex);
        if (itemLayouts.size() == 0) {
            return;
        }
        updateHeaderTailWidth(currentSelectedIndex);
        if (currentSelectedIndex == 0 && pendingIndex == -1) {
            resetting = true;
        }
        scrollView.post(() -> {
            setSelectedMenuItem(currentSelectedIndex, true);
            initialized = true;
            if (pendingVisible) {
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Animates the highlight from its current width to the label width plus both paddings over 100
     * ms.
     */
    private void animateHighlightWidth(int textWidth) {
        if (highlightView == null) {
            return;
        }
        int currentWidth = highlightView.getWidth();
        int paddedWidth = textWidth + padding * 2;
        // Returns early only when padding is zero.
        if (textWidth == paddedWidth) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(currentWidth, paddedWidth);
        animator.addUpdateListener(this::onWidthAnimated);
        animator.setDuration(100L);
        animator.start();
    }

    /**
     * Expected values are 0, 90, 180 or 270; findTouchedItem gives any other value an empty hit
     * box.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Builds the one-item or two-item menu with values 0 and 1. defaultItemValue picks the
     * initially selected item by value.
     */
    public void setupMenuItems(
            int defaultItemValue,
            boolean singleItemOnly) {
        CameraMenuView.MenuItem2[] menuItems = singleItemOnly
                ? new CameraMenuView.MenuItem2[] {
                new CameraMenuView.MenuItem2(StringRes.menuItemLabelPrimary, 0)
                }
                : new CameraMenuView.MenuItem2[] {
                new CameraMenuView.MenuItem2(StringRes.menuItemLabelPrimary, 0),
                new CameraMenuView.MenuItem2(StringRes.menuItemLabelSecondary, 1)
                };
        addMenuItems(menuItems, defaultItemValue);
    }

    /**
     * Receives the selected item's value, and only for non-priority selections.
     */
    public interface OnMenuItemSelectListener {
        void onMenuItemSelected(int itemValue);
    }

    /**
     * Pairs a string resource for the label with the value stored as the label's tag and reported
     * to the listener.
     */
    public static class MenuItem2 {
        final int textResId;

        final int value;

        MenuItem2(int textResId, int value) {
            this.textResId = textResId;
            this.value = value;
        }
    }
}
