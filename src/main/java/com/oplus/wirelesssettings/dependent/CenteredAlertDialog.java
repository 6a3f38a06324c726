/*
 * Builds an AlertDialog whose message text is centered. The nested Builder collects the title,
 * message, icon, button texts and listeners in fields. create() makes a CenteredAlertDialog,
 * copies those values onto it through apply(), then sets its cancel behaviour and listeners. The
 * centering happens later, in onCreate, once the dialog's content view exists and the message
 * TextView can be found. apply() can also be called on any other AlertDialog to copy the same
 * values onto it without the centering.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * a dialog class, TextView android.R.id.message centered
 */
public class CenteredAlertDialog extends AlertDialog {

    public CenteredAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup runs only after super.onCreate has installed the dialog's layout, because
        // before that the view cannot be found. The null check covers the case where no message
        // view is present.
        TextView messageView = findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Holds dialog settings until create() is called. Only the title, the positive and negative
     * buttons and the dismiss listener have setters here. The other fields are package-visible and
     * are read by apply() and create() as they are, so null or zero means "not set".
     */
    public static class Builder {

        private Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        View customView;
        Drawable icon;
        int iconRes;

        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener neutralListener;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;

        DialogInterface.OnKeyListener keyListener;

        /**
         * Defaults to true, so create() makes the dialog cancelable and closable by a touch
         * outside unless this field is cleared.
         */
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * apply a dialog
         *
         * @param dialog a dialog
         */
        public void apply(AlertDialog dialog) {
            // A custom view replaces the whole title area, so the title and both icon settings are
            // skipped when one is set.
            if (customView != null) {
                dialog.setCustomTitle(customView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);
                    // The window's title attribute is set to the class's simple name, and only
                    // when a title is given.
                    dialog.getWindow().getAttributes().setTitle(CenteredAlertDialog.class.getSimpleName());
                }

                if (icon != null) {
                    dialog.setIcon(icon);
                }

                // This runs after the drawable check, so when both icon and iconRes are set the
                // resource id wins, because the later setIcon call replaces the earlier one.
                if (iconRes != 0) {
                    dialog.setIcon(iconRes);
                }
            }

            if (message != null) {
                dialog.setMessage(message);
            }

            // A button is added only when its text is set, and its listener may be null.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }

            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }

            if (neutralText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }

        }

        /**
         * Touch-outside cancel is switched on only for a cancelable dialog, because turning it on
         * also makes a Dialog cancelable and would undo setCancelable(false).
         */
        public CenteredAlertDialog create() {
            CenteredAlertDialog dialog = new CenteredAlertDialog(context);
            apply(dialog);
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // The cancel and dismiss listeners are set even when null, while the key listener is
            // set only when present.
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            return dialog;
        }

        /**
         * Resolves the string resource right away through the builder's context, not when the
         * dialog is built.
         */
        public Builder setTitle2(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setNegativeButton(int negativeButtonTextId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(negativeButtonTextId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonTextId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(positiveButtonTextId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }
    }
}
