// Stand-in for the UI library's card-list helper: an item's place in its group and the card shape for it.
package com.garberex.appcompat.cardlist;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.wirelesssettings.R;

public final class COUICardListHelper {
    /** Not in a card. */
    public static final int NONE = 0;
    /** First of several: rounded top. */
    public static final int HEAD = 1;
    /** Between first and last: square. */
    public static final int MIDDLE = 2;
    /** Last of several: rounded bottom. */
    public static final int TAIL = 3;
    /** Alone in its group: rounded all round. */
    public static final int FULL = 4;

    private COUICardListHelper() {
    }

    public static int getPositionInGroup(int count, int position) {
        if (count <= 0 || position < 0 || position >= count) {
            return NONE;
        }
        if (count == 1) {
            return FULL;
        }
        if (position == 0) {
            return HEAD;
        }
        return position == count - 1 ? TAIL : MIDDLE;
    }

    /** The preference's place among the visible preferences of its parent group. */
    public static int getPositionInGroup(Preference preference) {
        PreferenceGroup parent = preference.getParent();
        if (parent == null || !preference.isVisible()) {
            return NONE;
        }
        int count = 0;
        int position = -1;
        for (int i = 0; i < parent.getPreferenceCount(); i++) {
            Preference child = parent.getPreference(i);
            if (child == preference) {
                position = count;
            }
            if (child.isVisible()) {
                count++;
            }
        }
        return getPositionInGroup(count, position);
    }

    /**
     * Gives the item a card background for its place (rounded where the card has an edge) with a
     * press ripple; NONE leaves the background as it is.
     */
    public static void setItemCardBackground(View view, int position) {
        if (view == null || position == NONE) {
            return;
        }
        float r = view.getResources().getDimension(R.dimen.coui_card_corner_radius);
        float top = position == HEAD || position == FULL ? r : 0f;
        float bottom = position == TAIL || position == FULL ? r : 0f;
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadii(new float[] {top, top, top, top, bottom, bottom, bottom, bottom});
        int color = COUIContextUtil.getAttrColor(view.getContext(), android.R.attr.colorBackgroundFloating);
        card.setColor(color != 0 ? color
                : COUIContextUtil.getAttrColor(view.getContext(), android.R.attr.colorBackground));
        int highlight = COUIContextUtil.getAttrColor(view.getContext(), android.R.attr.colorControlHighlight);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(highlight), card, null));
    }
}
