/*
 * Returns an empty dependency list from a(). In b() it calls n_2.f with the given context and an
 * XML resource id, then returns n_2.e(), letting the declared exceptions pass through.
 */
package com.oplus.wirelesssettings.common.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import q0.a_2;

import commonres.ResIds;

import v0.n_2;

public class WindowInitializer implements a_2<n_2> {
    @Override
    public List<Class<? extends a_2<?>>> a() {
        return Collections.emptyList();
    }

    @Override
    public n_2 b(Context context) throws IOException, XmlPullParserException {
        n_2.f(context, ResIds.xmlRes);
        return n_2.e();
    }
}
