/*
 * Declares a lookup that turns one name into a pair of a string and an integer.
 */
package com.oplus.cardwidget.domain.pack.query;

import kotlin.Pair;

public interface NameResolver {
    Pair<String, Integer> resolve(String name);
}
