/*
 * Holds four int id constants, grouped here as dimension ids and looked up by name.
 */
package app.resources.ids;

public final class DimenIds {
    public static final int dimen7f060027 = 2131099687;
    public static final int dimen7f060396 = 2131100566;
    public static final int dimen7f060398 = 2131100568;
    public static final int dimen7f06039a = 2131100570;
}
