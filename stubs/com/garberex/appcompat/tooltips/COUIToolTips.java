// Stand-in for the UI library's tool tip, on PopupWindow: a text bubble shown by an anchor view.
package com.garberex.appcompat.tooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.wirelesssettings.R;

public class COUIToolTips extends PopupWindow {
    private final TextView mContentView;
    private boolean mDismissOnTouchOutside;

    /** The tip belongs to the window's activity. type names the tip style; this stand-in draws one style. */
    public COUIToolTips(Window window, int type) {
        this(window.getContext(), type);
    }

    public COUIToolTips(Context context, int type) {
        super(context);
        mContentView = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.coui_tool_tips_padding);
        mContentView.setPadding(padding, padding, padding, padding);
        mContentView.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.coui_tool_tips_max_width));
        mContentView.setTextColor(COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimaryInverse));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(context.getResources().getDimension(R.dimen.coui_card_corner_radius));
        bubble.setColor(COUIContextUtil.getAttrColor(context, android.R.attr.colorForeground));
        mContentView.setBackground(bubble);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mContentView.setOnClickListener(v -> dismiss());
    }

    public void setContent(CharSequence content) {
        mContentView.setText(content);
    }

    public boolean isDismissOnTouchOutside() {
        return mDismissOnTouchOutside;
    }

    /** A touch outside the tip closes it. */
    public void setDismissOnTouchOutside(boolean dismiss) {
        mDismissOnTouchOutside = dismiss;
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
    }

    /** Shows the tip below the anchor. */
    public void show(View anchor) {
        showWithDirection(anchor, Gravity.BOTTOM);
    }

    /**
     * Shows the tip by the anchor: above it when the direction is Gravity.TOP, else below it,
     * centred on it horizontally.
     */
    public void showWithDirection(View anchor, int direction) {
        if (anchor == null || isShowing() || !anchor.isAttachedToWindow()) {
            return;
        }
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = (anchor.getWidth() - mContentView.getMeasuredWidth()) / 2;
        int yOff = (direction & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? -(anchor.getHeight() + mContentView.getMeasuredHeight()) : 0;
        showAsDropDown(anchor, xOff, yOff);
    }
}
