// Stand-in for the UI library's input preference: a COUIPreference row holding a COUIInputView; a form field, so what is typed is not stored.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.edittext.COUIInputView;
import com.oplus.wirelesssettings.R;

public class COUIInputPreference extends COUIPreference {
    /** The input view a card-list input row holds. */
    public static class COUICardListItemInputView extends COUIInputView {
        public COUICardListItemInputView(Context context) {
            super(context);
        }

        public COUICardListItemInputView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public COUICardListItemInputView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    private COUICardListItemInputView mInputView;
    private View mPreferenceView;

    public COUIInputPreference(Context context) {
        super(context);
        init(context, null);
    }

    public COUIInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (getLayoutResource() == androidx.preference.R.layout.preference) {
            setLayoutResource(R.layout.coui_preference_input);
        }
        if (getWidgetLayoutResource() == R.layout.coui_preference_widget_assignment) {
            setWidgetLayoutResource(0);
        }
        // The view lives as long as the preference, so its text is there before the row is shown.
        mInputView = new COUICardListItemInputView(context, attrs);
        mInputView.setId(android.R.id.input);
    }

    public COUIEditText getEditText() {
        return mInputView.getEditText();
    }

    public COUIInputView getInputView() {
        return mInputView;
    }

    /** The row view of the last bind; null before the row is first shown. */
    public View getPreferenceView() {
        return mPreferenceView;
    }

    public CharSequence getContent() {
        COUIEditText editText = getEditText();
        return editText != null ? editText.getCouiEditTexttNoEllipsisText() : null;
    }

    /** Puts the text in the field. */
    public void setContent(CharSequence content) {
        boolean wasBlocking = shouldDisableDependents();
        COUIEditText editText = getEditText();
        if (editText != null) {
            editText.setCouiEditTexttNoEllipsisText(content != null ? content.toString() : null);
        }
        boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    public CharSequence getHint() {
        COUIInputView inputView = getInputView();
        return inputView != null ? inputView.getHint() : null;
    }

    public void setHint(CharSequence hint) {
        COUIInputView inputView = getInputView();
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    /** Dependents are off while the content is empty. */
    @Override
    public boolean shouldDisableDependents() {
        CharSequence content = getContent();
        return content == null || content.length() == 0 || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setContent((String) defaultValue);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mPreferenceView = holder.itemView;
        // The row itself takes no clicks: the field does.
        holder.itemView.setClickable(false);
        View container = holder.findViewById(R.id.coui_input_container);
        COUIInputView inputView = getInputView();
        if (container instanceof ViewGroup && inputView != null && inputView.getParent() != container) {
            if (inputView.getParent() instanceof ViewGroup) {
                ((ViewGroup) inputView.getParent()).removeView(inputView);
            }
            ((ViewGroup) container).removeAllViews();
            ((ViewGroup) container).addView(inputView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (inputView != null) {
            inputView.setEnabled(isEnabled());
        }
    }
}
