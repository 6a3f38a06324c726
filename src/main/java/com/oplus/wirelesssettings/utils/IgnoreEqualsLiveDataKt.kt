/*
 * Builds an IgnoreEqualsLiveData that starts at defValue and recomputes mapFunction from both
 * holders' current values whenever either one emits. With ignoreSameValue left true, an unchanged
 * result is not dispatched again.
 */
@file:JvmName("IgnoreEqualsLiveDataKt")

package com.oplus.wirelesssettings.utils

import androidx.lifecycle.LiveData

fun <PARAM0, PARAM1, PAIR: Pair<ValueHolder<PARAM0>, ValueHolder<PARAM1>>, RETURN> PAIR.transformNonNullMap(
    defValue: RETURN,
    ignoreSameValue: Boolean = true,
    mapFunction: (PARAM0, PARAM1) -> RETURN
): IgnoreEqualsLiveData<RETURN> {
    val mediatorLiveData: IgnoreEqualsLiveData<RETURN> =
        IgnoreEqualsLiveData(defValue, ignoreSameValue)
    // Both holders must really be LiveData for these casts to succeed; the emitted item itself is
    // unused.
    mediatorLiveData.addSource(this.first as LiveData<PARAM0>) { it ->
        mediatorLiveData.setValue(mapFunction(this.first.value, this.second.value))
    }
    mediatorLiveData.addSource(this.second as LiveData<PARAM1>) { it ->
        mediatorLiveData.setValue(mapFunction(this.first.value, this.second.value))
    }
    return mediatorLiveData
}
