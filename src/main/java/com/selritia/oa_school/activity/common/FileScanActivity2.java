/*
 * Lets the user browse external storage and pick a single file, recording only its name and
 * absolute path. initData fills list with one directory's non-hidden entries, and a directory has
 * two navigation rows without a "path" at its top. onListItemClick clears the rows and descends,
 * goes up or returns to root through the tree stack, then posts to handler for the redraw. A
 * chosen file goes to choose, and the screen closes.
 */
package com.selritia.oa_school.activity.common;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileScanActivity2 extends ListActivity {
	SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	UpdateHandler handler = new UpdateHandler();

	File level;
	File root = Environment.getExternalStorageDirectory();
	/**
	 * tree[k] holds the directory listed at depth k; current is the depth of level.
	 */
	File[] tree = new File[20];
	int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);//添加Activity
		setContentView(R.layout.file_scan);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		initData(root);
		adapter = new SimpleAdapter(FileScanActivity2.this, list,
				R.layout.file_scan_item, new String[] { "image", "name" },
				new int[] { R.id.file_scan_item_image, R.id.file_scan_item_text });
		setListAdapter(adapter);

	}

	private void initData(File root) {
		level = root;
		// Null from listFiles, for an unreadable or non-directory path, is treated as an empty
		// directory.
		File[] files = root.listFiles();
		if (files == null)
			files = new File[0];
		if (files != null) {
			// tree[0] is the root object itself, so returning to the top adds no navigation rows.
			if (root != this.root) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("image", "2130837753");
				map.put("name", "返回根目录");
				list.add(map);

				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("image", "2130837753");
				map1.put("name", "返回上一级目录");
				list.add(map1);
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				String name = file.getName();
				if (name.startsWith("."))
					continue;
				map.put("path", file.toString());
				if (file.isDirectory()) {
					map.put("image", "2130837755");
				} else {
					putImage(map,name);
				}
				map.put("name", name);
				list.add(map);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> map = list.get(position);
		list.clear();
		// Navigation rows are identified by both position and missing "path", since in the root
		// directory real entries also occupy 0 and 1.
		if (position == 0 && map.get("path") == null) {
			current = 0;
			initData(tree[current]);
		} else if (position == 1 && map.get("path") == null) {
			current--;
			initData(tree[current]);
		} else {
			File file = new File(map.get("path"));
			if (file.isDirectory()) {
				// The current directory is pushed before descending so the back-one-level row can
				// restore it.
				tree[current] = level;//记录当前目录
				current++;
				initData(file);
			} else {
				// Only the last choice is kept, since choose overwrites both fields.
				choose(file);
				finish();
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Protected, so a subclass can record the picked file differently.
	 */
	protected void choose(File file) {
		Variable.contentName = file.getName();
		Variable.contentPath = file.getAbsolutePath();
	}

	/**
	 * Uses the text after the last dot, compared case-insensitively; a name without a dot falls to
	 * the default image.
	 */
	private void putImage(HashMap<String, String> map,String name){
		int index = name.indexOf(".");
		if(index<0) {
			map.put("image", "2130837758");
		}
		int i = name.indexOf(".", index+1);
		while(i > 0) {
			index = i;
			i = name.indexOf(".", i+1);
		}
		String ext = "";
		if(index > -1) {
			ext = name.substring(index);
		}
		if(ext.equalsIgnoreCase(".png")
				|| ext.equalsIgnoreCase(".gif")
				|| ext.equalsIgnoreCase(".jpg")) {
			map.put("image", "2130837757");
		}else if(ext.equalsIgnoreCase(".rar")) {
			map.put("image", "2130837759");
		}else if(ext.equalsIgnoreCase(".doc")
				|| ext.equalsIgnoreCase(".docx")) {
			map.put("image", "2130837754");
		}else if(ext.equalsIgnoreCase(".txt")) {
			map.put("image", "2130837760");
		}else if(ext.equalsIgnoreCase(".html")) {
			map.put("image", "2130837756");
		}else if(ext.equalsIgnoreCase(".apk")) {
			map.put("image", "2130837752");
		}else {
			map.put("image", "2130837758");
		}
	}
	
	public static void initFileScan(){
		// Resets the recorded name and path to empty strings before a new pick.
		Variable.contentName = "";
		Variable.contentPath = "";
	}
	
	class UpdateHandler extends Handler {

		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();//用于更新
		}
	}
}
