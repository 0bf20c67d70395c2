/*
 * Adapter for a list of pending items, each given as a "priority:title" string. getView splits
 * each string on the colon, shows the priority in brackets unless it is "一般", and always shows the
 * title.
 */
package com.selritia.oa_school.activity.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;

import java.util.List;

/**
 * listview适配器
 */
public class ListViewAdapter extends BaseAdapter {
	private Context ctx;// 上下文
	private List<String> lst;// 数据源

	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 * @param lst 数据源
	 */
	public ListViewAdapter(Context context, List<String> lst) {
		ctx = context;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.panel_item2, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView priority=(TextView)v.findViewById(R.id.to_do_list_priority);
		// "紧急:会议" gives priority "[紧急]" and title "会议"; a string with no colon makes pendings[1]
		// throw, and with "a:b:c" only "b" is shown.
		String[] pendings = lst.get(position).split(":");
		if(!pendings[0].equals("一般")){
			String priorityStr="["+pendings[0]+"]";
			priority.setText(priorityStr);
		}
		title.setText(pendings[1]);
		return v;
	}
}
