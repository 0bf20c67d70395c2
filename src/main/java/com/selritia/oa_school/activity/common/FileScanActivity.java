/*
 * Lets the user browse external storage, starting at its root, and pick attachment files. initData
 * lists one directory's non-hidden entries as rows for the SimpleAdapter. onListItemClick clears
 * the rows, descends into a directory or jumps back through the ancestors kept in tree, and a
 * message to handler then refreshes the list. Picking a file adds it to Variable.fileArray and
 * closes the screen, so initFileScan must have sized that array first. getSDCardPaths separately
 * reads the mount table and prunes nested paths with optimize.
 */
package com.selritia.oa_school.activity.common;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 文件浏览
 */
public class FileScanActivity extends ListActivity {
	SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	UpdateHandler handler = new UpdateHandler();

	/**
	 * Directory whose contents are listed now; recorded into tree when the user descends.
	 */
	File level;
	File root = Environment.getExternalStorageDirectory();
	/**
	 * Ancestor stack indexed by current: tree[k] holds the directory that was listed at depth k,
	 * and current is the depth of level.
	 */
	File[] tree = new File[20];
	int current = 0;
	private Resources themeResources = null;
	private String pkgName = "";
	private List<String> filelist = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);// 添加Activity
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
		setContentView(R.layout.file_scan);

		// The rows are filled before the adapter is built, so the first screen needs no refresh
		// message.
		initAppContext();
		initData(root);
		adapter = new SimpleAdapter(this, list, R.layout.file_scan_item,
				new String[] { "image", "name" }, new int[] {
						R.id.file_scan_item_image, R.id.file_scan_item_text });
		setListAdapter(adapter);
	}
	/**
	 * 动态设置主题
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;// 主题
		pkgName = Global.pkgName;// Android 资源的命名空间
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The district name picks which of the two TopBar binding methods runs.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}
	private void initTheme() {
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		findViewById(R.id.file_scan).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
	}
	/**
	 * 初始化文件索引
	 * 
	 * @param root
	 */
	private void initData1(File root) {
		level = root;
		File[] files = root.listFiles();
		System.out.println("fileList大小:" + files.length);
		if (files != null) {
			if (!root.equals(this.root)) {
				System.out.println("rootFile:" + root);
				System.out.println("root:" + this.root);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("image", "2130837753");
				map.put("name", "返回根目录");
				list.add(map);

				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("image", "2130837753");
				map2.put("name", "返回上一级目录");
				list.add(map2);
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				String name = file.getName();// 获取文件名
				System.out.println("fileName:" + name);
				if (name.startsWith("."))
					continue;
				map.put("path", file.toString());
				if (file.isDirectory()) {
					map.put("image", "2130837755");
				} else {
					putImage(map, name);
				}
				map.put("name", name);
				list.add(map);
			}
		}
	}
	/**
	 * 初始化文件索引
	 * 
	 * @param root
	 */
	private void initData(File root) {
		level = root;
		// listFiles gives null for an unreadable path or a non-directory, and the next line treats
		// that as an empty directory.
		File[] files = root.listFiles();// 取当前目录下的所有文件及文件夹
		if (files == null) files = new File[0];
		if (files != null) {// 如果根目录不为空
			// tree[0] is the same object as root, so going back to the top lists no navigation
			// rows; every deeper level gets them at positions 0 and 1.
			if (root != this.root) {// 如果该目录不是SDcard的根目录，就添加返回主目录按钮
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("image", "2130837753");
				map.put("name", "返回根目录");
				list.add(map);
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("image", "2130837753");
				map2.put("name", "返回上一级目录");
				list.add(map2);
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				String name = file.getName();// 获取文件名
				System.out.println("fileName:"+name);
				// Names starting with a dot are left out, so hidden entries never appear.
				if (name.startsWith("."))
					continue;
				// Only real entries carry "path"; onListItemClick uses its absence to tell the
				// navigation rows apart.
				map.put("path", file.toString());
				if (file.isDirectory()) {
					map.put("image", "2130837755");
				} else {
					putImage(map, name);
				}
				map.put("name", name);
				list.add(map);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is read before clear because clearing drops every position.
		HashMap<String, String> map = list.get(position);
		list.clear();
		// Position alone is not enough, since in the root directory real entries also sit at
		// positions 0 and 1.
		if (position == 0 && map.get("path") == null) {// 回到根目录
			current = 0;
			initData(tree[current]);
		}else if (position == 1 && map.get("path") == null) {// 回到上一级目录
			current--;
			initData(tree[current]);
		}else {
			File file = new File(map.get("path"));
			if (file.isDirectory()) {
				// Example: listing /sdcard (current 0), tapping DCIM stores /sdcard in tree[0] and
				// sets current to 1. The back-one-level row then sets current to 0 and lists
				// tree[0] again.
				tree[current] = level;// 记录当前目录
				current++;
				initData(file);//再初始化该文件路径下的文件
			}else {// 选中文件
				// Appends at index fileNum and then advances it, so each pick fills the next free
				// slot in the array sized by initFileScan.
				Variable.fileArray[Variable.fileNum++] = file;
				Variable.file = file;
				finish();
			}
		}
		// Posted after the list is rebuilt, so the adapter redraws from the new rows.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 根据文件类型，将图片放在文件上面
	 * @param map
	 * @param name
	 */
	private void putImage(HashMap<String, String> map, String name) {
		// Finds the last dot and compares the extension case-insensitively. For example,
		// "plan.v2.DOCX" first gives index 4, the loop moves it to 7, and ".DOCX" matches the doc
		// branch. A name with no dot keeps an empty extension and falls to the default image.
		int index = name.indexOf(".");
		if (index < 0) {
			map.put("image", "2130837758");
		}
		int i = name.indexOf(".", index + 1);
		while (i > 0) {
			index = i;
			i = name.indexOf(".", i + 1);
		}
		String ext = "";
		if (index > -1) {
			ext = name.substring(index);
		}
		if (ext.equalsIgnoreCase(".png")||
				ext.equalsIgnoreCase(".gif") ||
				ext.equalsIgnoreCase(".jpg")) {
			map.put("image", "2130837757");
		} else if (ext.equalsIgnoreCase(".rar")) {
			map.put("image", "2130837759");
		} else if (ext.equalsIgnoreCase(".doc")
				|| ext.equalsIgnoreCase(".docx")) {
			map.put("image", "2130837754");
		} else if (ext.equalsIgnoreCase(".txt")) {
			map.put("image", "2130837760");
		} else if (ext.equalsIgnoreCase(".html")) {
			map.put("image", "2130837756");
		} else if (ext.equalsIgnoreCase(".apk")) {
			map.put("image", "2130837752");
		} else {
			map.put("image", "2130837758");
		}
	}
	/**
	 * 初始化空间(附件)数组
	 */
	public static void initFileScan(){
		Variable.fileNum = 0;//清空已选文件数
		// Capacity comes from Global.attachmentNum; fileNum counts the picks made so far.
		Variable.fileArray = new File[Global.attachmentNum];//空间（附件）数量字段
		Variable.file = null;//当前选择文件
	}
	
	/**
	 * 用于获取当前所有已挂载的sd卡设备列表
	 * 
	 * @return 所有已挂载的sd卡路径列表
	 */
	public static List<String> getSDCardPaths() {
		List<String> sdcardPaths = new ArrayList<String>();
		
		String cmd = "cat /proc/mounts";
	    Runtime run = Runtime.getRuntime();
	    try {
	      // Reads the mount table in a child process, one mount per line.
	      Process p = run.exec(cmd);                                          // 启动另一个进程来执行命令
	      BufferedInputStream in = new BufferedInputStream(p.getInputStream());
	      BufferedReader inBr = new BufferedReader(new InputStreamReader(in));
	      String lineStr;
	      while ((lineStr = inBr.readLine()) != null) {
	    	Log.i("CommonUtil:getSDCardPath", lineStr);
	        String[] temp = TextUtils.split(lineStr, " ");
	        // The second space-separated field of a mount line is the mount point; only readable
	        // and writable directories are kept.
	        String result = temp[1];                                         // result = "/mnt/sdcard"
	        File file = new File(result);
	        if (file.isDirectory() && file.canRead() && file.canWrite()) {
	        	Log.d("directory can read can write:", file.getAbsolutePath());
				sdcardPaths.add(result);
			}
	        // 检查命令是否执行失败。
	        if (p.waitFor() != 0 && p.exitValue() == 1) {
	          // p.exitValue()==0表示正常结束，1：非正常结束
	          Log.e("CommonUtil:getSDCardPath", "命令执行失败!");
	        }
	      }
	      inBr.close();
	      in.close();
	    } catch (Exception e) {
	      Log.e("CommonUtil:getSDCardPath", e.toString());
	      // If anything fails, the default external storage directory becomes the result, so
	      // callers get at least one path.
	      sdcardPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
	    }
		
		optimize(sdcardPaths);// 优化手机中sdcard目录过多现象
		Iterator<String> iterator = sdcardPaths.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			Log.e("清除过后", string);
		}
		
		return sdcardPaths;
	}

	/**
	 * 优化sd卡列表
	 * 
	 * @param sdcaredPaths
	 *            sd卡所有路径
	 */
	private static void optimize(List<String> sdcaredPaths) {
		// Early return is needed because the second pass reads the last element.
		if (sdcaredPaths.size() == 0) {
			return;
		}
		// 优化后面包含前面的 删除后面的sd卡
		for (int i = 0; i < sdcaredPaths.size() - 1; i++) {
			String temp = sdcaredPaths.get(i);
			for (int j = i + 1; j < sdcaredPaths.size(); j++) {
				String temp2 = sdcaredPaths.get(j);
				if (temp2.contains(temp)) {
					sdcaredPaths.remove(j);
					j--;
				}
			}
		}
		// 优化前面包含后面的 删除前面的sd卡
		String temp = sdcaredPaths.get(sdcaredPaths.size() - 1);
		for (int i = sdcaredPaths.size() - 2; i >= 0; i--) {
			String temp2 = sdcaredPaths.get(i);
			if (temp2.contains(temp)) {
				sdcaredPaths.remove(i);
			}
		}
	}
	
	/**
	 * Any message redraws the adapter from list.
	 */
	class UpdateHandler extends Handler {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();// 用于更新
		}
	}
}
