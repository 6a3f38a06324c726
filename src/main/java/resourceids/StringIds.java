/*
 * Two static final int constants; javac inlines them, so changes require recompiling their users.
 */
package resourceids;

public final class StringIds {
    
    public static final int ID_7F0602A2 = 2131100322;
    
    public static final int ID_7F0602A3 = 2131100323;
}
