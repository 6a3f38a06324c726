/*
 * A Kotlin KCallable and Function exposing modifier flags; isSuspend overrides the flag already
 * declared by KCallable.
 */
package app.cast;

import kotlin.Function;
import kotlin.reflect.KCallable;

public interface KFunctionModifiers<R> extends KCallable<R>, Function<R> {

    boolean isExternal();

    boolean isInfix();
    
    boolean isInline();
    
    boolean isOperator();
    
    @Override
    boolean isSuspend();
}
