// Stand-in for the UI library's bottom-navigation item row, on LinearLayout.
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUINavigationMenuView extends LinearLayout {
    private int mItemHeight;
    /** 0: icon above text; other values: icon beside text. */
    private int mItemLayoutType;

    public COUINavigationMenuView(Context context) {
        this(context, null);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Height of each item; 0 leaves the items their own height. */
    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        requestLayout();
    }

    public int getItemLayoutType() {
        return mItemLayoutType;
    }

    public void setItemLayoutType(int layoutType) {
        mItemLayoutType = layoutType;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof LinearLayout) {
                ((LinearLayout) getChildAt(i)).setOrientation(layoutType == 0 ? VERTICAL : HORIZONTAL);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
