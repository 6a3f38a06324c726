/*
 * A MediatorLiveData whose getValue falls back to defaultValue while nothing non-null is stored,
 * and which can drop setValue calls that repeat the stored value.
 */
package com.oplus.wirelesssettings.utils

import androidx.lifecycle.MediatorLiveData

class IgnoreEqualsLiveData<T>(val ignoreEquals: Boolean) : MediatorLiveData<T>(), ValueHolder<T> {
    var defaultValue: T? = null

    constructor(defaultValue: T, ignoreEquals: Boolean) : this(ignoreEquals) {
        this.defaultValue = defaultValue
    }

    override fun getValue(): T? {
        return super.getValue() ?: defaultValue
    }

    override fun postValue(value: T?) {
        super.postValue(value)
    }

    override fun setValue(value: T?) {
        // Compares against the stored value, not the fallback, so setting a value equal to
        // defaultValue on an empty instance still dispatches.
        if (ignoreEquals && super.getValue() == value) {
            return
        }
        super.setValue(value)
    }
}
