/*
 * A horizontal scroll view that logs every key-down event and consumes the left and right D-pad
 * keys, so they never reach the default scrolling handling; other keys go to the parent class.
 */
package com.oplus.wirelesssettings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

public class WirelessHorizontalScrollView extends HorizontalScrollView {
    private String logTag;

    public WirelessHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.logTag = "WirelessHorizontalScrollView";
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.d(this.logTag, "onKeyDown: keyCode = " + keyCode);
        // Swallow left and right D-pad keys
        if (keyCode == 21 || keyCode == 22) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
