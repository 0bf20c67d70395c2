/*
 * One-method contract for replacing an object's content with a T.
 */
package com.selritia.common.util.ui.adapter;

public interface AlterableContent<T> {
	void setContent(T content);
}
