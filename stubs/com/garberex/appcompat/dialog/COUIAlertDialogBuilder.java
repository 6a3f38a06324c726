// Stand-in for the UI library's alert dialog builder, on androidx AlertDialog.Builder.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.oplus.wirelesssettings.R;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private boolean mForcePhysicalDimensions;
    private AlertDialog mDialog;
    private int mWindowAnimStyle;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sizes the dialog by the display's physical size rather than by the app window's, for
     * windows that are scaled or letterboxed (the setup wizard).
     */
    public COUIAlertDialogBuilder setForcePhysicalDimensions(boolean force) {
        mForcePhysicalDimensions = force;
        return this;
    }

    /** The window animation style the created dialog opens and closes with; 0 keeps the theme's. */
    public COUIAlertDialogBuilder setWindowAnimStyle(int style) {
        mWindowAnimStyle = style;
        return this;
    }

    @Override
    public AlertDialog create() {
        mDialog = super.create();
        if (mWindowAnimStyle != 0 && mDialog.getWindow() != null) {
            mDialog.getWindow().setWindowAnimations(mWindowAnimStyle);
        }
        return mDialog;
    }

    /**
     * Fits the shown dialog's window to the screen: as wide as the screen allows, up to the
     * dialog's maximum width. Runs after show(), once the window exists.
     */
    public void updateViewAfterShown() {
        AlertDialog dialog = mDialog;
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        if (mForcePhysicalDimensions) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            screenWidth = bounds.width();
        }
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_width);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Math.min(screenWidth, maxWidth);
        window.setAttributes(lp);
    }

    @Override
    public COUIAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setIcon(int iconId) {
        super.setIcon(iconId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setView(int layoutResId) {
        super.setView(layoutResId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }
}
