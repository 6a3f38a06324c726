// Stand-in for the UI library's percent-width frame: on wide windows its content keeps to a centred column.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPercentWidthFrameLayout extends FrameLayout {
    private final int mBasePaddingStart;
    private final int mBasePaddingEnd;
    private boolean mIsParentChildHierarchy;

    public COUIPercentWidthFrameLayout(Context context) {
        this(context, null);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBasePaddingStart = getPaddingStart();
        mBasePaddingEnd = getPaddingEnd();
    }

    /** In a parent-child (split) layout the pane is already narrow, so the content takes it all. */
    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        if (mIsParentChildHierarchy != isParentChildHierarchy) {
            mIsParentChildHierarchy = isParentChildHierarchy;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int margin = PercentWidth.sideMargin(this, MeasureSpec.getSize(widthMeasureSpec), mIsParentChildHierarchy);
        if (getPaddingStart() != mBasePaddingStart + margin || getPaddingEnd() != mBasePaddingEnd + margin) {
            setPaddingRelative(mBasePaddingStart + margin, getPaddingTop(), mBasePaddingEnd + margin, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
