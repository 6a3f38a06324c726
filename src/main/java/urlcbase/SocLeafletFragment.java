/*
 * Builds its view in code: a ScrollView around a vertical LinearLayout, into which the details
 * layout is inflated. It then fills the title with Build.SOC_MODEL and the subtitle with
 * Build.SOC_MANUFACTURER.
 */
package urlcbase;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import urlcres.IdRes;
import urlcres.LayoutIds;

/**
 * The chip leaflet: the device's system-on-chip model and maker in the details layout.
 */
public class SocLeafletFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout details = new LinearLayout(inflater.getContext());
        details.setOrientation(LinearLayout.VERTICAL);
        // Attaching the inflated layout to details lets the lookups below find the title and
        // subtitle views, and the outer ScrollView lets long content scroll.
        inflater.inflate(LayoutIds.socDetailsLayout, details, true);
        ((TextView) details.findViewById(IdRes.titleView)).setText(Build.SOC_MODEL);
        ((TextView) details.findViewById(IdRes.subtitleView)).setText(Build.SOC_MANUFACTURER);
        scroll.addView(details);
        return scroll;
    }
}
