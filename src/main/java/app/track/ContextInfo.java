/*
 * Supplies the SSO id kept in preferences as the tracking id.
 */
package app.track;

import android.content.Context;

import app.preference.PreferenceFacade;

public class ContextInfo {
    public static String getTrackId(Context context) {
        return PreferenceFacade.getSsoId(context);
    }
}
