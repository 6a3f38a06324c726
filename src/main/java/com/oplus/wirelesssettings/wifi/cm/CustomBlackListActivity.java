/*
 * Screen listing blocked hotspot clients, where the user can select clients and unblock them. Each
 * list delivered by BlockedClientsViewModel replaces clients and rebuilds a MatrixCursor whose _id
 * is the index into clients. Selection is kept as those ids in selectedItems, with every current
 * id in allIds. editModeController switches the toolbar and adapter between normal mode and
 * selection mode. A confirmed delete maps the selected ids back to clients, asks the view model to
 * remove them and reload, then returns to normal mode. The screen closes when a satellite network
 * comes into use.
 */
package com.oplus.wirelesssettings.wifi.cm;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.garberex.appcompat.list.COUIListView;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.MenuRes;
import com.oplus.wirelesssettings.PluralRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.dependent.EditListActivity;
import com.oplus.wirelesssettings.dependent.SelectableCursorAdapter;
import com.oplus.wirelesssettings.utils.SatelliteManager;
import com.oplus.wirelesssettings.utils.StateListener;
import com.oplus.wirelesssettings.utils.WirelessActivityManager;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.TetherViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import oplus.net.wifi.HotspotClient;

public class CustomBlackListActivity extends EditListActivity implements COUIListView.ScrollMultiChoiceListener, SelectableCursorAdapter.ItemActionListener, SatelliteManager.SatelliteStateChangeListener {
    private static final String TAG = "WS_WLAN_CustomBlackListActivity";
    /**
     * Every _id in the current cursor; used by select-all and by the all-selected shortcut in
     * deleteSelected.
     */
    private HashSet<Long> allIds = new HashSet<>();
    private SelectableCursorAdapter adapter;
    /**
     * Replaced by each LiveData value; its indices must match the cursor ids, because
     * deleteSelected looks clients up by id.
     */
    private List<HotspotClient> clients = new ArrayList<>();
    /**
     * Owned here: closed when a new cursor replaces it and in onDestroy.
     */
    private Cursor cursor;
    /**
     * Edit entry of the normal-mode menu; hidden when the list is empty.
     */
    private MenuItem deleteItem;
    /**
     * Drives the two modes: onEnabled(true/false) rebuilds the toolbar for normal or selection
     * mode, onReset enters selection mode, onStart leaves it, and onStop refreshes the title.
     */
    private StateListener editModeController = new StateListener() {

        @Override
        public void onEnabled(boolean normalMode) {
            // The menu is cleared first so the other mode's menu does not stack onto it, and the
            // item fields are looked up again after each inflate.
            CustomBlackListActivity.this.toolbar.getMenu().clear();
            if (normalMode) {
                CustomBlackListActivity.this.toolbar.setNavigationIcon(CustomBlackListActivity.this.backIcon);
                CustomBlackListActivity.this.toolbar.setIsTitleCenterStyle(false);
                CustomBlackListActivity.this.toolbar.inflateMenu(MenuRes.blackListNormal);
                CustomBlackListActivity.this.deleteItem = CustomBlackListActivity.this.toolbar.getMenu().findItem(ResourceIds2.menuEdit);
                updateTitle();
                return;
            }
            CustomBlackListActivity.this.toolbar.setNavigationIcon(null);
            CustomBlackListActivity.this.toolbar.setIsTitleCenterStyle(true);
            CustomBlackListActivity.this.toolbar.inflateMenu(MenuRes.blackListEdit);
            CustomBlackListActivity.this.editMenuItem = CustomBlackListActivity.this.toolbar.getMenu().findItem(ResourceIds2.menuSelectAll);
            // Resolves to this listener's own onStop, which refreshes the title, not to the
            // activity's onStop.
            onStop();
            bindSelectAllItem(CustomBlackListActivity.this.editMenuItem);
        }

        @Override
        public void onReset() {
            // The flag is set before onEnabled(false) so that updateTitle picks the selection-mode
            // title.
            CustomBlackListActivity.this.isEditMode = true;
            if (CustomBlackListActivity.this.adapter != null) {
                CustomBlackListActivity.this.adapter.setSelectionMode(true);
                CustomBlackListActivity.this.adapter.setAnimateCheckBox(true);
                CustomBlackListActivity.this.adapter.setAnimateHide(true);
                CustomBlackListActivity.this.adapter.notifyDataSetChanged();
            }
            onEnabled(false);
            // Done starts enabled when there is already a selection, for example the row picked by
            // a long press.
            CustomBlackListActivity.this.setDoneEnabled(CustomBlackListActivity.this.selectedItems.size() > 0);
            CustomBlackListActivity.this.setNavigationVisible(true);
            CustomBlackListActivity.this.updateListPadding(true);
        }

        @Override
        public void onStart() {
            CustomBlackListActivity.this.isEditMode = false;
            // Leaving selection mode discards the selection before the adapter is redrawn.
            CustomBlackListActivity.this.selectedItems.clear();
            if (CustomBlackListActivity.this.adapter != null) {
                CustomBlackListActivity.this.adapter.setSelectionMode(false);
                CustomBlackListActivity.this.adapter.notifyDataSetChanged();
            }
            CustomBlackListActivity.this.setNavigationVisible(false);
            CustomBlackListActivity.this.updateListPadding(false);
            if (CustomBlackListActivity.this.adapter != null) {
                CustomBlackListActivity.this.adapter.setAnimateCheckBox(true);
            }
            onEnabled(true);
        }

        @Override
        public void onStop() {
            updateTitle();
            onStopCleanup();
        }

        @Override
        public void onScanChanged(boolean visible) {
            if (CustomBlackListActivity.this.deleteItem != null) {
                CustomBlackListActivity.this.deleteItem.setVisible(visible);
            }
        }

        public void onStopCleanup() {
        }

        public void bindSelectAllItem(MenuItem menuItem) {
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override // android.view.MenuItem.OnMenuItemClickListener
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Acts as a toggle. With 3 rows and 1 selected, all 3 ids are added, so
                        // size equals totalCount; the next tap clears them.
                        if (CustomBlackListActivity.this.selectedItems.size() == CustomBlackListActivity.this.totalCount) {
                            CustomBlackListActivity.this.selectedItems.clear();
                        } else {
                            CustomBlackListActivity.this.selectedItems.addAll(CustomBlackListActivity.this.allIds);
                        }
                        CustomBlackListActivity.this.adapter.setSelectedIds(CustomBlackListActivity.this.selectedItems);
                        CustomBlackListActivity.this.adapter.notifyDataSetChanged();
                        CustomBlackListActivity.this.setDoneEnabled(CustomBlackListActivity.this.selectedItems.size() > 0);
                        updateTitle();
                        return true;
                    }
                });
            }
        }

        public void updateTitle() {
            int size = CustomBlackListActivity.this.selectedItems.size();
            if (CustomBlackListActivity.this.editMenuItem != null) {
                // The select-all entry reads as deselect-all only when every row is selected.
                CustomBlackListActivity.this.editMenuItem.setTitle(size == CustomBlackListActivity.this.totalCount ? StringRes.deselectAll : StringRes.selectAll);
            }
            if (CustomBlackListActivity.this.toolbar != null) {
                // With a selection, the toolbar shows the plural count; otherwise it shows the
                // mode title, which is also set as the activity title.
                if (size > 0) {
                    CustomBlackListActivity.this.toolbar.setTitle(CustomBlackListActivity.this.getResources().getQuantityString(PluralRes.selectedItemsCount, size, Integer.valueOf(size)));
                    return;
                }
                String string = CustomBlackListActivity.this.getString(CustomBlackListActivity.this.isEditMode ? StringRes.selectItems : StringRes.blockedListTitle);
                CustomBlackListActivity.this.setTitle(string);
                CustomBlackListActivity.this.toolbar.setTitle(string);
            }
        }
    };
    private BlockedClientsViewModel viewModel;

    // Rows use the list index as _id, so selected ids map back to positions in clients.
    private void buildCursor() {
        // The value column is always 1; title and summary carry the client's name and MAC address.
        String[] columns = {"_id", "title", "summary", "value"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        int size = this.clients.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HotspotClient hotspotClient = this.clients.get(i);
                // The _id is the list index, which is what selection ids and deleteSelected rely
                // on.
                row[0] = Integer.valueOf(i);
                row[1] = hotspotClient.name;
                row[2] = hotspotClient.deviceAddress;
                row[3] = 1;
                matrixCursor.addRow(row);
            }
        }
        // The old cursor is closed only after the new one is built.
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
            this.cursor = null;
        }
        this.cursor = matrixCursor;
    }

    private BlockedClientsViewModel createViewModel() {
        // The factory supplies the view model, which ViewModelProvider keeps for this activity
        // across configuration changes.
        return new ViewModelProvider(this, TetherViewModelFactory.getInstance(getApplication())).get(BlockedClientsViewModel.class);
    }

    private void setupToolbar() {
        String string = getString(StringRes.blockedListTitle);
        setTitle(string);
        this.toolbar.setTitle(string);
        this.toolbar.setNavigationContentDescription(StringRes.navigateBack);
        this.toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(menuItem));
        this.toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        // The screen starts in normal mode.
        this.editModeController.onEnabled(true);
    }

    private void setupListView() {
        this.emptyView.setText(StringRes.noBlockedDevices);
        this.headerImage.setBackground(getDrawable(DrawableRes.emptyBlockedList));
        this.adapter = new SelectableCursorAdapter(this, null);
        this.adapter.setItemListener(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setScrollMultiChoiceListener(this);
        // The header is added as not selectable and takes list position 0, which is why
        // onItemTouch subtracts one.
        View inflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(LayoutRes.blackListHeader, null);
        this.listView.addHeaderView(inflate, null, false);
        ((TextView) inflate.findViewById(android.R.id.summary)).setText(StringRes.blockedListSummary);
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == ResourceIds2.menuEdit) {
            this.editModeController.onReset();
        } else if (itemId == ResourceIds2.menuCancel && this.isEditMode) {
            this.editModeController.onStart();
        }
        return true;
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void deleteSelected() {
        int clientCount = this.allIds.size();
        int checkedCount = this.selectedItems.size();
        WirelessLogUtils.logDebugIfEnabled(TAG, "startDelete totalCount:" + clientCount + ",checkedCount:" + checkedCount);
        if (this.viewModel != null && checkedCount > 0) {
            // When every row is selected, the whole clients list is passed instead of a subset
            // being built.
            if (checkedCount == clientCount) {
                this.viewModel.deleteBlockedClients(this.clients);
            } else {
                HashSet<Long> selectedIds = new HashSet<>(this.selectedItems);
                List<HotspotClient> selectedClients = new ArrayList<>();
                for (Long id : selectedIds) {
                    // Each id is cast back to an index into clients; this holds only while clients
                    // is the list the cursor was built from.
                    HotspotClient hotspotClient = this.clients.get((int) id.longValue());
                    if (hotspotClient != null) {
                        selectedClients.add(hotspotClient);
                    }
                }
                this.viewModel.deleteBlockedClients(selectedClients);
            }
            // The reload is queued behind the delete on the view model's thread, so the list it
            // delivers no longer contains the removed clients.
            this.viewModel.loadBlockedClients();
        }
    }

    private void refreshList() {
        buildCursor();
        // Empty list: allIds ends up empty, the edit entry is hidden, and the empty-content view
        // replaces the list (8 is GONE, 0 is VISIBLE).
        if (this.cursor.getCount() == 0) {
            collectIds(this.cursor);
            this.allIds.clear();
            this.editModeController.onScanChanged(false);
            this.listView.setVisibility(8);
            this.contentView.setVisibility(0);
            return;
        }
        this.listView.setVisibility(0);
        this.contentView.setVisibility(8);
        // totalCount is updated only for a non-empty list; select-all and the title compare
        // against it.
        this.totalCount = this.cursor.getCount();
        this.adapter.changeCursor(this.cursor);
        collectIds(this.cursor);
        this.editModeController.onScanChanged(true);
    }

    private void onClientsLoaded(List<HotspotClient> list) {
        this.clients = list;
        refreshList();
    }

    @Override
    public boolean onItemLongPress(int position) {
        // A long press while already selecting is ignored; otherwise it selects that row and
        // enters selection mode.
        if (this.isEditMode) {
            return false;
        }
        if (this.adapter == null) {
            return false;
        }
        // Column 0 is the _id, that is, the client's index.
        long id = ((Cursor) this.adapter.getItem(position)).getLong(0);
        WirelessLogUtils.logDebugIfEnabled(TAG, "position = " + position + "ap = " + id);
        this.selectedItems.add(Long.valueOf(id));
        this.adapter.setSelectedIds(this.selectedItems);
        this.editModeController.onReset();
        return true;
    }

    @Override
    public void onItemClick(int position) {
        try {
            if (this.isEditMode && this.adapter != null) {
                long id = ((Cursor) this.adapter.getItem(position)).getLong(0);
                WirelessLogUtils.logDebugIfEnabled(TAG, "position = " + position + "ap = " + id);
                if (this.selectedItems.contains(Long.valueOf(id))) {
                    this.selectedItems.remove(Long.valueOf(id));
                } else {
                    this.selectedItems.add(Long.valueOf(id));
                }
                this.adapter.setSelectedIds(this.selectedItems);
                this.adapter.notifyDataSetChanged();
                // The controller's onStop refreshes the title and the select-all text for the new
                // selection size.
                this.editModeController.onStop();
                setDoneEnabled(this.selectedItems.size() > 0);
            }
        } catch (Exception e) {
            WirelessLogUtils.logErrorWithThrowable(TAG, "", e);
        }
    }

    public void collectIds(Cursor cursor2) {
        this.allIds.clear();
        if (cursor2 != null && cursor2.getCount() > 0) {
            // Rewinding to -1 makes the loop start at the first row whatever position the cursor
            // was left at.
            cursor2.moveToPosition(-1);
            while (cursor2.moveToNext()) {
                this.allIds.add(Long.valueOf(cursor2.getLong(0)));
            }
        }
    }

    @Override
    public void onEditItemSelected() {
        if (this.viewModel != null) {
            deleteSelected();
            this.editModeController.onStart();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves that mode instead of closing the screen.
        if (this.isEditMode) {
            this.editModeController.onStart();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate");
        setupToolbar();
        setupListView();
        UserActionStatistics.reportCommonEvent(this, "2010203", 201020303, null);
        this.viewModel = createViewModel();
        // The observer follows this activity's lifecycle; loadBlockedClients then posts the first
        // query, whose result arrives through onClientsLoaded.
        this.viewModel.getClientsLiveData().observe(this, list -> onClientsLoaded(list));
        this.viewModel.loadBlockedClients();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is torn down.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        super.onDestroy();
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
            this.cursor = null;
        }
    }

    // Position 0 is the list header, so item positions are shifted by one.
    @Override
    public void onItemTouch(int listPosition, View view) {
        if (listPosition != 0) {
            // position is the adapter position; from here the toggle matches onItemClick.
            int position = listPosition - 1;
            if (this.isEditMode && view != null && this.adapter != null) {
                long id = ((Cursor) this.adapter.getItem(position)).getLong(0);
                WirelessLogUtils.logDebugIfEnabled(TAG, "position = " + position + "ap = " + id);
                if (this.selectedItems.contains(Long.valueOf(id))) {
                    this.selectedItems.remove(Long.valueOf(id));
                } else {
                    this.selectedItems.add(Long.valueOf(id));
                }
                this.adapter.setSelectedIds(this.selectedItems);
                this.adapter.notifyDataSetChanged();
                this.editModeController.onStop();
                setDoneEnabled(this.selectedItems.size() > 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onRestoreInstanceState mIsEditMode = " + this.isEditMode);
            // If selection mode and a selection are present once the parent has restored state,
            // the selection is reapplied to the adapter and selection mode is entered again.
            if (this.selectedItems != null && this.isEditMode) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onRestoreInstanceState mIds.size =" + this.selectedItems.size());
                this.adapter.setSelectedIds(this.selectedItems);
                this.editModeController.onReset();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the size of the list held at this moment, which may still be the initial empty
        // list because loading is asynchronous.
        List<HotspotClient> list = this.clients;
        int clientCount = 0;
        if (list != null) {
            clientCount = list.size();
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("softap_cm_black_list_number", String.valueOf(clientCount));
        UserActionStatistics.reportCommonEvent(this, "2010203", 201020305, hashMap);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        WirelessActivityManager.getInstance().scheduleAutoExit();
        // The satellite listener is active only between onStart and onStop.
        SatelliteManager.INSTANCE.addListener(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WirelessActivityManager.getInstance().scheduleCheckPages();
        SatelliteManager.INSTANCE.removeListener(this);
    }

    @Override // com.oplus.wirelesssettings.utils.SatelliteManager.SatelliteStateChangeListener
    public void onUsingSatelliteNetworkChange(boolean isUsingSatellite) {
        // Switching to a satellite network closes the screen; switching away is ignored.
        if (isUsingSatellite) {
            finish();
        }
    }

}
