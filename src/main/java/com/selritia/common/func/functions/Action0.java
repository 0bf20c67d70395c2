package com.selritia.common.func.functions;

/**
 * A zero-arg action.
 */
public interface Action0 extends Action {

    /**
     * Call the action with no args.
     */
    void call();
}
