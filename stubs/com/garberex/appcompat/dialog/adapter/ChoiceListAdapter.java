// Stand-in for the UI library's dialog choice-list adapter, on BaseAdapter: rows of text, optional summary and a check mark.
package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Binds each row of the given layout through framework ids: android:id/text1 takes the item,
 * android:id/text2 its summary (hidden when there is none), and android:id/checkbox (or the row
 * itself, when it is Checkable) the checked state. The rows are chosen through the dialog's
 * item listener, so single and multiple choice bind alike.
 */
public class ChoiceListAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutResId;
    private final CharSequence[] mItems;
    private final CharSequence[] mSummaries;
    private final boolean[] mChecked;

    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items,
            CharSequence[] summaries, boolean[] checked, boolean multiChoice) {
        mContext = context;
        mLayoutResId = layoutResId;
        mItems = items != null ? items : new CharSequence[0];
        mSummaries = summaries;
        mChecked = new boolean[mItems.length];
        if (checked != null) {
            System.arraycopy(checked, 0, mChecked, 0, Math.min(checked.length, mChecked.length));
        }
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        TextView title = row.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(mItems[position]);
        }
        TextView summary = row.findViewById(android.R.id.text2);
        if (summary != null) {
            CharSequence text = mSummaries != null && position < mSummaries.length ? mSummaries[position] : null;
            summary.setText(text);
            summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        View check = row.findViewById(android.R.id.checkbox);
        if (check instanceof Checkable) {
            ((Checkable) check).setChecked(mChecked[position]);
        } else if (row instanceof Checkable) {
            ((Checkable) row).setChecked(mChecked[position]);
        }
        return row;
    }
}
