/*
 * Single-method callback for objects that can be told to refresh.
 */
package app.settings.dashboard;

public interface Refreshable {
    void refresh();
}
