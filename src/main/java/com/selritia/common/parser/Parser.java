/*
 * Formatter contract: parseString renders a T, and parseClassType names the type it handles.
 */
package com.selritia.common.parser;

/**
 * 自定义对象打印接口
 * @param <T>
 */
public interface Parser<T> {
    String LINE_SEPARATOR = ParserConfig.BR;

    String parseString(T object);

    Class<T> parseClassType();
}
