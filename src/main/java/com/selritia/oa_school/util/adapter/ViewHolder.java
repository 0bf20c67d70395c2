/*
 * Row wrapper that inflates a layout once, tags the row view with itself and caches child views by
 * id, so recycled rows skip repeated findViewById calls. get must only receive row views this
 * class produced, because it casts their tag back to ViewHolder.
 */
package com.selritia.oa_school.util.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的控件缓存，随行视图复用
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot false gives the row the parent's layout params without adding it; the list
		// adds it itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// layoutId is ignored when reusing a view, so every row handed back must come from the
		// same layout.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found caches null, which leads to a fresh lookup on the next call. The
		// cast is unchecked, so a wrong target type fails at the caller.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
