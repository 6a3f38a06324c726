// Stand-in for the UI library's click-to-select menu: a single-choice COUIPopupListWindow anchored on a view.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

public class COUIClickSelectMenu {
    private final Context mContext;
    /** Read at each show, so a popup put here later (by a subclass) is the one used. */
    private COUIPopupListWindow mPopup;

    public COUIClickSelectMenu(Context context, View anchorView) {
        mContext = context;
        mPopup = new COUIPopupListWindow(context);
        if (anchorView != null) {
            mPopup.setAnchorView(anchorView);
        }
    }

    /**
     * Shows the items with the checked one marked; a pick closes the menu and goes to the listener.
     * With extra width the menu is as wide as its anchor, otherwise as wide as its widest item.
     */
    public void show(CharSequence[] items, int checkedIndex, boolean extraWidth,
            AdapterView.OnItemClickListener listener) {
        COUIPopupListWindow popup = mPopup;
        if (popup.getAnchorView() == null) {
            return;
        }
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, items);
        popup.setAdapter(adapter);
        if (extraWidth) {
            popup.setWidth(popup.getAnchorView().getWidth());
        } else {
            popup.setContentWidth(measureWidestItem(adapter));
        }
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        popup.show();
        ListView list = popup.getListView();
        if (list != null && checkedIndex >= 0) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setItemChecked(checkedIndex, true);
        }
    }

    private int measureWidestItem(ArrayAdapter<CharSequence> adapter) {
        FrameLayout parent = new FrameLayout(mContext);
        int widest = 0;
        View row = null;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, parent);
            row.measure(unspecified, unspecified);
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        return widest;
    }
}
