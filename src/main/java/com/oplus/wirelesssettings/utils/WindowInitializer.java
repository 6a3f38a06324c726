/*
 * App Startup initializer that registers the split rules from an XML resource with SplitController
 * and returns its instance; it depends on no other initializers.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.window.embedding.SplitController;

import res.XmlRes;

import java.util.Collections;
import java.util.List;

public class WindowInitializer implements Initializer<SplitController> {

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    public SplitController create(Context context) {
        SplitController.initialize(context, XmlRes.splitConfig);
        return SplitController.getInstance();
    }
}
