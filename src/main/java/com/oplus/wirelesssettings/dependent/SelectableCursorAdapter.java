/*
 * Adapts a cursor to list rows that show a title, an optional subtitle and a checkbox for
 * multi-selection. getView moves the cursor to the row and creates the row and its ViewHolder on
 * first use. It then sets the divider, click handlers and card background, and calls bindView.
 * bindView reads the columns and shows, hides or animates the checkbox according to selectionMode
 * and selectedIds. Clicks and long presses are forwarded by position to the ItemActionListener,
 * which must be set before any row is tapped.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garberex.appcompat.cardlist.COUICardListHelper;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.ViewFadeAnimator;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class SelectableCursorAdapter extends android.widget.CursorAdapter {
    private final Context context;

    private final LayoutInflater inflater;

    /**
     * When true, selectable rows show a checkbox checked from selectedIds. When false, visible
     * checkboxes are faded out or hidden.
     */
    private boolean selectionMode;

    /**
     * Replaced by setSelectedIds, not copied, so the adapter reads the caller's set directly.
     */
    private HashSet<Long> selectedIds = new HashSet<>();

    /**
     * Reveals fade in while this is true. CheckBoxRevealListener clears it when a reveal animation
     * ends, so later binds show checkboxes without animating.
     */
    private boolean animateCheckBox = true;

    private boolean animateHide = true;

    private int itemHeight;

    /**
     * When false, rows without a checkbox get a disabled title while selection mode is on.
     */
    private boolean enabledInSelection = true;

    public interface ItemActionListener {
        void onItemClick(int position);

        boolean onItemLongPress(int position);
    }

    public SelectableCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemHeight = ScreenUtils.dpToPx(context, 42f);
    }

    private ItemActionListener listener;

    public void setItemListener(ItemActionListener l) {
        listener = l;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates the row. The ViewHolder tag is added in getView, so bindView works only on
        // rows that came through getView.
        return inflater.inflate(LayoutRes.editListItem, parent, false);
    }

    /**
     * Cursor columns: 0 id, 1 title, 2 subtitle, 3 selectable flag (0 means not selectable).
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder vh = (ViewHolder) view.getTag();
        // Set the title
        String title = cursor.getString(1);
        // Re-enabled on every bind because a recycled row may still carry a disabled title from
        // its previous use.
        vh.titleView.setEnabled(true);
        if (TextUtils.isEmpty(title)) {
            vh.titleView.setText("");
        } else {
            vh.titleView.setText(title);
        }

        String subTitle = cursor.getString(2);
        if (TextUtils.isEmpty(subTitle)) {
            vh.subtitleView.setText("");
            vh.subtitleView.setVisibility(View.GONE);
        } else {
            vh.subtitleView.setText(subTitle);
            vh.subtitleView.setVisibility(View.VISIBLE);
        }

        if (cursor.getInt(3) == 0) {
            vh.checkBox.setVisibility(View.GONE);
            // Example: in selection mode with enabledInSelection false, the title is disabled. In
            // the other three combinations it is enabled.
            vh.titleView.setEnabled(selectionMode && !enabledInSelection ? false : true);
        } else {
            if (selectionMode) {
                // The reveal is animated only when the checkbox is not yet visible and
                // animateCheckBox is still on. Otherwise the box is just made visible.
                if (vh.checkBox.getVisibility() != View.VISIBLE && animateCheckBox) {
                    CheckBoxRevealListener revealListener = new CheckBoxRevealListener(
                            this, vh.checkBox);
                    vh.checkBox.setVisibility(View.VISIBLE);
                    ViewFadeAnimator animator = ViewFadeAnimator.fadeIn(this.context, null, 0);
                    if (animator != null) {
                        animator.startWithView(false, revealListener, vh.checkBox);
                    }
                } else {
                    vh.checkBox.setVisibility(View.VISIBLE);
                }

                // The checked state comes from the row id in column 0, so it stays correct as rows
                // are recycled.
                if (selectedIds.contains(cursor.getLong(0))) {
                    vh.checkBox.setChecked(true);
                } else {
                    vh.checkBox.setChecked(false);
                }
            } else {
                // Outside selection mode, a row whose checkbox is already hidden needs no more
                // work, so the bind ends here.
                if (vh.checkBox.getVisibility() != View.VISIBLE) {
                    return;
                }
                HideAfterAnimationListener hideListener = new HideAfterAnimationListener(
                        this, vh.checkBox);

                // With animateHide, the box stays visible during the fade-out and is set to GONE
                // by the listener when the fade ends.
                if (animateHide) {
                    ViewFadeAnimator animator = ViewFadeAnimator.fadeOut(this.context, null, 0);
                    if (animator != null) {
                        animator.startWithView(false, hideListener, vh.checkBox);
                    }
                } else {
                    vh.checkBox.setVisibility(View.GONE);
                }
                // Cleared right away, so the box shows as unchecked while it fades out.
                vh.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    /**
     * Holds the adapter weakly, so a running animation does not keep the adapter reachable.
     */
    private static class CheckBoxRevealListener implements Animation.AnimationListener {
        private WeakReference<SelectableCursorAdapter> adapterRef;
        private View target;

        public CheckBoxRevealListener(SelectableCursorAdapter adapter, View view) {
            adapterRef = new WeakReference<>(adapter);
            target = view;
        }

        public void onAnimationEnd(Animation animation) {
            if (target instanceof CheckBox) {
                SelectableCursorAdapter adapter = adapterRef.get();
                if (adapter == null) {
                    return;
                }
                // Clearing the adapter's flag means reveals started after this one ends are not
                // animated.
                adapter.animateCheckBox = false;
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class HideAfterAnimationListener implements Animation.AnimationListener {
        private WeakReference<SelectableCursorAdapter> adapterRef;
        private View target;

        public HideAfterAnimationListener(SelectableCursorAdapter adapter, View view) {
            adapterRef = new WeakReference<>(adapter);
            target = view;
        }

        public void onAnimationEnd(Animation animation) {
            if (target != null) {
                SelectableCursorAdapter adapter = adapterRef.get();
                if (adapter == null) {
                    return;
                }
                // The view is hidden only while the adapter is still reachable.
                target.setVisibility(View.GONE);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (target != null) {
                target.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        CheckBox checkBox;
        View divider;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A position the cursor cannot reach throws an exception instead of binding data from some
        // other row.
        if (!getCursor().moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        if (view == null) {
            view = newView(context, getCursor(), parent);
            ViewHolder vh = new ViewHolder();
            vh.titleView = view.findViewById(ResourceIds2.itemTitle);
            vh.subtitleView = view.findViewById(ResourceIds2.itemSubtitle);
            vh.checkBox = view.findViewById(ResourceIds2.itemCheckBox);
            vh.divider = view.findViewById((ResourceIds2.itemDivider));
            view.setTag(vh);
        }

        View divider = view.findViewById(ResourceIds2.dividerLine);
        int count = getCount();
        if (divider != null) {
            // The last row hides its divider, and with a single row that row is also the last.
            divider.setVisibility((count == 1 || position == count - 1) ? View.GONE : View.VISIBLE);
        }

        // Listeners are set again on every call because a recycled view may now sit at a different
        // position.
        view.setOnClickListener((v) -> SelectableCursorAdapter.this.onItemClick(position, v));
        view.setOnLongClickListener((v) -> SelectableCursorAdapter.this.onItemLongClick(position, v));
        bindView(view, context, getCursor());
        // The card background is chosen from where this position falls among getCount() rows.
        int itemPos = COUICardListHelper.getPositionInGroup(getCount(), position);
        COUICardListHelper.setItemCardBackground(view, itemPos);
        return view;
    }

    private void onItemClick(int position, View v) {
        // Requires setItemListener to have been called, because listener is used without a null
        // check.
        listener.onItemClick(position);
    }

    private boolean onItemLongClick(int position, View v) {
        return listener.onItemLongPress(position);
    }

    /**
     * Keeps the caller's set by reference, so later changes to it show on the next bind.
     */
    public void setSelectedIds(HashSet<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setAnimateCheckBox(boolean animateCheckBox) {
        this.animateCheckBox = animateCheckBox;
    }

    public void setAnimateHide(boolean animateHide) {
        this.animateHide = animateHide;
    }

    public void setEnabledInSelection(boolean enabledInSelection) {
        this.enabledInSelection = enabledInSelection;
    }
}
