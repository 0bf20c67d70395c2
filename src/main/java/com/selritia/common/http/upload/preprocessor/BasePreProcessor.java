/*
 * Base for a step that maps one URL string to another.
 */
package com.selritia.common.http.upload.preprocessor;

public abstract class BasePreProcessor {
    public abstract String process(String url);
}
