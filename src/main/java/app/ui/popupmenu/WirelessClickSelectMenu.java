/*
 * Builds a click-select menu whose popup is replaced, right after the superclass constructor, by a
 * SelectPopupListWindow written into the superclass field mPopup through ReflectHelper.
 */
package app.ui.popupmenu;

import android.content.Context;
import android.view.View;

import com.garberex.appcompat.poplist.COUIClickSelectMenu;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.oplus.wirelesssettings.utils.ReflectHelper;

public final class WirelessClickSelectMenu extends COUIClickSelectMenu {
    private final Context context;

    public WirelessClickSelectMenu(Context context, View anchorView) {
        super(context, anchorView);
        this.context = context;
        setupPopup(context, anchorView);
    }

    private final void setupPopup(Context context, View anchorView) {
        COUIPopupListWindow popup = new SelectPopupListWindow(context);
        ReflectHelper.setSuperField(this, "mPopup", popup);
        // With a null anchor the new popup is left without an anchor view.
        if (anchorView != null) {
            popup.setAnchorView(anchorView);
        }
    }
}
