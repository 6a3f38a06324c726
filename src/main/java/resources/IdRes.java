/*
 * Names the app's view ids for the alert dialog's collapsed, expanded and resizable panels and its
 * message scroll view.
 */
package resources;

import com.oplus.wirelesssettings.R;

/**
 * View ids of the alert dialog panels.
 */
public final class IdRes {
    public static final int collapsedPanel = R.id.collapsedPanel;
    public static final int expandedPanel = R.id.expandedPanel;
    public static final int messageScrollView = R.id.messageScrollView;
    public static final int resizablePanel = R.id.resizablePanel;
}
