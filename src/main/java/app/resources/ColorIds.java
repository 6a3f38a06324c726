/*
 * Two int constants; javac copies their compile-time values into each reader.
 */
package app.resources;

public final class ColorIds {
    public static final int firstId = 2131034121;
    public static final int secondId = 2131034137;
}
