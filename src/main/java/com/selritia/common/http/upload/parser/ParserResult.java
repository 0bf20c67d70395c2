/*
 * Holds parsed data of type T in a public field; subclasses decide whether parsing succeeded and
 * supply a message.
 */
package com.selritia.common.http.upload.parser;

public abstract class ParserResult<T> {
    public T data;

    public ParserResult(T resultData) {
        data = resultData;

    }

    // 是否解析到正确的数据
    public abstract boolean isSuccessful();

    public abstract String getMsg();
}
