/*
 * Stores and looks up string values by string key in the selritiaImageCache table through
 * DbOpenHelper; each call opens the database, runs one statement and closes it again, so calls
 * share no open connection.
 */
package com.selritia.oa_school.db.image;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritia.oa_school.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageControler{

	List<Integer> list = new ArrayList<Integer>();
	
	DbOpenHelper openHelper = null;
	
	final String tabName =  "selritiaImageCache";
	
	public ImageControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}
	
	/**
	 * 插入一条记录到表中
	 * @param key
	 * @param value 
	 * @return 是否插入成功
	 */
	public boolean insert(String key, String value){
		// Stays true unless the insert throws; any failure is printed and reported as false rather
		// than rethrown.
		boolean upDate =true;
		SQLiteDatabase db = null;
		try{
			db = openHelper.getWritableDatabase();
			String sql = "insert into "+tabName+"(key, value) values(?, ?)";
			db.execSQL(sql, new Object[] {key, value});
			
		}catch (Exception e) {
			e.printStackTrace();
			upDate = false;
		}finally{
			if(db != null){
				db.close();
			}
		}
		return upDate;
	}
	
	public String select(String key){
		String result = null;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			Cursor c = db.query(tabName, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
			// If several rows share the key, each pass overwrites result, so the last row read
			// wins; with no row it stays null.
			while (c.moveToNext()) {
				result = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}finally{
			if(db != null)
				db.close();
		}
		return result;
	}
	
}
