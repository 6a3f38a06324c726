// Stand-in for the UI library's bottom sheet dialog, on AppCompatDialog: its content sits on a panel at the bottom of the screen.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.wirelesssettings.R;

public class COUIBottomSheetDialog extends AppCompatDialog {
    private final GradientDrawable mPanelBackground = new GradientDrawable();
    private boolean mShowInMaxHeight;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public COUIBottomSheetDialog(Context context) {
        this(context, 0);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        float r = context.getResources().getDimension(R.dimen.coui_card_corner_radius);
        mPanelBackground.setCornerRadii(new float[] {r, r, r, r, 0f, 0f, 0f, 0f});
        mPanelBackground.setColor(COUIContextUtil.getAttrColor(getContext(), android.R.attr.colorBackground));
    }

    @Override
    public void setContentView(View view) {
        FrameLayout panel = new FrameLayout(getContext());
        panel.setBackground(mPanelBackground);
        panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(panel);
        applyWindowLayout();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    /** The dismiss listener last set, which the sheet's fragment runs when it dismisses the sheet. */
    DialogInterface.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    /** The panel's fill color. */
    public void setPanelBackgroundTintColor(int color) {
        mPanelBackground.setColor(color);
    }

    /** With max height the panel takes the whole screen height; otherwise it wraps its content. */
    void setShowInMaxHeight(boolean showInMaxHeight) {
        mShowInMaxHeight = showInMaxHeight;
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                mShowInMaxHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
