// Stand-in for the UI library's toolbar, on androidx Toolbar, with an optional centred title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean mTitleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title across the whole bar, as far as the navigation button and menu allow. */
    public void setIsTitleCenterStyle(boolean centered) {
        if (mTitleCenterStyle != centered) {
            mTitleCenterStyle = centered;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TextView title = mTitleCenterStyle ? findTitleView() : null;
        if (title == null) {
            return;
        }
        int start = 0;
        int end = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == title || child.getVisibility() == GONE) {
                continue;
            }
            if (child.getRight() <= title.getLeft()) {
                start = Math.max(start, child.getRight());
            } else if (child.getLeft() >= title.getRight()) {
                end = Math.min(end, child.getLeft());
            }
        }
        int width = title.getWidth();
        int left = (getWidth() - width) / 2;
        left = Math.max(start, Math.min(left, end - width));
        title.offsetLeftAndRight(left - title.getLeft());
    }

    private TextView findTitleView() {
        CharSequence text = getTitle();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), text)) {
                return (TextView) child;
            }
        }
        return null;
    }
}
