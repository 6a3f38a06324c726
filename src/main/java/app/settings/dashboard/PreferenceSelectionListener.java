/*
 * Callback that is handed the Preference the user selected.
 */
package app.settings.dashboard;

import androidx.preference.Preference;

public interface PreferenceSelectionListener {
    void onPreferenceSelected(Preference preference);
}
