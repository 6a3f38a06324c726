package app.cast

import kotlin.reflect.KClass

@Suppress("unchecked_cast")
fun <T : Any> KClass<T>.cast(value: Any?): T {
    // T is erased, so the cast does not check the type at runtime; isInstance is the only guard.
    if (isInstance(value)) {
        return value as T
    } else {
        throw ClassCastException("Value cannot be cast to $qualifiedName")
    }
}
