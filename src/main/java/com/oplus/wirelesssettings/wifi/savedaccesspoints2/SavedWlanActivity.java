/*
 * Shows the device's saved Wi-Fi networks in a selectable list and lets the user forget several of
 * them at once. Entries arrive from SavedWlanViewModel through LiveData. buildCursor turns each
 * list into a MatrixCursor whose row ids are list indexes, and the same indexes key entryMap,
 * allIds and nonDeletableIds. The editModeCallback listener switches the toolbar and adapter
 * between browse and edit mode. Selections are kept in the inherited selectedItems and the local
 * selectedIds, and every toggle updates both sets. Deletion goes from the dialog to the view
 * model, whose completion callback returns the screen to browse mode on the UI thread.
 */
package com.oplus.wirelesssettings.wifi.savedaccesspoints2;

import wifi.DeviceCapability;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.android.wifitrackerlib.WifiEntry;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.list.COUIListView;
import com.oplus.wirelesssettings.PluralRes;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.StyleRes;
import com.oplus.wirelesssettings.dependent.EditListActivity;
import com.oplus.wirelesssettings.dependent.SelectableCursorAdapter;
import com.oplus.wirelesssettings.dependent.ViewModelFactory;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.StateListener;
import com.oplus.wirelesssettings.utils.WifiEntryNavigator;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.MenuRes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SavedWlanActivity extends EditListActivity
        implements COUIListView.ScrollMultiChoiceListener, SelectableCursorAdapter.ItemActionListener {
    /**
     * The cursor now handed to the adapter. This class owns it and closes it when the list becomes
     * empty and in onDestroy.
     */
    private Cursor savedCursor;
    private SelectableCursorAdapter adapter;
    /**
     * The edit action of the browse-mode menu. It is looked up again each time that menu is
     * inflated, and onScanChanged shows or hides it.
     */
    private MenuItem editMenuItem2;
    private SavedWlanViewModel viewModel;
    /**
     * Maps each cursor row id, which is the entry's index in the last list, to its WifiEntry so
     * that selected ids can be turned back into entries.
     */
    private final HashMap<Long, WifiEntry> entryMap = new HashMap<>();
    private final HashSet<Long> allIds = new HashSet<>();
    /**
     * Ids of entries that DeviceCapability.isDelNetDisabled reports as locked. These are never
     * added to a selection, and they are left out of totalCount.
     */
    private final HashSet<Long> nonDeletableIds = new HashSet<>();
    /**
     * Parallel copy of the inherited selectedItems set. It is saved in the instance state bundle
     * under "mSelectDelIds", and getSelectedEntries reads it to find the entries to forget.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    /**
     * Cached by updateEmptyState in onResume. While it is true, onEntriesChanged ignores new
     * lists.
     */
    private boolean isAirplaneMode = false;
    private boolean isDeleteDialogShowing = false;

    /**
     * The callback names do not match their roles: onReset enters edit mode, onStart leaves it,
     * onEnabled(true) builds the browse toolbar and onEnabled(false) builds the edit toolbar.
     */
    private StateListener editModeCallback = new StateListener() {
        @Override
        public void onEnabled(boolean enabled) {
            // The menu is cleared before inflating because both branches inflate into the same
            // toolbar. Without the clear, the edit and select-all items would pile up.
            toolbar.getMenu().clear();
            if (enabled) {
                toolbar.setNavigationIcon(backIcon);
                toolbar.setIsTitleCenterStyle(false);
                toolbar.inflateMenu(MenuRes.menu_edit);
                editMenuItem2 = toolbar.getMenu().findItem(ResourceIds2.edit);
                updateTitle();
            } else {
                toolbar.setNavigationIcon(null);
                toolbar.setIsTitleCenterStyle(true);
                toolbar.inflateMenu(MenuRes.menu_select_all);
                editMenuItem = toolbar.getMenu().findItem(ResourceIds2.select_all);
                // Resolves to this listener's own onStop, so the edit toolbar gets its count title
                // and the select-all label right after inflation.
                onStop();
                setSelectAllListener(editMenuItem);
            }
        }

        @Override
        public void onReset() {
            // Edit mode must be flagged before the toolbar switch, because updateTitle picks the
            // select_items title from isEditMode.
            isEditMode = true;
            if (adapter != null) {
                adapter.setSelectionMode(true);
                adapter.setAnimateCheckBox(true);
                adapter.setAnimateHide(true);
                adapter.notifyDataSetChanged();
            }
            onEnabled(false);
            // The done action is enabled only when something is already selected, for example by
            // the long-press that started edit mode.
            setDoneEnabled(selectedItems.size() > 0);
            setNavigationVisible(true);
            updateListPadding(true);
        }

        @Override
        public void onScanChanged(boolean scanning) {
            if (editMenuItem2 != null) {
                editMenuItem2.setVisible(scanning);
            }
        }

        @Override
        public void onStart() {
            // Leaving edit mode drops all selections in both sets, so a later edit session starts
            // empty.
            isEditMode = false;
            selectedItems.clear();
            selectedIds.clear();
            if (adapter != null) {
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();
            }
            setNavigationVisible(false);
            updateListPadding(false);
            if (adapter != null) {
                adapter.setAnimateCheckBox(true);
            }
            onEnabled(true);
            // Fresh entries are requested last. refreshList ignores data while isEditMode is true,
            // so any list that arrived during editing is applied only now.
            viewModel.refreshEntries();
        }

        @Override
        public void onStop() {
            updateTitle();
            onEditModeEnd();
        }

        public void setSelectAllListener(MenuItem menuItem) {
            if (menuItem == null) {
                return;
            }
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toggle rule: when every deletable entry is selected, the action deselects
                    // all. Otherwise it selects every deletable one. With 5 entries and 1 locked,
                    // totalCount is 4, so a tap with 4 selected clears the selection and a tap
                    // with 2 selected selects 4.
                    if (selectedItems.size() == totalCount) {
                        selectedItems.clear();
                        selectedIds.clear();
                    } else {
                        selectAllDeletable();
                    }
                    adapter.setSelectedIds(selectedItems);
                    adapter.notifyDataSetChanged();
                    setDoneEnabled(selectedItems.size() > 0);
                    updateTitle();
                    return true;
                }
            });
        }

        public void onEditModeEnd() {}

        public void updateTitle() {
            // The select-all label changes to deselect_all only when the count equals the number
            // of deletable entries.
            int selectedCount = selectedItems.size();
            if (editMenuItem != null) {
                editMenuItem.setTitle(selectedCount == totalCount ? StringRes.deselect_all : StringRes.select_all);
            }
            if (toolbar != null) {
                if (selectedCount > 0) {
                    // 编辑模式下显示所选项数量
                    toolbar.setTitle(getResources().getQuantityString(
                            PluralRes.selected_count, selectedCount, Integer.valueOf(selectedCount)));
                    return;
                }
                // 默认显示saved_network
                String defaultTitle = getString(isEditMode ? StringRes.select_items : StringRes.saved_network);
                setTitle(defaultTitle);
                toolbar.setTitle(defaultTitle);
            }
        }
    };

    private void updateEmptyState() {
        // Runs on each resume, so the Wi-Fi-unavailable message replaces the list whenever the
        // radio cannot be used.
        isAirplaneMode = CommonUtils.isWlanUnavailable(this);
        if (isAirplaneMode) {
            listView.setVisibility(View.GONE);
            emptyView.setText(StringRes.wlan_unavailable);
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (allIds.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            } else {
                // With no entries only the list is hidden here. The message is set below, and
                // contentView keeps whatever visibility refreshList last gave it.
                listView.setVisibility(View.GONE);
            }
            emptyView.setText(StringRes.no_saved_network);
        }
    }

    private Cursor buildCursor(List<WifiEntry> list) {
        // The columns follow the cursor-adapter convention of an "_id" column. Column 3 ("value")
        // is read by the item handlers to decide whether a row can be selected.
        String[] columns = {"_id", "title", "summary", "value"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        // One array is reused for every row, which is possible because MatrixCursor.addRow copies
        // the values into its own storage.
        Object[] objArr = new Object[4];
        // The three lookup tables are rebuilt from scratch so their ids always match the rows of
        // the new cursor. For example, a list of three entries yields ids 0, 1 and 2.
        allIds.clear();
        nonDeletableIds.clear();
        entryMap.clear();
        int length = list.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                WifiEntry wifi = list.get(i);
                // The row id is the list position, not a network id. Ids therefore only stay valid
                // until the next list is applied, which is why refreshList skips updates in edit
                // mode.
                objArr[0] = Integer.valueOf(i);
                objArr[1] = wifi.getTitle();
                objArr[2] = "";
                // 1 marks an entry that may be deleted
                objArr[3] = Integer.valueOf(DeviceCapability.isDelNetDisabled(wifi) ? 0 : 1);
                matrixCursor.addRow(objArr);
                if (DeviceCapability.isDelNetDisabled(wifi)) {
                    nonDeletableIds.add(Long.valueOf(i));
                }
                allIds.add(Long.valueOf(i));
                entryMap.put(Long.valueOf(i), wifi);
            }
        }
        return matrixCursor;
    }

    /**
     * Ids with no entry in entryMap, such as ids left over from before the last rebuild, are
     * skipped instead of producing null elements.
     */
    private HashSet<WifiEntry> getSelectedEntries() {
        HashSet<WifiEntry> hashSet = new HashSet<>();
        for (Long id : selectedIds) {
            WifiEntry wifi = entryMap.get(id);
            if (wifi != null) {
                hashSet.add(wifi);
            }
        }
        return hashSet;
    }

    private void initToolbar() {
        String title = getString(StringRes.saved_network);
        setTitle(title);
        toolbar.setNavigationContentDescription(StringRes.navigate_back);
        toolbar.setTitle(title);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Tapping edit enters edit mode, while cancel only acts when already editing and
                // returns to browse mode.
                if (itemId == ResourceIds2.edit) {
                    editModeCallback.onReset();
                } else if (itemId == ResourceIds2.cancel && isEditMode) {
                    editModeCallback.onStart();
                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        // Builds the initial browse-mode toolbar with the edit action and default title.
        editModeCallback.onEnabled(true);
    }

    private void initAdapter() {
        emptyView.setText(StringRes.no_saved_network);
        headerImage.setBackground(getDrawable(DrawableRes.list_background));
        // The adapter starts without a cursor. Rows appear once the first entry list reaches
        // refreshList.
        adapter = new SelectableCursorAdapter(this, null);
        adapter.setEnabledInSelection(false);
        adapter.setItemListener(this);
        listView.setAdapter(adapter);
        listView.setScrollMultiChoiceListener(this);
    }

    private void onNavigationClicked(View view) {
        finish();
    }

    private void onEntriesChanged(List<WifiEntry> all) {
        // Lists are dropped while Wi-Fi was unavailable at the last resume, so the unavailable
        // message is not overwritten by an empty or stale list.
        if (!isAirplaneMode) {
            refreshList(all);
        }
    }

    private void exitEditMode() {
        editModeCallback.onStart();
    }

    private void exitEditModeOnUiThread() {
        // The forget callback hands control back to the UI thread, because exiting edit mode
        // touches the toolbar, adapter and list views.
        runOnUiThread(() -> exitEditMode());
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // The entries are resolved from selectedIds at confirm time. When the view model signals
        // completion, edit mode ends and a new entry list is requested.
        viewModel.forgetWlanByNetworkIds(getSelectedEntries(), () -> exitEditModeOnUiThread());
    }

    private void onDeleteDialogDismissed(DialogInterface dialogInterface) {
        // Clearing the reference makes the next showDeleteDialog build a new dialog with a title
        // that matches the new selection count.
        dialog = null;
        isDeleteDialogShowing = false;
        // Restores the bottom navigation and list padding when the user backs out of the dialog
        // while still editing.
        if (isEditMode && !hasPendingChanges) {
            setNavigationVisible(true);
            updateListPadding(true);
        }
    }

    private void refreshList(List<WifiEntry> list) {
        // Blocking updates while editing keeps row ids, selections and entryMap consistent. A new
        // list could shift positions and make selected ids point at different networks.
        if (isEditMode) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "refresh, mIsEditMode not update");
            return;
        }
        if (list != null && list.size() != 0) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "refresh, size: " + list.size());
            savedCursor = buildCursor(list);
            listView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            // Only deletable entries count toward "all". For example, 6 entries with 2 locked give
            // totalCount 4, and select-all, the title and the dialog all compare against that 4.
            totalCount = allIds.size() - nonDeletableIds.size();
            adapter.changeCursor(savedCursor);
            // Shows the edit action because there is now at least one entry.
            editModeCallback.onScanChanged(true);
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "refresh, empty data");
        allIds.clear();
        nonDeletableIds.clear();
        entryMap.clear();
        totalCount = 0;
        editModeCallback.onScanChanged(false);
        // The cursor is closed and dropped because an empty result leaves nothing to show.
        if (savedCursor != null && !savedCursor.isClosed()) {
            savedCursor.close();
            savedCursor = null;
        }
        listView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds both selection sets with every id except the locked ones. When nothing is locked,
     * the whole id set is copied directly.
     */
    private void selectAllDeletable() {
        selectedItems.clear();
        selectedIds.clear();
        if (nonDeletableIds.size() > 0) {
            for (Long element : allIds) {
                long longValue = element;
                if (!nonDeletableIds.contains(longValue)) {
                    selectedItems.add(longValue);
                }
            }
            for (Long l : allIds) {
                if (!nonDeletableIds.contains(l)) {
                    selectedIds.add(l);
                }
            }
        } else {
            selectedItems.addAll(allIds);
            selectedIds.addAll(allIds);
        }
    }

    @Override
    public boolean onItemLongPress(int position) {
        // A long-press only starts edit mode. It is ignored while already editing, before the
        // adapter exists, or when business policy blocks Wi-Fi edits.
        if (isEditMode) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        if (DeviceCapability.isWifiEditDisabledForBusiness()) {
            return false;
        }
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Column 3 holds 0 for a locked entry. Returning true consumes the press without starting
        // edit mode.
        if (cursor.getInt(3) == 0) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + " ,this item is can not selected to remove");
            return true;
        }
        long id = cursor.getLong(0);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + "apId = " + id);
        // The pressed row becomes the first selection before onReset, so the edit toolbar opens
        // with a count title and the done action enabled.
        selectedItems.add(id);
        selectedIds.add(id);
        adapter.setSelectedIds(selectedItems);
        editModeCallback.onReset();
        return true;
    }

    @Override
    public void onItemClick(int position) {
        try {
            if (adapter == null) {
                return;
            }
            Cursor cursor = (Cursor) adapter.getItem(position);
            // In edit mode a tap toggles the row in both selection sets. In browse mode it opens
            // the network's details.
            if (isEditMode) {
                if (cursor.getInt(3) == 0) {
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + " ,this item is can not selected to remove");
                    return;
                }
                long id = cursor.getLong(0);
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + "apId = " + id);
                if (selectedItems.contains(id)) {
                    selectedItems.remove(id);
                } else {
                    selectedItems.add(id);
                }
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                adapter.setSelectedIds(selectedItems);
                adapter.notifyDataSetChanged();
                // onStop refreshes the title with the new count and the select-all label.
                editModeCallback.onStop();
                setDoneEnabled(selectedItems.size() > 0);
            } else {
                long id = cursor.getLong(0);
                WifiEntry wifiEntry = entryMap.get(id);
                // Details open only for an entry found in entryMap and only while Wi-Fi is
                // enabled.
                if (wifiEntry != null && DeviceCapability.isWifiEnabled(this)) {
                    WifiEntryNavigator.INSTANCE.launchDetails(this, wifiEntry, null);
                }
            }
        } catch (Exception exception) {
            WirelessLogUtils.logErrorWithThrowable("WS_WLAN_SavedWlan", "", exception);
        }
    }

    @Override
    public void onEditItemSelected() {
        // Guards against stacking a second delete dialog over one already shown.
        if (!isDialogShowing()) {
            showDeleteDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and only finishes the activity from browse mode.
        if (isEditMode) {
            editModeCallback.onStart();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "onCreate");
        // The view model comes from the shared factory, so it is kept across configuration changes
        // like other ViewModelProvider instances.
        viewModel = new ViewModelProvider(this, ViewModelFactory.getInstance(getApplication()))
                .get(SavedWlanViewModel.class);
        initToolbar();
        initAdapter();
        // The observer is tied to this activity's lifecycle, so lists are only delivered while it
        // is at least started.
        viewModel.getEntries().observe(this, all -> onEntriesChanged(all));
        viewModel.startTracking(getLifecycle());
    }

    @Override
    protected void onDestroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        // The cursor is closed after super.onDestroy, once the activity has finished tearing down.
        if (savedCursor != null && !savedCursor.isClosed()) {
            savedCursor.close();
            savedCursor = null;
        }
    }

    @Override
    public void onItemTouch(int position, View view) {
        // Same toggle as a tap in edit mode, used for touch-driven selection. It needs a non-null
        // view and the adapter.
        if (isEditMode && view != null && adapter != null) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            if (cursor.getInt(3) == 0) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + " ,this item is can not selected to remove");
                return;
            }
            long id = cursor.getLong(0);
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "position = " + position + "apId = " + id);
            if (selectedItems.contains(id)) {
                selectedItems.remove(id);
            } else {
                selectedItems.add(id);
            }
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            adapter.setSelectedIds(selectedItems);
            adapter.notifyDataSetChanged();
            editModeCallback.onStop();
            setDoneEnabled(selectedItems.size() > 0);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "onRestoreInstanceState mIsEditMode = " + isEditMode);
            // Only selectedIds is read from the bundle here. Edit mode is entered again when
            // isEditMode is already set and selectedItems is non-null.
            selectedIds = (HashSet<Long>) bundle.getSerializable("mSelectDelIds");
            if (selectedItems != null && isEditMode) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "onRestoreInstanceState mIds.size =" + selectedItems.size());
                adapter.setSelectedIds(selectedItems);
                editModeCallback.onReset();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "onResume");
        updateEmptyState();
        // The edit action is disabled under the business restriction and hidden when Wi-Fi is
        // unavailable or there are no entries.
        if (toolbar != null && toolbar.getMenu() != null) {
            MenuItem findItem = toolbar.getMenu().findItem(ResourceIds2.edit);
            if (findItem != null) {
                findItem.setEnabled(!DeviceCapability.isWifiEditDisabledForBusiness());
                findItem.setVisible(!isAirplaneMode && allIds.size() > 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("mSelectDelIds", selectedIds);
    }

    protected void showDeleteDialog() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_SavedWlan", "showDeleteDialog");
        // Cleared before the dialog appears, so the dismiss handler restores the edit-mode
        // navigation unless something sets the flag again meanwhile.
        hasPendingChanges = false;
        int size = selectedItems.size();
        if (dialog == null) {
            String title;
            String message;
            int buttonResId;
            // The "all" wording is checked first, so choosing the only deletable entry (size 1,
            // totalCount 1) gets the delete-all title. With 2 of 3 selected the plural title gets
            // the count 2.
            if (size == totalCount) {
                title = getString(StringRes.delete_all_title);
                int msgId = StringRes.delete_networks_message;
                message = getString(msgId);
                buttonResId = StringRes.delete_all_button;
            } else {
                if (size == 1) {
                    title = getString(StringRes.delete_one_title);
                    int msgId = StringRes.delete_one_message;
                    message = getString(msgId);
                } else {
                    title = getResources().getQuantityString(PluralRes.delete_networks_title, size, Integer.valueOf(size));
                    int msgId = StringRes.delete_networks_message;
                    message = getString(msgId);
                }
                buttonResId = StringRes.delete_button;
            }
            String neutralText = getString(buttonResId);
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this, StyleRes.alert_dialog_theme);
            builder.setTitle(title);
            builder.setMessage(message);
            // The confirming action sits on the neutral button. The negative button just
            // dismisses, which triggers onDeleteDialogDismissed.
            builder.setNeutralButton(neutralText, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i));
            builder.setNegativeButton(StringRes.cancel, (DialogInterface.OnClickListener) null);
            builder.setOnDismissListener(dialogInterface -> onDeleteDialogDismissed(dialogInterface));
            dialog = builder.show();
        }
        // Showing a window on a finishing activity can fail, so the dialog is only displayed while
        // the activity is alive.
        if (!isFinishing()) {
            dialog.show();
            isDeleteDialogShowing = true;
        }
    }
}
