package dashboard;

import app.settings.dashboard.PreferenceSelectionListener;

/**
 * A dashboard preference whose visibility is decided by a listener it reports to.
 */
public interface VisibilityAware {
    void setVisibilityListener(PreferenceSelectionListener visibilityListener);
}
