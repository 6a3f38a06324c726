package app.cast;

/**
 * get takes no arguments and returns a value of type V.
 */
public interface KPropertyGetter<V> extends TetherStateContract<V>, s7.a_2<V> {

    V get();
}
