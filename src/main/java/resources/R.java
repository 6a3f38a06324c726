package resources;

/**
 * Resource ids used by the theme and icon helpers, taken from the app's R.
 */
public final class R {
    public static final class bool {
        public static final int isTablet = com.oplus.wirelesssettings.R.bool.is_tablet;
    }

    public static final class dimen {
        public static final int iconSize = com.oplus.wirelesssettings.R.dimen.icon_size;
    }

    public static final class style {
        public static final int appTheme = com.oplus.wirelesssettings.R.style.AppTheme;
    }
}
