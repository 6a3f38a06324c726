/*
 * Abstract subclass of DynamicDataObserver that declares no members of its own.
 */
package app.settings.dashboard;

import com.android.settings.dashboard.DynamicDataObserver;

public abstract class DataObserverBase extends DynamicDataObserver {
}
