// Stand-in for the UI library's edit text, on AppCompatEditText: box background modes and an error state with listeners.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class COUIEditText extends AppCompatEditText {
    public interface OnErrorStateChangedListener {
        void onErrorStateChanged(boolean isErrorState);

        /** The change of error state has been drawn. */
        void onErrorStateChangeAnimationEnd(boolean isErrorState);
    }

    /** Box mode: the edit text's own underlined background. */
    public static final int MODE_BACKGROUND_LINE = 1;

    private final List<OnErrorStateChangedListener> mErrorListeners = new ArrayList<>();
    private final Drawable mLineBackground;
    private int mBoxBackgroundMode = MODE_BACKGROUND_LINE;
    private boolean mErrorState;

    public COUIEditText(Context context) {
        this(context, null);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLineBackground = getBackground();
    }

    /** MODE_BACKGROUND_LINE keeps the underline; any other mode draws no box of its own. */
    public void setBoxBackgroundMode(int mode) {
        if (mBoxBackgroundMode == mode) {
            return;
        }
        mBoxBackgroundMode = mode;
        setBackground(mode == MODE_BACKGROUND_LINE ? mLineBackground : null);
    }

    /** The whole text, never shortened for display. */
    public String getCouiEditTexttNoEllipsisText() {
        CharSequence text = getText();
        return text != null ? text.toString() : "";
    }

    public void setCouiEditTexttNoEllipsisText(String text) {
        setText(text);
    }

    public void addOnErrorStateChangedListener(OnErrorStateChangedListener listener) {
        if (listener != null && !mErrorListeners.contains(listener)) {
            mErrorListeners.add(listener);
        }
    }

    /** Sets the error state and tells the listeners when it changes. */
    void setErrorState(boolean errorState) {
        if (mErrorState == errorState) {
            return;
        }
        mErrorState = errorState;
        refreshDrawableState();
        for (OnErrorStateChangedListener listener : new ArrayList<>(mErrorListeners)) {
            listener.onErrorStateChanged(errorState);
        }
        for (OnErrorStateChangedListener listener : new ArrayList<>(mErrorListeners)) {
            listener.onErrorStateChangeAnimationEnd(errorState);
        }
    }
}
