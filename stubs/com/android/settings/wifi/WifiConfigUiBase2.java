// Stand-in for AOSP Settings' WifiConfigUiBase2: the screen that hosts a WifiConfigController2 form.
package com.android.settings.wifi;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Button;

public interface WifiConfigUiBase2 {
    Context getContext();

    WifiConfigController2 getController();

    /** One of WifiConfigController2.MODE_*. */
    int getMode();

    void dispatchSubmit();

    void setTitle(int id);

    void setTitle(CharSequence title);

    Button getSubmitButton();

    Button getForgetButton();

    Button getCancelButton();

    void setSubmitButton(CharSequence text);

    void setForgetButton(CharSequence text);

    void setCancelButton(CharSequence text);

    /** The toolbar's save item, or null when the screen has no toolbar. */
    MenuItem getSubmit();

    /** The toolbar's cancel item, or null when the screen has no toolbar. */
    MenuItem getCacel();
}
