// Stand-in for the UI library's list view, on ListView: a drag that starts on a row's check box selects the rows it crosses.
package com.garberex.appcompat.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

public class COUIListView extends ListView {
    public interface ScrollMultiChoiceListener {
        /** A row the multi-choice drag reached; position counts header rows. */
        void onItemTouch(int position, View view);
    }

    private ScrollMultiChoiceListener mScrollMultiChoiceListener;
    private boolean mTracking;
    private boolean mDragging;
    private int mStartPosition = INVALID_POSITION;
    private int mLastPosition = INVALID_POSITION;

    public COUIListView(Context context) {
        super(context);
    }

    public COUIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollMultiChoiceListener(ScrollMultiChoiceListener listener) {
        mScrollMultiChoiceListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
        } else if (action == MotionEvent.ACTION_MOVE && mTracking) {
            trackMove(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTracking = false;
        }
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && !mTracking) {
            startTracking(ev);
        }
        if (action == MotionEvent.ACTION_MOVE && mTracking && !mDragging && trackMove(ev)) {
            // The list's own press or scroll ends where the drag begins.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && mDragging) {
            trackMove(ev);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean consumed = mDragging;
            mTracking = false;
            mDragging = false;
            if (consumed) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Reports a row newly reached by the finger; returns true when this move starts the drag. */
    private boolean trackMove(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION || position == mLastPosition) {
            return false;
        }
        boolean started = !mDragging;
        if (started) {
            mDragging = true;
            report(mStartPosition);
        }
        report(position);
        mLastPosition = position;
        return started;
    }

    private void startTracking(MotionEvent ev) {
        mDragging = false;
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTracking = mScrollMultiChoiceListener != null && row != null
                && hitsCheckBox(row, (int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop());
        mStartPosition = position;
        mLastPosition = position;
    }

    private void report(int position) {
        ScrollMultiChoiceListener listener = mScrollMultiChoiceListener;
        if (listener != null) {
            listener.onItemTouch(position, getChildAt(position - getFirstVisiblePosition()));
        }
    }

    /** Whether (x, y), in the view's own coordinates, falls on a visible check box inside it. */
    private static boolean hitsCheckBox(View view, int x, int y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view instanceof CompoundButton) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect hit = new Rect();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.getHitRect(hit);
                if (hit.contains(x, y) && hitsCheckBox(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
