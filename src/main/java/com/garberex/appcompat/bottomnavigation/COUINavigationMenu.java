/*
 * A menu model for a navigation bar that marks each item it adds as exclusively checkable, so
 * checking one item in a group unchecks the others. Submenus are refused by throwing
 * UnsupportedOperationException.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class COUINavigationMenu extends MenuBuilder {
    public static final int MAX_ITEM_COUNT = 7;
    public static final int MAX_ITEM_COUNT_MEDIUM = 6;
    public static final int MAX_ITEM_COUNT_SMALL = 5;

    public COUINavigationMenu(Context context) {
        super(context);
    }

    @Override 
    protected MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // Change notifications are paused while the item is created and flagged, so listeners are
        // told about the item only after it is already exclusive.
        stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setExclusiveCheckable(true);
        }
        startDispatchingItemsChanged();
        return item;
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
