/*
 * Compound view showing a title, a subtitle and an optional info icon whose click opens a tooltip.
 * The constructor reads attributes first, then inflates the layout into itself, binds the three
 * child views and creates the tooltip. Only then does it call updateViews, which depends on both
 * the attribute fields and the bound views.
 */
package com.oplus.wirelesssettings.urlc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.tooltips.COUIToolTips;

import urlcres.IdRes;
import urlcres.LayoutIds;
import urlcres.StyleableRes;

public final class SocDetailsView extends ConstraintLayout {
    private ImageView iconView;
    private boolean showTooltip;
    private String subtitle;
    private TextView subtitleView;
    private String title;
    private TextView titleView;
    private COUIToolTips tooltip;
    private String tooltipText;

    public SocDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        LayoutInflater.from(getContext())
                .inflate(getLayoutResId(), this, true);
        this.titleView = (TextView) findViewById(IdRes.titleView);
        this.subtitleView = (TextView) findViewById(IdRes.subtitleView);
        this.iconView = (ImageView) findViewById(IdRes.iconView);
        // The context must be an Activity, because the tooltip is created on its window; any other
        // context fails this cast.
        this.tooltip = new COUIToolTips(((Activity) context).getWindow(), 1);
        this.tooltip.setDismissOnTouchOutside(true);
        updateViews();
    }

    private final void updateViews() {
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(this.title);
        }
        TextView subtitleView = this.subtitleView;
        if (subtitleView != null) {
            subtitleView.setText(this.subtitle);
        }
        // When showTooltip is false the icon is set to GONE (8), and tooltipText was never read,
        // so it stays null.
        if (!this.showTooltip) {
            ImageView iconView = this.iconView;
            if (iconView != null) {
                iconView.setVisibility(8);
            }
        }
        // A click handler is attached only when showTooltip is true and the tooltip text is
        // non-empty. With showTooltip true but no text, the icon stays visible and does nothing on
        // click.
        if (!TextUtils.isEmpty(this.tooltipText) && this.showTooltip) {
            ImageView iconView = this.iconView;
            if (iconView != null) {
                SocDetailsView owner = this;
                iconView.setOnClickListener(view -> onIconClick(owner, view));
            }
        }
    }

    /**
     * Sets the content on every show so the tooltip reflects the current tooltipText. It does
     * nothing while the tooltip is already showing, so repeated taps do not reopen it.
     */
    private static final void onIconClick(SocDetailsView owner, View view) {
        COUIToolTips tooltip = owner.tooltip;
        if (tooltip != null && !tooltip.isShowing()) {
            tooltip.setContent(owner.tooltipText);
            tooltip.show(view);
        }
    }

    private final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.socDetailsStyleable, 0, 0);
        this.title = typedArray.getString(StyleableRes.title);
        this.subtitle = typedArray.getString(StyleableRes.subtitle);
        // showTooltip defaults to true, so the icon is kept unless the attribute turns it off.
        this.showTooltip = typedArray.getBoolean(StyleableRes.showTooltip, true);
        if (this.showTooltip) {
            this.tooltipText = typedArray.getString(StyleableRes.tooltipText);
        }
        typedArray.recycle();
    }

    private final int getLayoutResId() {
        return LayoutIds.socDetailsLayout;
    }
}
