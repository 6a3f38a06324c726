package app.cast;

import unsigned.KVisibilityOwner;

/**
 * Boolean modifier flags of a function; isSuspend is redeclared from a supertype.
 */
public interface KFunctionModifiers<R> extends KCallableLike<R>, KVisibilityOwner<R> {

    boolean isExternal();

    boolean isInfix();
    
    boolean isInline();
    
    boolean isOperator();
    
    @Override
    boolean isSuspend();
}
