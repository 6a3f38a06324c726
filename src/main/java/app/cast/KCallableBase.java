/*
 * Adds getName, getSignature and matches(Object) on top of three extended interfaces.
 */
package app.cast;

public interface KCallableBase<T> extends KAnnotated, KDeclaration, KParameterized {

    String getName();

    String getSignature();
    
    boolean matches(Object other);
}
