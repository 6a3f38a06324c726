/*
 * Builds a log message lazily, so TrackLog levels that are switched off never construct it.
 */
package app.track;

@FunctionalInterface
public interface LogMessageSupplier<T> {
    T get();
}
