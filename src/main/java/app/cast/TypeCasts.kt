package app.cast

import app.cast.c_2

@Suppress("unchecked_cast")
fun <T : Any> c_2<T>.cast(value: Any?): T {
    // T is erased, so the cast does not check the type at runtime; b(value) is the only guard.
    if (b(value)) {
        return value as T
    } else {
        throw ClassCastException("Value cannot be cast to ${a()}")
    }
}
