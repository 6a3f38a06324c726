/*
 * Three int constants whose values javac inlines into every reader.
 */
package app.resources;

public final class IntegerIds {
    public static final int firstId = 2131361810;
    public static final int secondId = 2131361820;
    public static final int thirdId = 2131361885;
}
