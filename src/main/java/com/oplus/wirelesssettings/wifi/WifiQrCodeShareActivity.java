/*
 * Shows the QR code share panel inside a dependent panel activity. On finish it plays a custom
 * exit animation unless a caller has turned that off through setTransitionEnabled.
 */
package com.oplus.wirelesssettings.wifi;

import app.valreria.settings.QrCodeSharePanelFragment;

import android.view.View;

import com.garberex.appcompat.panel.COUIPanelFragment;
import com.oplus.wirelesssettings.AnimResources;
import com.oplus.wirelesssettings.dependent.DependentPanelFragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WifiQrCodeShareActivity extends DependentPanelFragmentActivity {
    public Map<Integer, View> panelViews = new LinkedHashMap();

    private boolean transitionEnabled = true;

    /**
     * The flag is read only in finish, so it must be set before finish is called to affect that
     * exit.
     */
    public final void setTransitionEnabled(boolean enabled) {
        this.transitionEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        if (this.transitionEnabled) {
            // Runs after super.finish because overridePendingTransition only applies to the finish
            // or start call that comes right before it.
            overridePendingTransition(AnimResources.finishEnter, AnimResources.finishExit);
        }
    }

    @Override // com.oplus.wirelesssettings.dependent.DependentPanelFragmentActivity
    public COUIPanelFragment getPanelFragment() {
        // Builds a fresh fragment on every call rather than reusing one.
        return new QrCodeSharePanelFragment();
    }
}
