/*
 * Callback contract for objects that must be handed a new Configuration.
 */
package com.oplus.wirelesssettings;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
    void onConfigurationChanged(Configuration config);
}
