package com.selritia.common.func.functions;

/**
 * A two-arg function.
 */
public interface Func2<T1, T2, R> extends Function {

    /**
     * Call the function with two args.
     */
    R call(T1 t1, T2 t2);
}
