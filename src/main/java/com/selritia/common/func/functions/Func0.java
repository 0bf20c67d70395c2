package com.selritia.common.func.functions;

/**
 * A zero-arg function.
 */
public interface Func0<R> extends Function {

    /**
     * Call the function with no args.
     */
    R call();
}
