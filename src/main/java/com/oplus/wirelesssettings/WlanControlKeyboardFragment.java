/*
 * Keeps the focused field of a preference list visible when the soft keyboard opens. onCreateView
 * hooks the list's parent with a global layout listener. When the visible window bottom sits more
 * than 6% of the parent's height above the parent's bottom, the keyboard counts as shown. After
 * 100 ms, a handler message then scrolls the parent by however far the focused view extends below
 * the visible frame. When the keyboard goes, or neither mIsBackKeyEnabled nor mIsArrow is set, the
 * parent is scrolled back to 0. Scroll and touch listeners on the list set flags that pause this
 * while the user drags or moves, and a drag also hides the keyboard and clears focus.
 */
package com.oplus.wirelesssettings;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.settings.SettingsPreferenceFragment;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class WlanControlKeyboardFragment extends SettingsPreferenceFragment {
    private static final String TAG = "WS_WLAN_ControlKeyboardFragment";
    private static final int EVENT_SCROLL_TO = 1000;
    private static final int DELAY_SCROLL_TO_MS = 100;
    /**
     * When both this and mIsArrow are false, the layout listener only keeps the parent at scroll
     * 0.
     */
    protected boolean mIsBackKeyEnabled = true;
    protected boolean mIsArrow = false;
    private View mListViewParent;
    private static final double THRESHOLD = 0.06;

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. msg.obj carries the pixel amount, and senders remove earlier pending messages
     * first.
     */
    private Handler mScrollViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_SCROLL_TO && mListViewParent != null) {
                Integer scrollHeight = (Integer) msg.obj;
                mListViewParent.scrollBy(0, scrollHeight);
            }
        }
    };
    /**
     * True from the start of a drag until the list reports idle again.
     */
    private boolean mScrollingFlag = false;
    /**
     * True only while the latest touch event on the list is ACTION_MOVE.
     */
    private boolean mMovingFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Needs the list created by the superclass's onCreateView to already have a parent.
        if (mListView != null && mListView.getParent() != null) {
            getScrollingFlag();
            mListViewParent = (View) mListView.getParent();
            controlKeyboardLayout(mListViewParent);
        }
        return view;
    }

    private void controlKeyboardLayout(View scrollToView) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "controlKeyboardLayout init scrollToView = " + scrollToView);
        scrollToView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Makes no adjustment while the list is dragged or a finger is moving, so it does
                // not work against the user's own scrolling.
                if (mScrollingFlag || mMovingFlag) {
                    return;
                }
                if (mIsBackKeyEnabled || mIsArrow) {
                    final Rect rect = new Rect();
                    scrollToView.getWindowVisibleDisplayFrame(rect);
                    // The keyboard is treated as shown when it covers more than THRESHOLD of the view.
                    if (scrollToView.getHeight() - rect.bottom > scrollToView.getHeight() * THRESHOLD) {
                        final int[] location = new int[2];
                        final View focus = scrollToView.findFocus();
                        // Without a focused view there is nothing to bring into sight, and the
                        // current scroll is left as is.
                        if (focus == null) {
                            return;
                        }
                        focus.getLocationInWindow(location);
                        // For example, with the visible bottom at 1200 and a 100 px field whose
                        // top is at 1150, the field extends 50 px below, so the parent is scrolled
                        // by 50.
                        if (location[1] + focus.getMeasuredHeight() > rect.bottom) {
                            int scrollHeight = ((location[1] + focus.getMeasuredHeight())
                                    - rect.bottom);
                            WirelessLogUtils.logDebugIfEnabled(TAG, "scrollHeight = " + scrollHeight);
                            if (mScrollViewHandler != null) {
                                // Dropping the earlier pending scroll means several layout passes
                                // within 100 ms lead to one scroll.
                                mScrollViewHandler.removeMessages(EVENT_SCROLL_TO);
                                final Message message = mScrollViewHandler.obtainMessage(EVENT_SCROLL_TO, scrollHeight);
                                mScrollViewHandler.sendMessageDelayed(message, DELAY_SCROLL_TO_MS);
                            }
                        }
                    } else {
                        // With the keyboard hidden, any pending scroll is cancelled and the parent
                        // returns to its original position.
                        if (mScrollViewHandler != null) {
                            mScrollViewHandler.removeMessages(EVENT_SCROLL_TO);
                        }
                        scrollToView.scrollTo(0, 0);
                    }
                } else {
                    scrollToView.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Installs the list's scroll and touch listeners that drive mScrollingFlag and mMovingFlag.
     */
    private void getScrollingFlag() {
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onScrollStateChanged scrollState=" + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mScrollingFlag = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mScrollingFlag = true;
                        // When a drag starts, the keyboard is hidden using the decor view's window
                        // token; getActivity() must be non-null here.
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                            final View focusView = mListView.findFocus();
                            // If a child held focus, it is cleared and the parent is scrolled back
                            // to 0 with no pending scroll left.
                            if (focusView != null) {
                                focusView.clearFocus();
                                if (mScrollViewHandler != null && mListViewParent != null) {
                                    mScrollViewHandler.removeMessages(EVENT_SCROLL_TO);
                                    mListViewParent.scrollTo(0, 0);
                                }
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    default:
                        break;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "MotionEvent event.getAction()=" + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mMovingFlag = true;
                } else {
                    mMovingFlag = false;
                }
                // Returning false leaves every touch to the list's normal handling.
                return false;
            }
        });
    }
}
