/*
 * Captures a full generic Type at runtime, either from the type argument of an anonymous subclass
 * such as new TypeToken<List<String>>() {} or from a given Class or Type through of and ofType.
 * Both constructors canonicalize the type through TypeUtils and compute the raw class and hash
 * once. equals compares types with TypeUtils.typesEqual, so tokens created by either route can be
 * compared.
 */
package reflect.typetoken;

import types.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
    private final Type type;
    private final Class<? super T> rawType;
    private final int cachedHash;

    /**
     * Protected, so this route is reachable only by subclassing; the type comes from the
     * subclass's declared superclass.
     */
    protected TypeToken() {
        this.type = this.resolveSuperclassType();
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    private TypeToken(Type type) {
        // Rejects null with a NullPointerException before any canonicalization.
        Objects.requireNonNull(type);
        this.type = TypeUtils.canonicalize(type);
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }


    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    private Type resolveSuperclassType() {
        // For class X extends TypeToken<List<String>>, this is the ParameterizedType
        // TypeToken<List<String>>, and argument [0] is List<String>.
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            if (parameterized.getRawType() == TypeToken.class) {
                return TypeUtils.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeToken.class) {
            // Reached for a raw new TypeToken() {}, and also when generic signatures have been
            // stripped from the subclass.
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }

        // Reached for indirect subclasses, whose superclass is another TypeToken subclass rather
        // than TypeToken itself.
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TypeToken && TypeUtils.typesEqual(this.type, ((TypeToken<?>) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(this.type);
    }

}
