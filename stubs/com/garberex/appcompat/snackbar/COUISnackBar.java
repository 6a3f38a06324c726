// Stand-in for the UI library's snack bar, a FrameLayout added to the nearest suitable parent: a message, an action, a timed dismissal.
package com.garberex.appcompat.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.oplus.wirelesssettings.R;

public class COUISnackBar extends FrameLayout {
    public interface OnStatusChangeListener {
        void onShown(COUISnackBar snackBar);

        void onDismissed(COUISnackBar snackBar);
    }

    private final TextView mMessageView;
    private final TextView mActionView;
    private final Runnable mDismissRunnable = this::dismiss;
    private int mDuration;
    private OnStatusChangeListener mStatusListener;

    private COUISnackBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.coui_snack_bar, this, true);
        mMessageView = findViewById(R.id.coui_snack_bar_message);
        mActionView = findViewById(R.id.coui_snack_bar_action);
    }

    /**
     * Makes a hidden snack bar in the parent found from the view (a CoordinatorLayout, or else the
     * window's content frame); duration is in milliseconds, 0 or less keeps it until dismissed.
     */
    public static COUISnackBar make(View view, String message, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        COUISnackBar snackBar = new COUISnackBar(parent.getContext());
        snackBar.mMessageView.setText(message);
        snackBar.mDuration = duration;
        snackBar.setVisibility(GONE);
        parent.addView(snackBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (ViewGroup) current;
            }
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    /** The action button's text and click; the snack bar goes away after the click. */
    public void setOnAction(String text, OnClickListener listener) {
        mActionView.setText(text);
        mActionView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mActionView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void show() {
        if (getParent() == null || getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        if (mStatusListener != null) {
            mStatusListener.onShown(this);
        }
        if (mDuration > 0) {
            postDelayed(mDismissRunnable, mDuration);
        }
    }

    /** Removes the snack bar from its parent; a second call does nothing. */
    public void dismiss() {
        removeCallbacks(mDismissRunnable);
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mStatusListener != null) {
            mStatusListener.onDismissed(this);
        }
    }
}
