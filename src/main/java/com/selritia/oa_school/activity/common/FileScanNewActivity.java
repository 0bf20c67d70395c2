/*
 * Lets the user browse device storage and pick one file as an attachment. Storage roots come from
 * the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables, and the radio group switches
 * between them. Rows live in the shared list of maps, which the SimpleAdapter shows. Each change
 * clears list, refills it for one directory and then notifies the adapter. Clicks either jump back
 * through the tree stack of visited directories, descend into a folder, or store the chosen file
 * in Variable's static fields and close the screen.
 */
package com.selritia.oa_school.activity.common;

import android.annotation.SuppressLint;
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
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class FileScanNewActivity extends ListActivity {
	/**
	 * Each row map holds "image" and "name", and real entries also hold "path"; the two navigation
	 * rows have no "path", which is how onListItemClick tells them apart.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	UpdateHandler handler = new UpdateHandler();
	/**
	 * Stack of directories entered before the one shown, with 20 slots: descending stores level at
	 * tree[current] and then increments current, so tree[current-1] is the parent and tree[0] is
	 * where browsing started.
	 */
	File[] tree = new File[20];
	int current = 0;
	/**
	 * Directory currently listed; each listing method sets it, and onListItemClick pushes it onto
	 * tree before descending.
	 */
	File level;
	// 存放路径
	File root = null;
	/**
	 * Built when the activity object is constructed, before onCreate, by running the mount scan in
	 * getSDCardPaths; initData1 reads it to choose its root.
	 */
	private List<String> filelist = FileScanNewActivity.getSDCardPaths();

	// 内置sd卡
	private File sdCard1;
	// 外置sd卡
	private File sdCard2;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_scan);
		// Runs after setContentView because initTheme looks up the R.id.file_scan view to set its
		// background.
		initAppContext();
		initView();

		// Fills list before the adapter is created below, so the first listing appears without a
		// notify call.
		initData();

		// 获取内置和外置的sd卡目录
		String inPath = getInnerSDCardPath();
		// The collected internal and external paths are only printed; navigation uses sdCard1 and
		// sdCard2 instead.
		StringBuilder out = new StringBuilder();
		out.append("内置SD卡路径：" + inPath + "\r\n");
		List<String> exPath = getExtSDCardPath();
		for (String path : exPath) {
			out.append("外置SD卡路径：" + path + "\r\n");
		}
		System.out.println(out.toString());
		
		// 使用adapter绑定list和ListView
		adapter = new SimpleAdapter(this, list, R.layout.file_scan_item2, new String[] { "image",
				"name", "path" }, new int[] { R.id.file_scan_item_image, R.id.file_scan_item_text ,R.id.file_scan_item_path });
		setListAdapter(adapter);
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.infoback_rdg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both branches clear the rows, reset the stack with current = 0 and make the
				// chosen card the new root, so no navigation rows appear there; if that card is
				// null, the list stays empty.
				if (checkedId == R.id.rdb_memory) {
					list.clear();
					current = 0;
					if (sdCard1 != null) {
						root = sdCard1;
						getSDcardFile(sdCard1);
					}
					adapter.notifyDataSetChanged();
				}
				if(checkedId == R.id.rdb_second) {
					list.clear();
					current = 0;
					if (sdCard2 != null) {
						root = sdCard2;
						getSDcardFile(sdCard2);
					}
					adapter.notifyDataSetChanged();
				}

			}

		});
		
	}

	private void initData() {
		initSDCardFile();
		if (sdCard1 != null) {
			root = sdCard1;
			getSDcardFile(sdCard1);
		}
	}

	/**
	 * Appends rows for rootFile's children without clearing, so callers clear list first. Outside
	 * root, two navigation rows go at positions 0 and 1 ahead of the entries, and onListItemClick
	 * depends on those positions. Names starting with "." are skipped.
	 */
	private void getSDcardFile(final File rootFile) {
		level = rootFile;
		File[] files = rootFile.listFiles();
		// listFiles returns null for an unreadable path or a non-directory; treating that as empty
		// still shows the navigation rows.
		if (files == null) files = new File[0];
		// 判断files是否为空

		if (files != null) {
			// 不在根目录时添加返回项
			if (!rootFile.equals(root)) {
				System.out.println("rootFile:" + rootFile);
				System.out.println("root:" + root);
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
				String fileName = file.getName();
				System.out.println("fileName:"+fileName+",path:"+file.getPath());
				// 判断是否为隐藏文件
				if (!fileName.startsWith(".")) {
					// 将文件转换为对象存入list中
					map.put("path", file.getPath());
					// Directories get one fixed image value, and other files get one chosen from
					// their extension by putImage.
					if (file.isDirectory()) {
						map.put("image", "2130837755");
					} else {
						// 设置不同类别文件前缀图标
						putImage(map, fileName);
					}

					map.put("name", fileName);
					list.add(map);
				}
			}
		}
		
	}

	/**
	 * 查询sd卡
	 */
	private void initSDCardFile() {
		// 名称是由环境变量标识的，且在不同的机器上不同
		String sPath1 = System.getenv("EXTERNAL_STORAGE"); 
		// Either variable may be unset on a device, leaving its File field null; both callers
		// check for null before listing.
		String sPath2 = System.getenv("SECONDARY_STORAGE");
		// 当没有第二存储时，这是为了防止空指针异常
		if (null != sPath1) {
			sdCard1 = new File(sPath1);
		}
		if (null != sPath2) {
			sdCard2 = new File(sPath2);
		}
	}
	
	private void initAppContext() {
		// Global may not provide theme resources; initTheme falls back to this activity's own
		// resources.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}
	
	private void initTheme() {
		if (null == themeResources)
			themeResources = getResources();
		// The drawable named "bg" is looked up by name in package pkgName, so the background comes
		// from whichever resources were picked above.
		this.findViewById(R.id.file_scan).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	/**
	 * Same listing as getSDcardFile, except that a null listing adds no rows at all, not even the
	 * navigation rows.
	 */
	private void initData3(final File rootFile) {

		level = rootFile;
		File[] files = rootFile.listFiles();
		// 判断files是否为空

		if (files != null) {
			level = rootFile;
			// 不在根目录时添加返回项
			if (!rootFile.equals(root)) {
				System.out.println("rootFile:" + rootFile);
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
				String fileName = file.getName();
				System.out.println("fileName:"+fileName+",path:"+file.getPath());
				// 判断是否为隐藏文件
				if (!fileName.startsWith(".")) {
					// 将文件转换为对象存入list中
					map.put("path", file.getPath());
					if (file.isDirectory()) {
						map.put("image", "2130837755");
					} else {
						// 设置不同类别文件前缀图标
						putImage(map, fileName);
					}

					map.put("name", fileName);
					list.add(map);
				}
			}
		}
		
	}

	// 只添加目录本身
	private void initData2(final File rootFile) {

		// Adds a single row for rootFile itself, and only when it can be listed; a non-directory
		// would add an empty map.
		level = rootFile;
		File[] files = rootFile.listFiles();
		// 判断files是否为空

		if (files != null) {
			HashMap<String, String> map = new HashMap<String, String>();
				if (rootFile.isDirectory()) {
					map.put("image", "2130837755");
					map.put("name", rootFile.getName());
					map.put("path", rootFile.getPath());
				}
				list.add(map);
				System.out.println("rootFile名字:" + rootFile.getPath());
		}
		
	}

	/**
	 * Takes the last entry of filelist as the root and compares against that instead of the root
	 * field when deciding whether to add navigation rows.
	 */
	private void initData1(final File rootFile) {

		// 取所有sd卡路径中的最后一个作为根目录
		File root2 = null;
		if (filelist != null) {
			for (int i = 0; i < filelist.size(); i++) {
				System.out.println("filelist" + i + ":" + filelist.get(i).toString());
				root2 = new File(filelist.get(i).toString());
			}
		}
		level = rootFile;
		File[] files = rootFile.listFiles();
		System.out.println("fileList大小:" + files.length);

		if (files != null) {
			// 不在根目录时添加返回项
			if (!rootFile.equals(root2)) {
				System.out.println("rootFile:" + rootFile);
				System.out.println("root:" + root);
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
				String fileName = file.getName();
				System.out.println("fileName:"+fileName+",path:"+file.getPath());
				// 判断是否为隐藏文件
				if (!fileName.startsWith(".")) {
					// 将文件转换为对象存入list中
					map.put("path", file.getPath());
					if (file.isDirectory()) {
						map.put("image", "2130837755");
					} else {
						// 设置不同类别文件前缀图标
						putImage(map, fileName);
					}

					map.put("name", fileName);
					list.add(map);
				}
			}
		}
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		// The clicked row is read before list.clear(), because clearing would leave nothing at
		// that position.
		final HashMap<String, String> map = list.get(position);
		/**
		 * 清空当前列表
		 */
		list.clear();
		// 如果position等于0返回根目录下文件
		if (position == 0 && map.get("path") == null) {
			current = 0;
			getSDcardFile(tree[current]);
		}
		//返回上一级目录
		else if (position == 1 && map.get("path") == null) {
			current--;
			getSDcardFile(tree[current]);
		} 
		else {
			File file = new File(map.get("path"));
			// 判断是否为文件夹
			if (file.isDirectory()) {
				// The directory being left is pushed first so "back" can return to it.
				tree[current] = level;
				current++;
				getSDcardFile(file);
			} else {
				// Appends to the shared selection at index fileNum and increments it; initFileScan
				// resets the count and array before a new round of picking.
				Variable.fileArray[Variable.fileNum++] = file;
				Variable.file = file;
				finish();
			}
		}

		// 更新适配器
		handler.sendEmptyMessage(0);
	}

	// 创建更新适配器的handler
	class UpdateHandler extends Handler {
		/**
		 * Created in a field initializer on the UI thread, so the notify runs there after the
		 * click handler returns.
		 */
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private Resources themeResources = null ;
	private String pkgName = "";

	/**
	 * The extension is taken from the last "." onward. Example: "a.b.JPG" gives index 1, the loop
	 * moves to 3, the next search returns -1, and ".JPG" matches ignoring case. A name without a
	 * dot leaves p1 at -1, so subString stays "" and the default image is used.
	 */
	private void putImage(HashMap<String, String> map, String fileName) {
		// 获取扩展名
		int p = fileName.indexOf(".");
		if (p < 0)
		map.put("image", "2130837758");
		int p1 = p;
		while (true) {
		p = fileName.indexOf(".", p1 + 1);
		if (p > 0) {
		p1 = p;
		continue;
		}
		break;
		}
		String subString= "";
		if(p1>-1) subString = fileName.substring(p1);
		if (subString.equalsIgnoreCase(".png")
		|| subString.equalsIgnoreCase(".gif")
		|| subString.equalsIgnoreCase(".jpg"))
		map.put("image", "2130837757");
		else if (subString.equalsIgnoreCase(".rar"))
		map.put("image", "2130837759");
		else if (subString.equalsIgnoreCase(".doc")
		|| subString.equalsIgnoreCase(".docx"))
		map.put("image", "2130837754");
		else if (subString.equalsIgnoreCase(".txt"))
		map.put("image", "2130837760");
		else if (subString.equalsIgnoreCase(".html"))
		map.put("image", "2130837756");
		else if (subString.equalsIgnoreCase(".apk"))
		map.put("image", "2130837752");
		else
		map.put("image", "2130837758");
		}
		/**
		 * Clears the selection count, allocates a fresh array of Global.attachmentNum slots and
		 * drops the last picked file.
		 */
		public static void initFileScan() {
		Variable.fileNum = 0;
		Variable.fileArray = new File[Global.attachmentNum];
		Variable.file = null;
		}
		
		/**
		 * 获取内置SD卡路径
		 * 
		 * @return
		 */
		public String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
		}

		/**
		 * 获取外置SD卡路径
		 * 
		 * @return 应该就一条记录或空
		 */
		public List<String> getExtSDCardPath() {
		// Runs "mount" and keeps the second space-separated field of each line mentioning
		// extSdCard when that field is a directory; any exception returns the paths collected so
		// far, possibly none.
		List<String> lResult = new ArrayList<String>();
		try {
		Process proc = Runtime.getRuntime().exec("mount");
		InputStream is = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line;
		while ((line = br.readLine()) != null) {
		if (line.contains("extSdCard")) {
		String[] arr = line.split(" ");
		String path = arr[1];
		File file = new File(path);
		if (file.isDirectory()) {
		lResult.add(path);
		}
		}
		}
		isr.close();
		} catch (Exception e) {
		}
		return lResult;
		}
		
		
		/**
		 * 获取所有sd卡路径
		 * 
		 * @return
		 */
		public static List<String> getSDCardPaths() {
		// Each /proc/mounts line has its mount point in its second field; only readable and
		// writable directories are kept. On an exception the primary external storage path is
		// added instead, and optimize then removes nested duplicates.
		List<String> sdcardPaths = new ArrayList<String>();
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();// 返回与当前 Java 应用程序相关的运行时对象
		try {
		Process p = run.exec(cmd);// 启动另一个进程来执行命令
		BufferedInputStream in = new BufferedInputStream(p.getInputStream());
		BufferedReader inBr = new BufferedReader(new InputStreamReader(in));
		String lineStr;
		while ((lineStr = inBr.readLine()) != null) {
		// 获得命令执行后在控制台的输出信息
		Log.i("CommonUtil:getSDCardPath", lineStr);
		String[] temp = TextUtils.split(lineStr, " ");
		// 得到挂载文件系统的具体位置
		String result = temp[1];
		// 判断result是目录并且是可读写的
		File file = new File(result);
		if (file.isDirectory() && file.canRead() && file.canWrite()) {
		Log.d("directory can read can write:", file.getAbsolutePath());
		
		// 文件目录根据情况添加
		sdcardPaths.add(result);
		}
		if (p.waitFor() != 0 && p.exitValue() == 1) {
		// 检查命令是否执行失败。
		Log.e("CommonUtil:getSDCardPath", "命令执行失败!");
		}
		}
		inBr.close();
		in.close();
		} catch (Exception e) {
		Log.e("CommonUtil:getSDCardPath", e.toString());
		sdcardPaths.add(Environment.getExternalStorageDirectory()
		.getAbsolutePath());
		}
		FileScanNewActivity.optimize(sdcardPaths);
		for (Iterator iterator = sdcardPaths.iterator(); iterator.hasNext();) {
		String string = (String) iterator.next();
		Log.e("清除过后", string);
		}
		return sdcardPaths;
		}
		
		/**
		 * 
		 * 清除重复的存储卡目录
		 * 
		 * @param sdcaredPaths
		 */
		private static void optimize(List<String> sdcaredPaths) {
		// An empty list returns early, which protects the get(size - 1) below. Later entries that
		// contain an earlier entry as a substring are dropped, then earlier entries that contain
		// the last one. Example: [/storage, /storage/emulated/0, /mnt/sdcard] becomes [/storage,
		// /mnt/sdcard].
		if (sdcaredPaths.size() == 0) {
		return;
		}
		for (int index = 0; index < sdcaredPaths.size() - 1; ++index) {
		String containsItem = sdcaredPaths.get(index);
		for (int i = index + 1; i < sdcaredPaths.size(); ++i) {
		if (sdcaredPaths.get(i).contains(containsItem)) {
		sdcaredPaths.remove(i);
		// Stepping back after a removal keeps the shifted next element from being skipped.
		--i;
		}
		}
		}
		String lastItem = sdcaredPaths.get(sdcaredPaths.size() - 1);
		for (int i = sdcaredPaths.size() - 2; i >= 0; --i) {
		if (sdcaredPaths.get(i).contains(lastItem)) {
		sdcaredPaths.remove(i);
		}
		}
		}
	
}
