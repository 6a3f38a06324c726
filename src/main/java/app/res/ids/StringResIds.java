/*
 * Resource id for one string, held as a single constant.
 */
package app.res.ids;

/**
 * Resource id.
 */
public final class StringResIds {

    public static final int stringResId = 0x7f0f0002;
}
