/*
 * Preference category header that switches between a check box and a loading animation. Toggling
 * the check box enters the loading state and forwards the event to a registered listener; the
 * caller clears loading later through setLoading. State set before binding is kept in fields and
 * applied once the views are bound.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.progressbar.COUILottieLoadingView;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;

public class ProgressCategory extends ProgressCategoryBase implements CompoundButton.OnCheckedChangeListener {
    /**
     * Bound views are null until onBindViewHolder runs, so every use checks for null.
     */
    private CheckBox checkBox = null;
    private boolean dividerVisible = true;
    private COUILottieLoadingView loadingView = null;
    private boolean loading = false;
    private CompoundButton.OnCheckedChangeListener listener;
    /**
     * When true, onBindViewHolder skips the parent's binding and only wires this class's own
     * views.
     */
    boolean skipSuperBind = false;

    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(LayoutRes.progress_category);
    }

    private void updateVisibility() {
        // 8 is View.GONE and 0 is View.VISIBLE. While loading, the animation shows and the check
        // box is removed; otherwise the reverse.
        int i = 8;
        if (this.checkBox != null) {
            this.checkBox.setVisibility(this.loading ? 8 : 0);
        }
        if (this.loadingView != null) {
            FrameLayout frameLayout = this.loadingView;
            if (this.loading) {
                i = 0;
            }
            frameLayout.setVisibility(i);
        }
    }

    @Override
    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean loading) {
        // An unchanged value returns early, avoiding repeated visibility updates.
        if (this.loading != loading) {
            this.loading = loading;
            updateVisibility();
        }
    }

    public void setDividerVisible(boolean visible){
        dividerVisible = visible;
        // notifyChanged triggers a rebind, where onBindViewHolder applies the divider visibility.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (!skipSuperBind) {
            super.onBindViewHolder(holder);
        }
        // View references are refreshed on every bind because the holder may be recycled.
        this.checkBox = (CheckBox) holder.findViewById(ResourceIds2.checkbox);
        this.checkBox.setOnCheckedChangeListener(this);
        this.loadingView = (COUILottieLoadingView) holder.findViewById(ResourceIds2.loading_view);
        updateVisibility();
        // 4 is View.INVISIBLE, so a hidden divider keeps its space in the layout.
        holder.findViewById(ResourceIds2.divider).setVisibility(dividerVisible ? 0 : 4);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle hides the check box behind the loading view until setLoading(false) is
        // called. The listener receives the bound check box as the source.
        setLoading(true);
        if (this.listener != null) {
            this.listener.onCheckedChanged(this.checkBox, isChecked);
        }
    }

    /** Shows or hides the bound retry check box; it stays hidden while loading. */
    public void setRetryButtonVisible(boolean visible) {
        if (this.checkBox != null) {
            this.checkBox.setVisibility(visible && !this.loading ? 0 : 8);
        }
    }
}
