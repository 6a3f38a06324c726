package resources;

import com.oplus.wirelesssettings.R;

/**
 * Dialog window animation styles by screen size.
 */
public final class StyleRes {
    public static final int defaultModeStyle = R.style.DialogAnimDefault;
    public static final int largeScreenStyle = R.style.DialogAnimLargeScreen;
    public static final int normalScreenStyle = R.style.DialogAnimNormalScreen;
}
