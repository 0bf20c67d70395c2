/*
 * Lets callers name JSON fields with enum constants: each overload passes the constant's name() as
 * the key to the matching string-keyed getter of MyCallback.
 */
package com.selritia.common.http;

import java.util.List;

public abstract class MyCallbackEx<T, Enum extends java.lang.Enum<Enum>> extends MyCallback<T> {


    public MyCallbackEx(Class<T> classT) {
        super(classT);
    }


    public <TItem> TItem getItem(Enum fieldName, Class<TItem> classT) {
        return super.getItem(fieldName.name(), classT);
    }


    public <TItem> List<TItem> getItemList(Enum fieldName, Class classT) {
        return super.getItemList(fieldName.name(), classT);
    }

}
