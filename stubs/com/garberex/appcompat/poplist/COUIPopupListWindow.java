// Stand-in for the UI library's popup list, on AppCompat's ListPopupWindow.
package com.garberex.appcompat.poplist;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

public class COUIPopupListWindow extends ListPopupWindow {
    public COUIPopupListWindow(Context context) {
        super(context);
        setModal(true);
    }
}
