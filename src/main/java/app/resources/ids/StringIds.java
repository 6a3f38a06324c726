/*
 * Holds three int id constants, grouped here as string ids.
 */
package app.resources.ids;

public final class StringIds {
    public static final int string7f100121 = 2131755297;
    public static final int string7f100186 = 2131755398;
    public static final int string7f100199 = 2131755417;
}
