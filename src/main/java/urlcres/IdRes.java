/*
 * Exposes the app's view ids for the leaflet page under these names, so leaflet code looks them up
 * here.
 */
package urlcres;

import com.oplus.wirelesssettings.R;

/**
 * View ids of the leaflet page.
 */
public final class IdRes {
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int iconView = R.id.iconView;
    public static final int subtitleView = R.id.subtitleView;
    public static final int titleView = R.id.titleView;
}
