// Stand-in for the UI library's percent-width list: on wide windows its items keep to a centred column.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class COUIPercentWidthRecyclerView extends RecyclerView {
    private final int mBasePaddingStart;
    private final int mBasePaddingEnd;
    private boolean mIsParentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        this(context, null);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBasePaddingStart = getPaddingStart();
        mBasePaddingEnd = getPaddingEnd();
    }

    /** In a parent-child (split) layout the pane is already narrow, so the items take it all. */
    public void setIsParentChildHierarchy(boolean isParentChildHierarchy) {
        if (mIsParentChildHierarchy != isParentChildHierarchy) {
            mIsParentChildHierarchy = isParentChildHierarchy;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int margin = PercentWidth.sideMargin(this, MeasureSpec.getSize(widthSpec), mIsParentChildHierarchy);
        if (getPaddingStart() != mBasePaddingStart + margin || getPaddingEnd() != mBasePaddingEnd + margin) {
            setPaddingRelative(mBasePaddingStart + margin, getPaddingTop(), mBasePaddingEnd + margin, getPaddingBottom());
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
