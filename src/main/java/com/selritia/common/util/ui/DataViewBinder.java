/*
 * Contract for building the row view of one model item, given a recyclable view and parent.
 */
package com.selritia.common.util.ui;

import android.view.View;
import android.view.ViewGroup;

import com.selritia.common.model.ModelBase;

public interface DataViewBinder<T extends ModelBase> {

	public abstract View getView(final T item,
			View convertView, ViewGroup parent);

}
