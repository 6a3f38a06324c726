// Stand-in for AOSP Settings' HighlightablePreferenceGroupAdapter, on PreferenceGroupAdapter: scrolls to the preference with a given key and flashes its row once.
package com.android.settings.widget;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class HighlightablePreferenceGroupAdapter extends PreferenceGroupAdapter {
    private static final long HIGHLIGHT_MILLIS = 1500L;

    private final String mHighlightKey;
    private boolean mHighlightRequested;
    private int mHighlightPosition = RecyclerView.NO_POSITION;

    public HighlightablePreferenceGroupAdapter(PreferenceGroup preferenceGroup, String highlightKey) {
        super(preferenceGroup);
        mHighlightKey = highlightKey;
    }

    /**
     * Runs once per adapter, and only when the key names a preference in the list. The app bar,
     * when given, collapses so the row is not hidden under it.
     */
    public void requestHighlight(View root, RecyclerView recyclerView, AppBarLayout appBarLayout) {
        if (mHighlightRequested || root == null || recyclerView == null || TextUtils.isEmpty(mHighlightKey)) {
            return;
        }
        final int position = getPreferenceAdapterPosition(mHighlightKey);
        if (position < 0) {
            return;
        }
        mHighlightRequested = true;
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false, true);
        }
        recyclerView.scrollToPosition(position);
        mHighlightPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position != mHighlightPosition) {
            return;
        }
        mHighlightPosition = RecyclerView.NO_POSITION;
        final View itemView = holder.itemView;
        final Drawable background = itemView.getBackground();
        final TypedArray colors = itemView.getContext().obtainStyledAttributes(
                new int[] {android.R.attr.colorControlHighlight});
        itemView.setBackgroundColor(colors.getColor(0, 0x33808080));
        colors.recycle();
        itemView.postDelayed(() -> itemView.setBackground(background), HIGHLIGHT_MILLIS);
    }
}
