/*
 * Holds two int id constants, grouped here as layout ids.
 */
package app.resources.ids;

public final class LayoutIds {
    public static final int layout7f030019 = 2130903065;
    public static final int layout7f030020 = 2130903072;
}
