// Stand-in for the UI library's input view, on ConstraintLayout: a title, a COUIEditText and an error line.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.oplus.wirelesssettings.R;

public class COUIInputView extends ConstraintLayout {
    protected COUIEditText mEditText;
    private final TextView mTitleView;
    private final TextView mErrorView;
    private boolean mEnableError;

    public COUIInputView(Context context) {
        this(context, null);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.coui_input_view, this, true);
        mTitleView = findViewById(R.id.coui_input_title);
        mEditText = findViewById(R.id.coui_input_edit);
        mErrorView = findViewById(R.id.coui_input_error);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
            setHint(a.getText(0));
            a.recycle();
        }
    }

    public COUIEditText getEditText() {
        return mEditText;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /** The title above the field; hidden while empty. */
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /** Turning errors off also clears a shown error. */
    public void setEnableError(boolean enable) {
        mEnableError = enable;
        if (!enable) {
            showError(null);
        }
    }

    /** Shows the error under the field (when errors are enabled); null clears it. */
    public void showError(CharSequence error) {
        boolean show = mEnableError && error != null;
        mErrorView.setText(show ? error : null);
        mErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
        mEditText.setErrorState(show);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTitleView.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }
}
