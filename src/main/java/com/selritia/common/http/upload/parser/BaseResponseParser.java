/*
 * Base for turning a raw response string into a ParserResult; process may throw any exception.
 */
package com.selritia.common.http.upload.parser;

public abstract class BaseResponseParser {
    public abstract ParserResult process(String response) throws Exception;
}
