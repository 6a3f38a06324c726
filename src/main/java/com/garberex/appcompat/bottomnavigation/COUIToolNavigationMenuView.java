/*
 * A tool-style navigation menu view that splits its width, minus a padding on each side, evenly
 * among its children at a fixed item height. It then sizes itself to exactly the sum of the
 * children's measured widths. The padding comes from one of two dimension resources, chosen by the
 * item layout type. It is reread and a new layout requested whenever the configuration or the
 * layout type changes.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import res.Dimens;

public class COUIToolNavigationMenuView extends COUINavigationMenuView {
    /**
     * Padding in pixels for each side of the bar; onMeasure subtracts it twice from the width spec
     * size.
     */
    private int mDefaultPadding;
    /**
     * Exact height for every child and for this view; stays 0 until setItemHeight is called.
     */
    private int mItemHeight;
    /**
     * Scratch widths with seven slots, so onMeasure relies on there being at most seven children.
     */
    private int[] mTempChildWidths;

    public COUIToolNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        updateDefaultPadding();
        this.mTempChildWidths = new int[7];
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        updateDefaultPadding();
        this.mTempChildWidths = new int[7];
    }

    private void updateDefaultPadding() {
        this.mDefaultPadding = getResources().getDimensionPixelSize(Dimens.toolNavigationPadding);
        // Layout type 0 keeps the first padding; any other type switches to the layout padding
        // resource.
        if (getItemLayoutType() != 0) {
            this.mDefaultPadding = getResources().getDimensionPixelSize(Dimens.toolNavigationLayoutPadding);
        }
    }

    private boolean isRtlMode() {
        // 1 is View.LAYOUT_DIRECTION_RTL.
        return getLayoutDirection() == 1;
    }

    private void setPaddingAndMeasure(View view, int index, int startPadding, int endPadding, int heightMeasureSpec) {
        // Swap start and end padding in right-to-left layouts
        view.setPadding(isRtlMode() ? endPadding : startPadding, 0, isRtlMode() ? startPadding : endPadding, 0);
        // 1073741824 is MeasureSpec.EXACTLY; the width is the child's share plus both paddings.
        view.measure(View.MeasureSpec.makeMeasureSpec(this.mTempChildWidths[index] + startPadding + endPadding, 1073741824), heightMeasureSpec);
    }

    @Override 
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Dimension resources can differ between configurations, so the padding is reread and a
        // new layout requested.
        updateDefaultPadding();
        requestLayout();
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = size - (this.mDefaultPadding * 2);
        int childCount = getChildCount();
        int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(this.mItemHeight, 1073741824);
        // Split the width evenly and hand the remainder out one pixel at a time
        int childWidth = availableWidth / (childCount == 0 ? 1 : childCount);
        // For example, 1000 px across 3 children gives 333 each with 1 left over, so the widths
        // become 334, 333 and 333. The zero guard above avoids dividing by zero when there are no
        // children.
        int remainder = availableWidth - (childCount * childWidth);
        for (int index = 0; index < childCount; index++) {
            int[] childWidths = this.mTempChildWidths;
            childWidths[index] = childWidth;
            if (remainder > 0) {
                childWidths[index] = childWidths[index] + 1;
                remainder--;
            }
        }
        int totalWidth = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            // Each child is capped at half the available width, so with one or two children none
            // takes more than half. The measured width is then written back into its layout
            // params.
            childAt.measure(View.MeasureSpec.makeMeasureSpec(Math.min(availableWidth / 2, this.mTempChildWidths[index]), 1073741824), itemHeightSpec);
            childAt.getLayoutParams().width = childAt.getMeasuredWidth();
            totalWidth += childAt.getMeasuredWidth();
        }
        // Both specs are EXACTLY, so the result is simply totalWidth by mItemHeight.
        setMeasuredDimension(View.resolveSizeAndState(totalWidth, View.MeasureSpec.makeMeasureSpec(totalWidth, 1073741824), 0), View.resolveSizeAndState(this.mItemHeight, itemHeightSpec, 0));
    }

    @Override
    public void setItemHeight(int itemHeight) {
        // Only stores the value; no layout is requested, so it applies on the next measure pass.
        this.mItemHeight = itemHeight;
    }

    @Override
    public void setItemLayoutType(int layoutType) {
        super.setItemLayoutType(layoutType);
        updateDefaultPadding();
        requestLayout();
    }
}
