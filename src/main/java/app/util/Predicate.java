/*
 * Has a single abstract method, so callers can pass a lambda from T to R.
 */
package app.util;

/**
 * A check or mapping from T to R.
 */
public interface Predicate<T, R> {
    R invoke(T value);
}
