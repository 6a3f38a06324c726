/*
 * A tab-style navigation menu view. In portrait orientation it adds the centre-horizontal rule to
 * the item-content view of each visible child, then measures like its parent class. In landscape
 * it measures exactly as the parent does.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garberex.appcompat.orientationutil.COUIOrientationUtil;

import res.Ids;

public class COUITabNavigationMenuView extends COUINavigationMenuView {
    public COUITabNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (COUIOrientationUtil.isPortrait(getContext())) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = getChildAt(index);
                // 8 is View.GONE, so gone children are skipped.
                if (childAt.getVisibility() != 8) {
                    // Center the item content horizontally in portrait
                    ((RelativeLayout.LayoutParams) childAt.findViewById(Ids.itemContent).getLayoutParams()).addRule(14, -1);
                }
            }
        }
        // The rules are added before this call so the children are measured with them already in
        // place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
