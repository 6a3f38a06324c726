/*
 * Keeps at most one toast of each kind on screen: lastToast is shared by the plain, duration and
 * max-lines variants, lastCustomToast serves the text-size variant, and each call cancels the
 * previous toast of its kind first. The resource-id shortcuts look up the string and delegate.
 * Only the overloads that take a duration return early on a null context.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

public class ToastUtils {
    private static Toast lastToast;
    private static Toast lastCustomToast;

    public static void showToast(Context context, int resId) {
        ToastUtils.showToast(context.getApplicationContext(), context.getApplicationContext().getString(resId));
    }

    public static void showToastWithTextSize(Context context, int resId, float textSize) {
        ToastUtils.showCustomToast(context.getApplicationContext(), context.getApplicationContext().getString(resId), textSize);
    }

    public static void showToast(Context context, String msg) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void showCustomToast(Context context, String msg, float textSize) {
        if (lastCustomToast != null) {
            lastCustomToast.cancel();
        }
        lastCustomToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        // Expects the default toast view to be a LinearLayout whose first child is the message
        // TextView; if getView() returns null or that child is missing, the text keeps its default
        // size.
        LinearLayout toastLayout = (LinearLayout)lastCustomToast.getView();
        if (toastLayout != null) {
            TextView textView = (TextView)toastLayout.getChildAt(0);
            if (textView != null) {
                textView.setTextSize(1, textSize);
            }
        }
        lastCustomToast.show();
    }

    public static void showToast(Context context, int msgId, int duration) {
        if (context == null) {
            return;
        }
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context.getApplicationContext(), msgId, duration);
        lastToast.show();
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        if (context == null) {
            return;
        }
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        lastToast.show();
    }

    public static void showToastWithMaxLines(Context context, CharSequence msg, int duration, int maxLines) {
        if (context == null) {
            return;
        }
        if (lastToast != null) {
            lastToast.cancel();
        }
        // Built from the application context, as elsewhere.
        lastToast = new Toast(context.getApplicationContext());
        View view = ToastPresenter.getTextToastView(context.getApplicationContext(), msg);
        // Finds the message view by its resource id; a maxLines of -1 leaves the line limit
        // unchanged.
        TextView messageView = (TextView)view.findViewById(16908299);
        if (messageView != null && maxLines != -1) {
            messageView.setMaxLines(maxLines);
        }
        // The duration is set by hand because a toast built with new, unlike one from makeText,
        // gets none.
        lastToast.setView(view);
        lastToast.setDuration(duration);
        lastToast.show();
    }
}
