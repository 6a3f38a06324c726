/*
 * Two int constants with compile-time values that javac copies into each class reading them.
 */
package app.resources;

public final class BoolIds {
    public static final int firstId = 2131689475;
    public static final int secondId = 2131689476;
}
