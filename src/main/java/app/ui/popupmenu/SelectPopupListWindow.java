package app.ui.popupmenu;

import android.content.Context;

import com.garberex.appcompat.poplist.COUIPopupListWindow;

/**
 * The popup list that WirelessClickSelectMenu puts into the menu in place of the one the menu
 * builds itself.
 */
final class SelectPopupListWindow extends COUIPopupListWindow {
    SelectPopupListWindow(Context context) {
        super(context);
    }
}
