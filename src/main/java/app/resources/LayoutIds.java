/*
 * Three ascending int constants, inlined by javac into readers at compile time.
 */
package app.resources;

public final class LayoutIds {
    public static final int firstId = 2130903048;
    public static final int secondId = 2130903053;
    public static final int thirdId = 2130903055;
}
