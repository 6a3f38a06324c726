/*
 * Supplies one value of type T on demand through getValue.
 */
package com.oplus.wirelesssettings.utils;

public interface ValueHolder<T> {
    public T getValue();
}
