/*
 * Shows one hotspot client as a preference row: it holds a HotspotClient, orders itself against
 * other rows by that client's connection time, and on each bind wires the stored click listener
 * onto the detail area and shows the status icon. The listener is read only during
 * onBindViewHolder, so setClickListener must be called before the row is bound (or rebound) to
 * take effect.
 */
package com.oplus.wirelesssettings.wifi.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.wirelesssettings.LayoutRes;
import com.oplus.wirelesssettings.ResourceIds2;

import oplus.net.wifi.HotspotClient;

public class ApPreference extends COUIPreference {
    private HotspotClient connectedClient;
    private ImageView statusIcon = null;
    private View.OnClickListener clickListener = null;
    private LinearLayout clientLayout = null;

    public ApPreference(Context context) {
        this(context, null);
        // Only this single-argument constructor sets the row layout; rows built through the
        // attribute-set constructors keep whatever layout their attributes or the parent class
        // supply.
        setLayoutResource(LayoutRes.apPreference);
    }

    public ApPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ApPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public ApPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    // Newer connection times sort first; otherwise fall back to the default ordering.
    @Override // androidx.preference.Preference
    public int compareTo(Preference preference) {
        // Falls back to the parent ordering unless both rows are ApPreference instances holding a
        // client.
        if (this.connectedClient == null || !(preference instanceof ApPreference)) {
            return super.compareTo(preference);
        }
        ApPreference apPreference = (ApPreference) preference;
        if (apPreference.getConnectedClient() == null) {
            return super.compareTo(preference);
        }
        // conTime is compared as a string, in reverse: with this at "09:30" and the other at
        // "10:05", "10:05".compareTo("09:30") is positive, so this row sorts after the other. If
        // either time is null, the parent ordering decides.
        if (this.connectedClient.conTime != null && apPreference.getConnectedClient().conTime != null) {
            return apPreference.getConnectedClient().conTime.compareTo(this.connectedClient.conTime);
        }
        return super.compareTo(preference);
    }

    public HotspotClient getConnectedClient() {
        return this.connectedClient;
    }

    public void setConnectedClient(HotspotClient hotspotClient) {
        this.connectedClient = hotspotClient;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // The detail layout may be absent from the bound view, so both lookups are null-checked;
        // the listener current at bind time is attached.
        LinearLayout linearLayout = (LinearLayout) preferenceViewHolder.findViewById(ResourceIds2.clientDetailLayout);
        this.clientLayout = linearLayout;
        if (linearLayout != null) {
            linearLayout.setClickable(true);
            this.clientLayout.setOnClickListener(this.clickListener);
        }
        ImageView imageView = (ImageView) preferenceViewHolder.findViewById(ResourceIds2.clientDetailIcon);
        this.statusIcon = imageView;
        if (imageView != null) {
            // 0 is View.VISIBLE.
            imageView.setVisibility(0);
        }
    }
}
