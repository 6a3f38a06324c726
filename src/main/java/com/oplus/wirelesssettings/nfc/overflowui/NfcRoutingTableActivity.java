/*
 * A screen that lists the routing services held by NfcOverflowHelper, under a header saying the
 * table is full. While resumed, it registers its own receiver for the table-full broadcast so it
 * can refresh the list. It also keeps a lock-guarded static resumed flag that NfcOverflowReceiver
 * reads to decide whether to launch it. onCreate adds the header before setting the adapter, and
 * onResume and onPause pair the receiver registration with the flag updates.
 */
package com.oplus.wirelesssettings.nfc.overflowui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.BaseSettingsActivity2;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import nfc.overflow.NfcOverflowHelper;
import nfc.overflow.NfcRoutingTableAdapter;

public class NfcRoutingTableActivity extends BaseSettingsActivity2 {
    private ListView listView;
    private NfcRoutingTableAdapter routingTableAdapter;
    private RoutingTableFullReceiver routingTableFullReceiver;
    private NfcOverflowHelper routingTableManager;
    /**
     * The flag is static so the broadcast receiver can read it without an instance. The lock keeps
     * reads and writes consistent across callers.
     */
    private static final Object resumedLock = new Object();
    /**
     * Starts false, so before the first onResume the activity counts as not resumed and a
     * broadcast will launch it.
     */
    private static Boolean resumed = false;

    private void addTableFullHeader() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent because ListView attaches it as a header row.
        View convertView = inflater.inflate(LayoutRes.nfc_routing_table_header, null, false);
        TextView title = (TextView) convertView.findViewById(android.R.id.title);
        title.setText(getResources().getString(StringRes.nfc_routing_table_header_title));
        title.setVisibility(View.VISIBLE);
        // This runs before setupListView sets the adapter. On older platform levels, ListView
        // accepts headers only before an adapter is set.
        listView.addHeaderView(convertView);
    }

    private void setupListView(){
        // Rows and the header are drawn without divider lines.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        // Services are read from the helper once, here. Later broadcasts only call
        // notifyDataSetChanged on this adapter.
        routingTableAdapter =
            new NfcRoutingTableAdapter(
                this,
                routingTableManager.getRoutingServices());
        listView.setAdapter(routingTableAdapter);
    }

    public static boolean isActivityResumed() {
        synchronized (resumedLock) {
            return resumed;
        }
    }
    @SuppressLint("WrongConstant")
    private void registerRoutingTableFullReceiver() {
        routingTableFullReceiver = new RoutingTableFullReceiver();
        IntentFilter filter = new IntentFilter("nfc.intent.action.AID_ROUTING_TABLE_FULL");
        // The receiver is registered as exported so that a table-full broadcast from outside this
        // app can reach it.
        registerReceiver(routingTableFullReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void setResumed(boolean isResumed) {
        synchronized (resumedLock) {
            resumed = isResumed;
        }
    }

    private void unregisterRoutingTableFullReceiver() {
        if (routingTableFullReceiver != null) {
            try {
                // Failures, such as unregistering a receiver that is not registered, are logged
                // and swallowed so onPause still clears the flag.
                unregisterReceiver(routingTableFullReceiver);
            } catch (Exception e) {
                WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "unregisterRoutingTableFull Exception: " + e);
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return StringRes.nfc_routing_table_title;
    }
    @Override
    protected void setupContent() {
        setContentView(LayoutRes.activity_nfc_routing_table);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routingTableManager = NfcOverflowHelper.getInstance(this);
        listView = findViewById(ResourceIds2.routing_table_list);
        addTableFullHeader();
        setupListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "onDestroy");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "Click back");
                // The home/up button closes this screen rather than navigating to a parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "onPause");
        // Once unregistered and marked not resumed, a new broadcast makes NfcOverflowReceiver
        // start the activity instead of refreshing the list.
        unregisterRoutingTableFullReceiver();
        setResumed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "onResume");
        registerRoutingTableFullReceiver();
        // The flag becomes true only after registration, so when the flag reads true the refresh
        // receiver is already listening.
        setResumed(true);
    }
    private class RoutingTableFullReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WirelessLogUtils.logDebugIfEnabled("NfcRoutingTableActivity", "onReceive");
            if ("nfc.intent.action.AID_ROUTING_TABLE_FULL".equals(intent.getAction())) {
                if (routingTableAdapter != null) {
                    // Only the list rows are refreshed; the header stays as built in onCreate.
                    routingTableAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
