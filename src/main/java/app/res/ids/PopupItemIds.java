/*
 * Resource ids for the popup header, list, item and popup layouts, held as constants.
 */
package app.res.ids;

/**
 * Resource ids.
 */
public final class PopupItemIds {

    public static final int layoutHeader = 0x7f030005;
    public static final int layoutList = 0x7f030006;
    public static final int layoutItem = 0x7f030007;
    public static final int layoutPopup = 0x7f030011;
}
