/*
 * Stores alarm entries (title, address, start and end time, all as strings) in the alarm table and
 * reads their row ids back. Each method opens its own database from one DbOpenHelper and closes it
 * in a finally block, so no connection stays open between calls. Write methods report success as a
 * boolean. Query methods return null when any exception occurs, after printing the stack trace.
 */
package com.selritia.oa_school.db.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selritia.oa_school.db.DbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list field is shared across calls; getRecordId replaces it with a fresh list, while getAlarm
 * appends to ids returned earlier on the same instance.
 */
public class AlarmControler {
	List<Integer> list = new ArrayList<Integer>();
	DbOpenHelper openHelper = null;

	public AlarmControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * 插入
	 */
	public boolean insert(String title, String address, String startTime, String endTime) {
		SQLiteDatabase db = null;
		try {
			// Any exception, including a failure to open the database, is caught below and turned
			// into false.
			db = openHelper.getWritableDatabase();
			String sql = "insert into jxt_alarm_chat_record (title, address, startTime, endTime) values(?, ?, ?, ?)";
			db.execSQL(sql, new Object[] { title, address, startTime, endTime });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 更新闹钟记录
	 * 
	 * @param id
	 * @param title
	 * @param address
	 * @param startTime
	 * @param endTime
	 */
	public boolean update(int id, String title, String address, String startTime, String endTime) {
		// The id is concatenated into the SQL while the four text values are bound as parameters;
		// an id that matches no row updates nothing and still returns true.
		String sql = "update jxt_alarm_chat_record set title = ?, address = ?, startTime = ?, endTime = ? " + "where _id = " + id;
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[] { title, address, startTime, endTime });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除闹钟时间
	 * 
	 * @return
	 */
	public boolean delete() {
		// The comparison is between strings, so rows are removed by text ordering; that matches
		// time order only when stored startTime values use the same yyyy-MM-dd HH-mm-ss layout as
		// timeStr.
		String sql = "delete from jxt_alarm_chat_record where startTime < ?";
		SQLiteDatabase db = null;
		Date nowTime = new Date();
		// In this pattern mm is the minutes and ss is the seconds. For
		// example, 14:07:09.250 on 3 May formats as "2024-05-03 14-07-09".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String timeStr = sdf.format(nowTime);
		Log.e("nowTime", ".." + timeStr);
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql, new String[] { timeStr });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取所有id值
	 * 
	 * @return
	 */
	public List<Integer> getRecordId(String title, String address, String startTime, String endTime) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getWritableDatabase();
			// Matches on all four fields exactly; duplicate rows written by insert yield several
			// ids, and no match yields an empty list rather than null.
			String sql = "select _id from jxt_alarm_chat_record where title = ? and address = ? and startTime = ? and endTime = ?";
			cursor = db.rawQuery(sql, new String[] { title, address, startTime, endTime });
			list = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取闹钟id列表
	 * 
	 * @return
	 */
	public List<Integer> getAlarm() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sql = "select * from jxt_alarm_chat_record where time > ? ";
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-MM-SS");
		String timeStr = sdf.format(nowTime);
		Log.e("nowTime", ".." + timeStr);
		try {
			// Opens a readable database; if the query throws, the catch returns null and the
			// shared list keeps whatever it already held.
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { timeStr });
			while (cursor.moveToNext()) {
				list.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
