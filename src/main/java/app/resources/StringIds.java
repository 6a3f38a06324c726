/*
 * One int constant, a compile-time value javac copies into each reader.
 */
package app.resources;

public final class StringIds {
    public static final int firstId = 2131623942;
}
