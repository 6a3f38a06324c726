/*
 * Two int compile-time constants, copied into callers when compiled, so changing one needs
 * recompiling them.
 */
package resourceids;

public final class LayoutIds {
    
    public static final int ID_7F040000 = 2130968576;
    
    public static final int ID_7F040001 = 2130968577;
}
