/*
 * Holds two int id constants, grouped here as color ids.
 */
package app.resources.ids;

public final class ColorIds {
    public static final int color7f05000d = 2131034125;
    public static final int color7f050017 = 2131034135;
}
