// Stand-in for the UI library's precise-click helper: a view's clicks reported with the point touched.
package com.garberex.appcompat.poplist;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class PreciseClickHelper {
    public interface OnPreciseClickListener {
        /** x and y are where the click's touch went down, in the view's coordinates. */
        void onClick(View v, int x, int y);
    }

    private final View mView;
    private final OnPreciseClickListener mListener;
    private int mDownX;
    private int mDownY;

    public PreciseClickHelper(View view, OnPreciseClickListener listener) {
        mView = view;
        mListener = listener;
        mDownX = view.getWidth() / 2;
        mDownY = view.getHeight() / 2;
    }

    /** Takes over the view's clicks; a click without a touch (keyboard) reports the centre. */
    @SuppressLint("ClickableViewAccessibility")
    public void start() {
        mView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
            }
            return false;
        });
        mView.setOnClickListener(v -> {
            mListener.onClick(v, mDownX, mDownY);
            mDownX = v.getWidth() / 2;
            mDownY = v.getHeight() / 2;
        });
    }
}
