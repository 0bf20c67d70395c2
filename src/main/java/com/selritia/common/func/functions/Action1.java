package com.selritia.common.func.functions;

/**
 * A one-arg action.
 */
public interface Action1<T> extends Action {

    /**
     * Call the action with one arg.
     */
    void call(T t);
}
