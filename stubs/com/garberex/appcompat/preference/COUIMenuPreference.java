// Stand-in for the UI library's menu preference: a COUIPreference whose value is picked from its entry values in a popup menu.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.poplist.COUIClickSelectMenu;

public class COUIMenuPreference extends COUIPreference {
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mMenuShowEnabled = true;
    private boolean mEnableAddExtraWidth = true;
    /** The menu anchored on the bound row; made at the first bind unless a subclass put one here. */
    private COUIClickSelectMenu mCouiClickSelectMenu;

    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.ListPreference,
                defStyleAttr, defStyleRes);
        mEntryValues = TypedArrayUtils.getTextArray(a, androidx.preference.R.styleable.ListPreference_entryValues,
                androidx.preference.R.styleable.ListPreference_android_entryValues);
        a.recycle();
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /** The menu always holds one of its entries: the first, until one of the new entries is chosen. */
    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
        if (entryValues != null && entryValues.length > 0 && findIndexOfValue(mValue) < 0) {
            mValue = entryValues[0].toString();
            notifyChanged();
        }
    }

    public String getValue() {
        return mValue;
    }

    /** Stores and persists the value; the shown assignment is the owner's to set. */
    public void setValue(String value) {
        if (!TextUtils.equals(mValue, value)) {
            mValue = value;
            persistString(value);
            notifyChanged();
        }
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (TextUtils.equals(mEntryValues[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** With the menu off, a tap on the row opens nothing. */
    public void setMenuShowEnabled(boolean enabled) {
        mMenuShowEnabled = enabled;
    }

    /** With extra width the menu spans the row; without it, it is as wide as its longest entry. */
    public void setEnableAddExtraWidth(boolean enable) {
        mEnableAddExtraWidth = enable;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (mCouiClickSelectMenu == null) {
            mCouiClickSelectMenu = new COUIClickSelectMenu(getContext(), holder.itemView);
        }
        super.onBindViewHolder(holder);
    }

    @Override
    protected void onClick() {
        CharSequence[] values = mEntryValues;
        if (!mMenuShowEnabled || mCouiClickSelectMenu == null || values == null || values.length == 0) {
            return;
        }
        mCouiClickSelectMenu.show(values, findIndexOfValue(mValue), mEnableAddExtraWidth, (parent, view, position, id) -> {
            String newValue = values[position].toString();
            if (callChangeListener(newValue)) {
                setValue(newValue);
                setAssignment(newValue);
            }
        });
    }
}
