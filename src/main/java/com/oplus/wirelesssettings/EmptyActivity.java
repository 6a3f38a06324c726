/*
 * Activity with no UI of its own: when created, it asks CommonUtils.startActivitySafely to launch
 * BtUtils.createViewIntent and then closes itself.
 */
package com.oplus.wirelesssettings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EmptyActivity extends AppCompatActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.startActivitySafely(this, BtUtils.createViewIntent());
        // Finishing right after the launch request keeps this activity out of the back stack.
        finish();
    }
}
