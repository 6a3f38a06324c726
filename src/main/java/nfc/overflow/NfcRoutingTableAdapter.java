/*
 * An adapter over a list of RoutingService held by reference, where each row's id is its position.
 * notifyDataSetChanged queries NfcOverflowHelper again and replaces the list's contents in place
 * before the base class tells the views. The caller's list therefore changes too, and it must be
 * mutable.
 */
package nfc.overflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the routing table screen: each service's name with the AIDs it routes and the room they
 * take.
 */
public class NfcRoutingTableAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<NfcOverflowHelper.RoutingService> mServices;

    public NfcRoutingTableAdapter(Context context, List<NfcOverflowHelper.RoutingService> services) {
        mContext = context;
        mServices = services;
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public NfcOverflowHelper.RoutingService getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Reads the services again, so a new overflow shows the table as it now stands. */
    @Override
    public void notifyDataSetChanged() {
        // The services are read before the list is cleared, so a failing query leaves the old rows
        // in place.
        final List<NfcOverflowHelper.RoutingService> fresh = NfcOverflowHelper.getInstance(mContext).getRoutingServices();
        mServices.clear();
        mServices.addAll(fresh);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both of its text views are overwritten below.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        // For a service with three AIDs of 14 hex characters, the second line reads "3 AID · 33 B"
        // after the package name, since each AID counts half its characters plus a 4-byte header.
        final NfcOverflowHelper.RoutingService service = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(service.label);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                service.component.getPackageName() + " · " + service.aidCount + " AID · " + service.size + " B");
        return view;
    }
}
