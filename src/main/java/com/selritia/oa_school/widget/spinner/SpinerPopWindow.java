/*
 * Shows a generic item list in a drop-down popup beneath an anchor view and reports the tapped
 * item to a listener. The constructor inflates the layout and wires the list's click handler, and
 * setAdatper must supply the adapter before items appear. show matches the popup width to the
 * anchor, then centres the popup below it.
 */
package com.selritia.oa_school.widget.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.Tools;
import com.selritia.oa_school.util.adapter.CommonAdapter;

public class SpinerPopWindow<T> extends PopupWindow {
	private ListView mListView;
	public OnItemSelectListener<T> onItemSelectListener;
	private CommonAdapter<T> adapter;

	public SpinerPopWindow(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setAdatper(CommonAdapter<T> adapter) {
		this.adapter = adapter;
		mListView.setAdapter(adapter);
	}

	@Override
	public void setWidth(int width) {
		// Widths given here are treated as dp and passed through Tools.dip2px before reaching the
		// popup.
		super.setWidth(Tools.dip2px(width));
	}

	@Override
	public void showAsDropDown(View anchor) {
		if(anchor == null) {
			throw new Error("PopWindow的anchor=null");
		}
		// The x offset centres the popup under the anchor: a 300 px anchor and a 200 px popup give
		// 150 - 100 = 50.
		super.showAsDropDown(anchor,anchor.getWidth()/2-getWidth()/2,0);
	}

	public void show(View anchor) {
		// The anchor width is already in pixels, so the superclass setter is called to skip the dp
		// conversion.
		super.setWidth(anchor.getWidth());
		SpinerPopWindow.this.showAsDropDown(anchor);
	}

	private Context mContext;

	private void init() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.global_spinner_pop, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup closes before the listener runs.
				SpinerPopWindow.this.dismiss();
				if (onItemSelectListener != null) {
					// The adapter must already be set, because the tapped item is looked up in it
					// by position.
					onItemSelectListener.OnItemSelect(position,
							adapter.getItem(position));
				}
			}

		});
	}

	public void setOnItemSelectListener(
			OnItemSelectListener<T> onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}

	public interface OnItemSelectListener<T> {
		void OnItemSelect(int position, T item);
	}

}
