package com.selritia.common.func.functions;

/**
 * Marker interface.
 */
interface Action {
    //Does not contain methods, this interface only used to define different action "Func"
}
