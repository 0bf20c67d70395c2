/*
 * Shows external storage as a list, lets the user move into folders, and returns a picked file's
 * size, name and absolute path with result code 2. initData fills the shared list of row maps for
 * one directory. onListItemClick clears that list, reloads it for the chosen place, and sends a
 * message so UpdateHandler refreshes the adapter. The tree array, indexed by current, records the
 * parent directories passed on the way down, so the two back rows can reload them.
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
import com.selritia.oa_school.datamodel.userworkflow.element.AttachmentFileScan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreFileScan extends ListActivity {
	/**
	 * Created during field setup, so it handles messages on the thread that built the activity and
	 * tells the adapter the list changed.
	 */
	class UpdateHandler extends Handler{
		@Override  
	    public void handleMessage(Message msg){
	    	adapter.notifyDataSetChanged();  
	    }
	}
	
	/**
	 * Adapter data; each map holds "image" and "name", and rows for real files also hold "path".
	 */
	private ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private UpdateHandler handler=new UpdateHandler();
	
	private SimpleAdapter adapter;
	 private File root=Environment.getExternalStorageDirectory();
	 /**
	  * Directory currently shown; it is saved into tree when the user descends.
	  */
	 private File level;
	 /**
	  * Parent directories by depth; tree[current] is written just before moving one level down.
	  */
	 private File[] tree = new File[20];
	 private int current = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.formitem_morefilescan);
		

		// The list is filled before the adapter is built, so the first directory appears as soon
		// as the adapter is set.
		initData(root);

		adapter = new SimpleAdapter(this, list, 
				R.layout.formitem_filescan_item, new String[]{"image","name"}, 
				new int[]{R.id.file_scan_item_image,R.id.file_scan_item_text});
		setListAdapter(adapter);
		
	}
	
	/**
	 * 初始化扫描数据的方法
	 * @param rootFile
	 */
	private void initData(File rootFile) {
		level = rootFile;
		// 得到文件目录下得子目录
		File[] files = rootFile.listFiles();
		// listFiles returns null for a non-directory or a read error; that case is shown as an
		// empty folder.
		if(files == null) files = new File[0];
		if(files != null){
			// Non-root folders get two rows without a "path" at positions 0 and 1, which
			// onListItemClick reads as go-to-root and go-up.
			if(rootFile != root){// 如果当前目录不是根目录
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("image", "2130837753");
				map.put("name", "返回根目录");
				list.add(map);
				
				map = new HashMap<String,String>();
				map.put("image", "2130837753");
				map.put("name", "返回上一级目录");
				list.add(map);
			}
			
			// 遍历本目标下的文件
			for(int i=0; i<files.length; i++){
				File file = files[i];
				HashMap<String,String> map = new HashMap<String,String>();
				String fileName = file.getName();
				// Names starting with '.' are skipped.
				if(fileName.startsWith("."))
					continue;
				map.put("path",file.toString());
				if(file.isDirectory()){// 如果找到的文件是目录
					map.put("image","2130837755");
				}else{// 如果找到的文件是非目录
					putImage(map,fileName);
				}
				
				map.put("name",fileName);
				list.add(map);
			}
		}
	}
	
	 /**
     * 当在列表中点击数据项时候的业务方法
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
    		long id) {
    	// The row is fetched before clear() so its path is still available afterwards.
    	HashMap<String,String> map = list.get(position);
    	list.clear();
    	if(position == 0 && map.get("path") == null){
    		// 点击根目录
    		current = 0;
    		// tree[0] is written when the root is first left, so it holds the root directory.
    		initData(tree[current]);
    	}else if(position == 1 && map.get("path") == null){
    		// 点击上级目录
    		current--;
    		// Path root → A → B leaves tree = [root, A] and current 2; going up sets current to 1
    		// and reloads A.
    		initData(tree[current]);
    	}else{
    		// 点击子目录 
    		File _file = new File(map.get("path"));
    		if(_file.isDirectory()){
    			tree[current] = level; 
    			current++;
        	    initData(_file); 
    		}else{
    			// 点击文件
    			Intent data = new Intent(MoreFileScan.this,AttachmentFileScan.class);
    			data.putExtra("fileSize", _file.length());
    			data.putExtra("fileName", _file.getName());
    			data.putExtra("filePath", _file.getAbsolutePath());
    			// The caller receives result code 2 with the fileSize, fileName and filePath
    			// extras.
    			setResult(2, data); 
    			this.finish();
    		}
    	}
    	// The refresh goes through the handler after the list has been rebuilt for the new place.
    	handler.sendEmptyMessage(0); 
    }
	
	/** 
	 * 根据扩展名加载图片方法
	 * @param map
	 * @param fileName
	 */
	private void putImage(HashMap<String,String> map,String fileName){
		int index = fileName.indexOf(".");
		if(index < 0){
			map.put("image","2130837758");
		}
        // Moves index to the last dot, so "a.b.doc" gives the extension ".doc".
        while(true){
        	int i = fileName.indexOf(".",index+1);
        	if(i <= 0){
        		break;
        	}else{
        		index = i;
        	}
        }
        Log.i("filescan", "fileName:"+fileName);
        Log.i("filescan", "index:"+index);
        String extensionStr = "";
        // A name without a dot leaves index at -1, so the extension stays empty and reaches the
        // last branch.
        if(index > -1){
        	extensionStr = fileName.substring(index);
        }
        // Matching ignores case; any extension not listed gets the same image value as a name
        // without a dot.
        if(extensionStr.equalsIgnoreCase(".png") || extensionStr.equalsIgnoreCase(".gif") || extensionStr.equalsIgnoreCase(".jpg")){
        	map.put("image","2130837757");
        }else if(extensionStr.equalsIgnoreCase(".rar")){
        	map.put("image","2130837759");
        }else if(extensionStr.equalsIgnoreCase(".doc") || extensionStr.equalsIgnoreCase(".docx")){
        	map.put("image","2130837754");
        }else if(extensionStr.equalsIgnoreCase(".txt")){
        	map.put("image","2130837760");
        }else if(extensionStr.equalsIgnoreCase(".html")){
        	map.put("image","2130837756");
        }else if(extensionStr.equalsIgnoreCase(".apk")){
        	map.put("image","2130837752");
        }else{
    		map.put("image","2130837758");
        }
	}
}
