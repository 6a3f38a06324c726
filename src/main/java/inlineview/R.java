package inlineview;

/**
 * Resource ids used by the inline view host, taken from the app's R.
 */
public final class R {
    public static final class id {
        public static final int layoutId = com.oplus.wirelesssettings.R.id.layoutId;
    }
}
