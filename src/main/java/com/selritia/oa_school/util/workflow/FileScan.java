/*
 * Lets the user browse external storage in a list and pick one file as an attachment. The list of
 * maps backs a SimpleAdapter. Each directory opened replaces the list's contents, and the parent
 * directories are stacked in tree, with current as the depth. Picking a file records it in the
 * application's attachment fields, sends a broadcast carrying its path, and closes the screen.
 */
package com.selritia.oa_school.util.workflow;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/***
 *　浏览硬盘框
 */

public class FileScan extends ListActivity {
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private UpdateHandler handler = new UpdateHandler();
	private App app;

	private File root = Environment.getExternalStorageDirectory();
	/**
	 * Directory stack with room for 20 levels; tree[current] is the directory to return to.
	 */
	private File[] tree = new File[20];
	private int current = 0;
	/**
	 * Directory whose contents are currently listed; it is pushed onto tree when descending.
	 */
	private File level;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.formitem_filescan);

		// 获取多附件应用
		app = (App) getApplicationContext();

		initData(root);
		adapter = new SimpleAdapter(this, list, R.layout.formitem_filescan_item,
				new String[] { "image", "name" }, new int[] {
						R.id.file_scan_item_image, R.id.file_scan_item_text });
		setListAdapter(adapter);
	}

	private void initData(final File root) {
		level = root;
		File[] list2 = root.listFiles();
		// An unreadable path, or one that is not a directory, gives null, which is shown as an
		// empty listing.
		if (list2 == null) list2 = new File[0];
		if (list2 != null) {
			// 如果不是根目录
			if (root != this.root) {
				HashMap<String, String> map;
				// 返回根目录
				map = new HashMap<String, String>();
				// Navigation rows get no "path", which onListItemClick uses to tell them from
				// entries at positions 0 and 1.
				map.put("image", "2130837753");
				map.put("name", "返回根目录");
				list.add(map);

				// 返回上一级目录
				map = new HashMap<String, String>();
				map.put("image", "2130837753");
				map.put("name", "返回上一级目录");
				list.add(map);
			}
			// 遍历
			for (int i = 0; i < list2.length; i++) {
				final File f = list2[i];
				final HashMap<String, String> map = new HashMap<String, String>();
				final String name = f.getName();
				// Names starting with '.' are not listed.
				if (name.startsWith("."))
					continue;
				map.put("path", f.toString());
				if (f.isDirectory())
					map.put("image", "2130837755");
				else
					putImage(map, name);
				map.put("name", name);
				list.add(map);
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		final HashMap<String, String> map = list.get(position);
		// The map is read before the list is cleared, because initData refills the same list.
		list.clear();
		// 如果选中的是返回根目录
		if (position == 0 && map.get("path") == null) {
			current = 0;
			initData(tree[current]);
		}
		// 如果选中的是返回上一级目录
		else if (position == 1 && map.get("path") == null) {
			// Example: root, then A, then B leaves tree[0]=root, tree[1]=A and current=2; going up
			// sets current=1 and lists A.
			current--;
			initData(tree[current]);
		}
		// 否则正常的目录处理
		else {
			// 把选中的目录路径转换成文件
			final File file = new File(map.get("path"));
			// 如果是一个目录
			if (file.isDirectory()) {
				// The current directory is pushed before descending so that "up" can return to it.
				tree[current] = level;
				current++;

				initData(file);
			}
			// 如果是一个文件
			else {
				// 将文件保存到大附件集合中去
				app.fileArray[app.fileNum++] = file;
				app.file = file;
				app.fileName = file.getName();
				// The action is "Receiver--" plus the caller's "number" extra (999 if absent), so
				// a receiver must register for that exact action.
				final Intent in = new Intent("Receiver--"+getIntent().getIntExtra("number", 999));
				in.putExtra("filePath", file.getAbsolutePath());
				in.putExtra("displayType", getIntent().getIntExtra("id", 0));
				sendBroadcast(in);

				finish();
			}
		}
		
		// Asks the adapter to redraw after the list has been rebuilt.
		handler.sendEmptyMessage(0);
	}

	class UpdateHandler extends Handler {
		public void handleMessage(final Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	private void putImage(HashMap<String, String> map, String name) {
		// Moves index to the last '.' in the name, so "a.tar.rar" gives the extension ".rar". A
		// name without a dot ends with ext "" and gets the default image.
		int index = name.indexOf(".");
		if (index < 0)
			map.put("image", "2130837758");

		while (true) {
			int i = name.indexOf(".", index + 1);
			if (i > 0)
				index = i;
			else
				break;
		}
		Log.i("filescan", "fileName:" + name);
		Log.i("filescan", "index:" + index);
		String ext = "";
		if(index>-1) ext = name.substring(index);
		// 图片
		if (ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".gif")
				|| ext.equalsIgnoreCase(".jpg")) {
			map.put("image", "2130837757");
		}
		// 压缩包
		else if (ext.equalsIgnoreCase(".rar")) {
			map.put("image", "2130837759");
		}
		// doc文档
		else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
			map.put("image", "2130837754");
		}
		// 文本
		else if (ext.equalsIgnoreCase(".txt")) {
			map.put("image", "2130837760");
		}
		// 网页
		else if (ext.equalsIgnoreCase(".html")) {
			map.put("image", "2130837756");
		}
		//apk
		else if(ext.equalsIgnoreCase(".apk")){
			map.put("image", "2130837752");
		}
		else {
			map.put("image", "2130837758");
		}
	}
	
	/**
	 * 初始化
	 */
	public void initFileScan(){
		// Relies on app, which is set in onCreate, so it must run after onCreate.
		app.fileNum=0;//初始化附件数量
		app.fileArray = new File[10];//初始化附件路径数组
		app.file=null;
	}
}
