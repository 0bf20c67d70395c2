/*
 * Caches workflow forms in the workflowCache table: insert turns the form's item list into a JSON
 * string with Gson and stores it beside id, type and title, and select reads the row back by id
 * and turns the JSON into a Form. Each method opens a writable database and closes it in its
 * finally block.
 */
package com.selritia.oa_school.db.workflow;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.datamodel.workflow.Form;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.db.DbOpenHelper;

import java.lang.reflect.Type;
import java.util.List;

public class WorkFlowControler {

	DbOpenHelper openHelper = null;

	public WorkFlowControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * 打开数据库
	 * 
	 * @param context
	 */
	public void openDb(Context context) {
		new DbOpenHelper(context);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		openHelper.close();
	}

	/**
	 * 插入一条记录到表中
	 * @param formType
	 * @param items 
	 * @return 是否插入成功
	 */
	public boolean insert(int formId,String formType,String title,List<FormItem> items){
		boolean upDate =true;
		SQLiteDatabase db = null;
		try{
			db = openHelper.getWritableDatabase();
			Gson gson = new Gson();
			// The TypeToken keeps the generic List<FormItem> type so Gson writes each element as a
			// FormItem; the same type is rebuilt in select for reading.
			Type listType = new TypeToken<List<FormItem>>() {}.getType();
			String formItems = gson.toJson(items, listType);
			String sql = "insert into workflowCache (_id,formType,title, items)"
										+" values (?,?,?,?)";
			// formId goes into _id as given; any exception here, logged as a likely repeated id,
			// makes the method return false.
			db.execSQL(sql, new Object[] {formId,formType,title,formItems});
		}catch (Exception e) {
			e.printStackTrace();
			Log.v("错误提示--WorkFlowControler", "insert语句出错--可能是表单的id相同");
			upDate = false;
		}finally{
			if(db != null){
				db.close();
			}
		}
		return upDate;
	}
	
	/**
	 * 根据ID来查询表单
	 * @param formId
	 * @return Form
	 */
	public Form select(int formId){
		Form obj = null;
		SQLiteDatabase db = null;
		try {
			String sql = "select * from workflowCache where _id = ?";
			db = openHelper.getWritableDatabase();
			Cursor c = db.rawQuery(sql, new String[]{String.valueOf(formId)});
			while (c.moveToNext()) {
				int _id = c.getInt(c.getColumnIndex("_id"));
				String formType = c.getString(c.getColumnIndex("formType"));
				String title = c.getString(c.getColumnIndex("title"));
				String item = c.getString(c.getColumnIndex("items"));
				Gson gson = new Gson();
				Type listType = new TypeToken<List<FormItem>>() {}.getType();
				List<FormItem> list = gson.fromJson(item, listType);
				// The Form is built from the id and the parsed item list alone; with no matching
				// row obj stays null.
				obj = new Form(_id, list);
			}
		} catch (Exception e) {
			obj = null;
			e.printStackTrace();
			Log.v("错误提示--WorkFlowControler", "select语句出错");
		}finally{
			if(db != null)
				db.close();
		}
		return obj;
	}
}
