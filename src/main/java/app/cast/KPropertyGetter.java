/*
 * Kotlin KProperty that is also a Function0, read through get().
 */
package app.cast;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface KPropertyGetter<V> extends KProperty<V>, Function0<V> {

    V get();
}
