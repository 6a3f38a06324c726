/*
 * Scrolls a RecyclerView back to its first item. startScroll first checks that a scroll can
 * happen: nothing is already running, the list has items, there is a first visible position, and
 * the list is not already at the top. It then estimates the distance with computeScrollDistance
 * and posts itself for the next animation frame. run jumps to item 0 and notifies completion. The
 * running flag stays set until resetAfterDelay runs 600 ms after the jump.
 */
package com.oplus.wirelesssettings;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class ListScroller extends ViewScrollTask<RecyclerView> {
    public ListScroller(RecyclerView view, int limit, int limitWithEmail) {
        super(view, limit, limitWithEmail);
    }

    /**
     * Posted 600 ms after the jump; reset clears running and distance and calls onCancelled on the
     * listener.
     */
    private void resetAfterDelay() {
        reset();
    }

    /**
     * Estimates the pixel distance to the top by adding item heights plus bottom decorations from
     * item 0 onward. Items that are not laid out return null from findViewByPosition and count as
     * 0.
     */
    protected int computeScrollDistance() {
        View firstVisiView = view.getChildAt(0);
        int firstVisiIndex = getFirstVisiblePosition();
        int indexToScroll = 0;
        int distance = 0;
        boolean done = false;
        while ((!done)
                && (0 != firstVisiIndex)) {
            View childView = null;
            int divideHeight = 0;
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if ((layoutManager instanceof LinearLayoutManager) &&
                    (childView = layoutManager.findViewByPosition(indexToScroll)) != null) {
                divideHeight = layoutManager.getBottomDecorationHeight(childView);
            }
            int viewHeight = measuredHeightOf(childView);
            distance += (viewHeight + divideHeight);
            WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask",
                    "itemHeight " + indexToScroll + " = " + viewHeight);
            indexToScroll++;
            // With limit 0, summing stops when the total reaches the list height or the index
            // reaches the first visible item. Otherwise it stops after limit items or at the first
            // visible item. For example, with limit 3 and first visible 5, items 0 to 2 are summed
            // and indexToScroll ends at 3.
            if ((0 == limit) ?
                    ((distance >= view.getHeight()) || (indexToScroll >= firstVisiIndex)) :
                    ((indexToScroll >= limit) ||
                            (indexToScroll >= firstVisiIndex))) {
                done = true;
            }
        }
        // If summing reached the first visible item, the distance is corrected by that item's
        // current top and the list's top padding. For example, with first visible 2 and limit 3,
        // the loop stops at index 2 and this branch runs.
        if (firstVisiIndex <= indexToScroll) {
            distance -= firstVisiView.getTop();
            distance += view.getPaddingTop();
            WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask",
                    "distance=" + distance);
        } else {
            // Otherwise, as with first visible 5 and limit 3, the list jumps straight to
            // indexToScroll with offset -10 and the partial sum is returned.
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                linearLayoutManager.scrollToPositionWithOffset(indexToScroll, -10);
            }
        }
        return distance;
    }

    private int measuredHeightOf(View child) {
        return (null == child) ? 0 : child.getMeasuredHeight();
    }

    @Override
    public void run() {
        scrollToTopNow();
        notifyCompleted();
    }

    protected int getFirstVisiblePosition() {
        // NO_POSITION unless the layout manager is a LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        return (layoutManager instanceof LinearLayoutManager) ?
                ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Jumps to item 0 with its top 10 px above the list's start edge. running stays true until
     * resetAfterDelay runs 600 ms later, so startScroll calls in between are ignored.
     */
    public void scrollToTopNow() {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -10);
            view.postDelayed(this::resetAfterDelay, 600);
        }
    }

    public void startScroll() {
        // A second call while a scroll is in progress is ignored.
        if (running) {
            WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask", "still running now");
            return;
        } else {
            running = true;
        }

        // Every early exit calls reset, so running is cleared and the listener gets onCancelled.
        if ((null != view) && (null != view.getAdapter()) && (view.getAdapter().getItemCount() > 0)) {
            View firstVisiView = view.getChildAt(0);
            if (null == firstVisiView) {
                WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask",
                        "firstVisiView is null");
                reset();
                return;
            }

            final int firstVisiViewId = getFirstVisiblePosition();
            if (RecyclerView.NO_POSITION == firstVisiViewId) {
                reset();
                return;
            }
            WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask",
                    "firstVisiblePosition=" + firstVisiViewId +
                            " firstVisiViewTop=" + firstVisiView.getTop() +
                            " listPaddingTop=" + view.getPaddingTop() +
                            " listViewHeight=" + view.getHeight());
            boolean atTop = false;
            // At the top means item 0 is the first visible item and its top equals the list's top
            // padding.
            if (firstVisiViewId == 0) {
                if (firstVisiView.getTop() == view.getPaddingTop()) {
                    atTop = true;
                }
            }
            if (atTop) {
                WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask", "already at top");
                reset();
                return;
            } else {
                distance = computeScrollDistance();
            }
            // run() executes on the next animation frame.
            view.postOnAnimation(this);
        } else {
            WirelessLogUtils.logDebugIfEnabled("WS_RecycleViewSmoothScrollToTopTask",
                    "mListView is null");
            reset();
        }
    }
}
