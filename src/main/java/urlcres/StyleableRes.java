/*
 * Re-exports the ratio card and details views' styleable attribute arrays and index ids under
 * short names, so view code can read its attributes without naming the generated resource class.
 */
package urlcres;

import com.oplus.wirelesssettings.R;

/**
 * Styleable ids of the leaflet views.
 */
public final class StyleableRes {
    public static final int ratio = R.styleable.RatioCardView_ratio;
    public static final int[] ratioStyleable = R.styleable.RatioCardView;
    public static final int showTooltip = R.styleable.SocDetailsView_showTooltip;
    public static final int[] socDetailsStyleable = R.styleable.SocDetailsView;
    public static final int subtitle = R.styleable.SocDetailsView_subtitle;
    public static final int title = R.styleable.SocDetailsView_title;
    public static final int tooltipText = R.styleable.SocDetailsView_tooltipText;
}
