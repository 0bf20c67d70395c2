/*
 * Enum-keyed variant of MyResponse: each accessor passes the constant's name() as the JSON key to
 * the matching string-keyed getter. Both constructors pass straight through, so processing still
 * happens in the parent constructor.
 */
package com.selritia.common.http;

import com.selritia.common.okhttp.Response;

import java.util.List;

public class MyResponseEx<T, Enum extends java.lang.Enum<Enum>> extends MyResponse<T> {

    public MyResponseEx(Response response, Class<T> classT) {
        super(response, classT);
    }


    public MyResponseEx(Response response, Class<T> classT, MyRequest myRequest) {
        super(response, classT, myRequest);
    }


    public <TItem> TItem getItem(Enum fieldName, Class<TItem> classT) {
        return super.getItem(fieldName.name(), classT);
    }


    /**
     * classT is a raw Class, so the returned list's element type is not checked against it.
     */
    public <TItem> List<TItem> getItemList(Enum fieldName, Class classT) {
        return super.getItemList(fieldName.name(), classT);
    }

}
