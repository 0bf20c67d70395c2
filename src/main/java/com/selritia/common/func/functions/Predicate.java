package com.selritia.common.func.functions;

/**
 * A function that returns a boolean.
 *
 * @param <T> the input type
 */
public interface Predicate<T> {

    /**
     * @param t
     * @return {@code true} or {@code false}
     */
    boolean accept(T t);
}
