// Stand-in for the UI library's jump preference: a COUIPreference row that leads to another screen, with a status text and an arrow.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceViewHolder;

import com.oplus.wirelesssettings.R;

public class COUIJumpPreference extends COUIPreference {
    private CharSequence mStatusText1;
    private boolean mJumpSet;
    private Drawable mJump;

    public COUIJumpPreference(Context context) {
        super(context);
        init();
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (getWidgetLayoutResource() == R.layout.coui_preference_widget_assignment) {
            setWidgetLayoutResource(R.layout.coui_preference_widget_jump);
        }
    }

    /** A status shown before the assignment (for example "On"). */
    public void setStatusText1(CharSequence statusText) {
        if (!TextUtils.equals(mStatusText1, statusText)) {
            mStatusText1 = statusText;
            notifyChanged();
        }
    }

    /** The jump mark at the end of the row; null shows none (a row that leads nowhere). */
    public void setJump(Drawable jump) {
        mJumpSet = true;
        mJump = jump;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View status = holder.findViewById(R.id.coui_status_text1);
        if (status instanceof TextView) {
            ((TextView) status).setText(mStatusText1);
            status.setVisibility(TextUtils.isEmpty(mStatusText1) ? View.GONE : View.VISIBLE);
        }
        View arrow = holder.findViewById(R.id.coui_jump_arrow);
        if (arrow instanceof ImageView) {
            // Rows are recycled between preferences, so the default mark is put back too.
            Drawable jump = mJumpSet ? mJump : AppCompatResources.getDrawable(getContext(),
                    androidx.appcompat.R.drawable.abc_ic_arrow_drop_right_black_24dp);
            ((ImageView) arrow).setImageDrawable(jump);
            arrow.setVisibility(jump == null ? View.GONE : View.VISIBLE);
        }
    }
}
