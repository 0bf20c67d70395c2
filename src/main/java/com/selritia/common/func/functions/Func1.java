package com.selritia.common.func.functions;

/**
 * A one-arg function.
 */
public interface Func1<T, R> extends Function {

    /**
     * Call the function with one arg.
     */
    R call(T t);
}
