// Stand-in part of the UI library's percent-width views: the side margin that centres the content column.
package com.garberex.appcompat.grid;

import android.view.View;

import com.oplus.wirelesssettings.R;

final class PercentWidth {
    private PercentWidth() {
    }

    /**
     * The margin on each side for a view of the given width: none in a parent-child layout or below
     * the wide-window width, else what leaves the content at its share of the width.
     */
    static int sideMargin(View view, int width, boolean parentChildHierarchy) {
        float density = view.getResources().getDisplayMetrics().density;
        int wideWidth = view.getResources().getInteger(R.integer.coui_percent_wide_window_dp);
        if (parentChildHierarchy || width <= 0 || width / density < wideWidth) {
            return 0;
        }
        float share = view.getResources().getFraction(R.fraction.coui_percent_content_width, 1, 1);
        return Math.max(0, Math.round(width * (1f - share) / 2f));
    }
}
