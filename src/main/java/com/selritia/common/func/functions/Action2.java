package com.selritia.common.func.functions;

/**
 * A two-arg action.
 */
public interface Action2<T1, T2> extends Action {

    /**
     * Call the action with two args.
     */
    void call(T1 t1, T2 t2);
}
