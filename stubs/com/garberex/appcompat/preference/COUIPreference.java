// Stand-in for the UI library's preference, on androidx Preference: an assignment text beside the title, divider and press options.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.poplist.PreciseClickHelper;
import com.oplus.wirelesssettings.R;

public class COUIPreference extends Preference {
    private CharSequence mAssignment;
    private boolean mShowDivider = true;
    private boolean mBackgroundAnimationEnabled = true;
    private PreciseClickHelper.OnPreciseClickListener mPreciseClickListener;

    public COUIPreference(Context context) {
        super(context);
        init();
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (getWidgetLayoutResource() == 0) {
            setWidgetLayoutResource(R.layout.coui_preference_widget_assignment);
        }
    }

    /** The short value shown at the end of the row (for example the chosen option). */
    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    public void setShowDivider(boolean showDivider) {
        if (mShowDivider != showDivider) {
            mShowDivider = showDivider;
            notifyChanged();
        }
    }

    /** Whether the list draws its divider around this row. */
    public boolean drawDivider() {
        return mShowDivider;
    }

    /** Turns the row's press feedback on or off. */
    public void setBackgroundAnimationEnabled(boolean enabled) {
        if (mBackgroundAnimationEnabled != enabled) {
            mBackgroundAnimationEnabled = enabled;
            notifyChanged();
        }
    }

    /** Clicks on the row go to the listener with the point touched, instead of the usual click. */
    public void setOnPreciseClickListener(PreciseClickHelper.OnPreciseClickListener listener) {
        mPreciseClickListener = listener;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        bindAssignment(holder, mAssignment);
        holder.setDividerAllowedAbove(drawDivider());
        holder.setDividerAllowedBelow(drawDivider());
        bindPressFeedback(holder.itemView, mBackgroundAnimationEnabled);
        holder.itemView.setOnTouchListener(null);
        if (mPreciseClickListener != null) {
            new PreciseClickHelper(holder.itemView, mPreciseClickListener).start();
        }
    }

    static void bindAssignment(PreferenceViewHolder holder, CharSequence assignment) {
        View view = holder.findViewById(R.id.coui_assignment);
        if (view instanceof TextView) {
            ((TextView) view).setText(assignment);
            view.setVisibility(TextUtils.isEmpty(assignment) ? View.GONE : View.VISIBLE);
        }
    }

    /** Rows are recycled between preferences, so the theme's press background is put back too. */
    static void bindPressFeedback(View itemView, boolean enabled) {
        if (itemView instanceof ListSelectedItemLayout) {
            ((ListSelectedItemLayout) itemView).setBackgroundAnimationEnabled(enabled);
        } else if (!enabled) {
            itemView.setBackground(null);
        } else if (itemView.getBackground() == null) {
            TypedValue value = new TypedValue();
            if (itemView.getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, value, true) && value.resourceId != 0) {
                itemView.setBackgroundResource(value.resourceId);
            }
        }
    }
}
