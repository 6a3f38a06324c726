/*
 * Marks one throwable as suppressed by another through reflection. Throwable's suppression methods
 * are looked up once, in a nested object whose init runs on first use. If no matching method is
 * found, adding does nothing.
 */
package exception.suppressed

import h7.ArrayUtils
import java.lang.reflect.Method
import v7.DefaultStrategy
import v7.Strategy

open class SuppressedExceptions {

    // Throwable's suppression methods, looked up once by reflection
    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            var found: Method? = null
            for (candidate in methods) {
                // A candidate matches only if its name is addSuppressed and ArrayUtils.single of
                // its parameter types equals Throwable.
                if (candidate.name == "addSuppressed" && ArrayUtils.single(candidate.parameterTypes) == Throwable::class.java) {
                    found = candidate
                    break
                }
            }
            addSuppressedMethod = found
            // Reset so that a miss in the second search leaves getSuppressedMethod null instead of
            // reusing the addSuppressed match.
            found = null
            for (candidate in methods) {
                if (candidate.name == "getSuppressed") {
                    found = candidate
                    break
                }
            }
            getSuppressedMethod = found
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val method = SuppressedMethods.addSuppressedMethod
        if (method != null) {
            method.invoke(cause, exception)
        }
    }

    open fun createStrategy(): Strategy {
        return DefaultStrategy()
    }
}
