// Stand-in for the UI library's security alert dialog: message, optional check box, and a listener told which button and the box's state.
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.wirelesssettings.R;

public class COUISecurityAlertDialogBuilder extends COUIAlertDialogBuilder {
    public interface OnSelectedListener {
        /** whichButton is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
        void onSelected(int whichButton, boolean isChecked);
    }

    private CharSequence mMessage;
    private boolean mHasCheckBox;
    private boolean mChecked;
    private CharSequence mCheckBoxString;
    private CharSequence mPositiveString;
    private CharSequence mNegativeString;
    private OnSelectedListener mOnSelectedListener;

    public COUISecurityAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUISecurityAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public COUISecurityAlertDialogBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    @Override
    public COUISecurityAlertDialogBuilder setMessage(int messageId) {
        mMessage = getContext().getText(messageId);
        return this;
    }

    public COUISecurityAlertDialogBuilder setHasCheckBox(boolean hasCheckBox) {
        mHasCheckBox = hasCheckBox;
        return this;
    }

    public COUISecurityAlertDialogBuilder setChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    public COUISecurityAlertDialogBuilder setCheckBoxString(CharSequence text) {
        mCheckBoxString = text;
        return this;
    }

    public COUISecurityAlertDialogBuilder setPositiveString(CharSequence text) {
        mPositiveString = text;
        return this;
    }

    public COUISecurityAlertDialogBuilder setNegativeString(CharSequence text) {
        mNegativeString = text;
        return this;
    }

    public COUISecurityAlertDialogBuilder setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.coui_security_dialog, null);
        TextView message = content.findViewById(R.id.coui_security_message);
        message.setText(mMessage);
        message.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        CheckBox checkBox = content.findViewById(R.id.coui_security_checkbox);
        checkBox.setVisibility(mHasCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setText(mCheckBoxString);
        checkBox.setChecked(mChecked);
        setView(content);
        if (mPositiveString != null) {
            setPositiveButton(mPositiveString, (dialog, which) -> notifySelected(which, checkBox));
        }
        if (mNegativeString != null) {
            setNegativeButton(mNegativeString, (dialog, which) -> notifySelected(which, checkBox));
        }
        return super.create();
    }

    private void notifySelected(int which, CheckBox checkBox) {
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(which, mHasCheckBox && checkBox.isChecked());
        }
    }
}
