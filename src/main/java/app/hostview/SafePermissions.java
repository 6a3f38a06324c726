/*
 * Offers one shared INSTANCE whose getPermissions returns the same one-element string array on
 * every call, not a copy.
 */
package app.hostview;

public final class SafePermissions {
    public static final SafePermissions INSTANCE = new SafePermissions();
    private static final String[] permissions = new String[]{"oplus.permission.OPLUS_COMPONENT_SAFE"};

    private SafePermissions() {
    }

    public final String[] getPermissions() {
        return permissions;
    }
}
