/*
 * Stores one-to-one chat messages in the chat table and reads them back by the pair of userId and
 * recvId, with a read flag kept in isRead. An instance needs a DbOpenHelper, supplied by the
 * Context constructor or by openDb. Each method then opens a database, runs one statement and
 * closes it in a finally block. Writes return true or false, list queries return null on any
 * exception and getCount returns 0. update marks messages read by setting isRead to 0, while the
 * unread queries look for a positive isRead.
 */
package com.selritia.oa_school.db.im;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selritia.oa_school.datamodel.im.Im;
import com.selritia.oa_school.db.DbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list field is shared and never cleared, so every two-argument getRecord or getUnRead call
 * on the same instance also returns the rows gathered by earlier calls. The paged getRecord
 * builds a new list on each call.
 */
public class ImDbControler {
	List<Im> list = new ArrayList<Im>();
	DbOpenHelper openHelper = null;

	/**
	 * Leaves openHelper null, so openDb must be called first; until then each data method's catch
	 * turns the resulting NullPointerException into false, null or 0, and closeDb throws.
	 */
	public ImDbControler() {
	}

	public ImDbControler(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	public void openDb(Context context) {
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * Closes any database the helper still holds open; the data methods already close their own
	 * database after each call.
	 */
	public void closeDb() {
		openHelper.close();
	}

	/**
	 * 插入聊天记录
	 */
	public boolean insert(String userName, int userId ,int recvId, String content, String time ,int isRead) {
		SQLiteDatabase db = null;
		try {
			System.out.println("插入被访问");
			db = openHelper.getWritableDatabase();
			String sql = "insert into jxt_im_chat_record(userName,userId,recvId,content,time,isRead) values(?, ?, ?, ?, ?, ?)";
			// isRead is stored as given; getUnRead(userId) counts only the value 1 as unread,
			// while the two-argument getUnRead accepts any value above 0.
			db.execSQL(sql, new Object[] { userName, userId, recvId, content, time, isRead});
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
	 * 删除聊天记录
	 * 
	 * @param userId
	 * @param recvId
	 * @return
	 */
	public boolean delete(int userId,int recvId) {
		boolean result = false;
		SQLiteDatabase db = null;
		String sql = "delete from jxt_im_chat_record where userId = ? and recvId = ?";
		try {
			db = openHelper.getWritableDatabase();
			// Removes every message for the pair; result is true even when no row matched.
			db.execSQL(sql, new Object[] { userId, recvId });
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 将消息标记为已读（recvId 为 -1 时按记录 id 更新）
	 * 
	 * @param userId
	 * @param recvId
	 * @param _id
	 */
	public boolean update(int userId, int recvId, int _id) {
		String sql = null;
		// With recvId -1, only the single row whose id equals _id is marked read and userId is
		// ignored; any other recvId marks every row of the pair and _id is ignored. Both branches
		// concatenate the ints into the SQL.
		if (recvId != -1) {
			sql = "update jxt_im_chat_record set isRead = 0 where recvId = " + recvId + " and userId = " + userId;
		} else {
			sql = "update jxt_im_chat_record set isRead = 0 where id = " + _id;
		}
		SQLiteDatabase db = null;
		boolean rtnFlg = false;
		try {
			db = openHelper.getWritableDatabase();
			db.execSQL(sql);
			rtnFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return rtnFlg;
	}

	/**
	 * 分页获取聊天记录
	 * 
	 * @return
	 */
	public List<Im> getRecord(int page, int pageSize, int userId, int recvId) {
		// page counts from 0: page 2 with pageSize 20 gives start 40, and limit 40,20 returns at
		// most rows 41 to 60 of the result.
		int start = page * pageSize;
		int end = pageSize;
		String sql = "select * from jxt_im_chat_record where recvId = ? and userId = ? limit ?,?";
		List<Im> list = new ArrayList<Im>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(recvId), String.valueOf(userId), String.valueOf(start), String.valueOf(end) });
			while (cursor.moveToNext()) {
				Im record = new Im();
				// userName goes into receiverName and recvId into receiverId; userId is not copied
				// onto the record.
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(record);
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
	 * 获取聊天记录
	 * 
	 * @return
	 */
	public List<Im> getRecord(int userId, int recvId) {
		// Uses the same column mapping as the paged version, but with no limit.
		String sql = "select * from jxt_im_chat_record where recvId = ? and userId = ?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(recvId), String.valueOf(userId) });
			while (cursor.moveToNext()) {
				Im record = new Im();
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(record);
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
	 * 获取历史记录数量
	 * 
	 * @return
	 */
	public int getCount(int userId, int recvId) {
		int count = 0;
		String sql = "select count(*) from jxt_im_chat_record  where recvId = ? and userId = ?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(recvId), String.valueOf(userId) });
			// count(*) yields exactly one row, so the loop reads that single value; 0 is returned
			// when the query fails.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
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
	 * 获取最近五天内所有未读的消息
	 * 
	 * @return
	 */
	public List<Im> getUnRead(int userId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Only an isRead of exactly 1 counts here; userId is concatenated while the cutoff is
		// bound.
		String sql = "select * from jxt_im_chat_record  where isRead = 1 and time > ? and userId = " + userId;

		Date nowTime = new Date();
		// 432000000 ms is 5 days (5 × 86400000). The cutoff keeps only the date, so when stored
		// times start with yyyy-MM-dd followed by a time, text comparison includes every message
		// from the cutoff day onward.
		long ago = nowTime.getTime() - 432000000L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(ago);
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { timeStr });
			while (cursor.moveToNext()) {
				Im record = new Im();
				// This mapping sets no id, unlike the other queries.
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				list.add(record);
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
	 * 获取指定人指定好友之间的所有未读消息
	 * 
	 * @return
	 */
	public List<Im> getUnRead(int userId, int recvId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Any positive isRead counts as unread; both ids are concatenated, so rawQuery gets no
		// arguments.
		String sql = "select * from jxt_im_chat_record  where isRead > 0 and recvId = " + recvId + " and userId = " + userId;
		try {
			db = openHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Im record = new Im();
				// isRead is not copied onto these records.
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setReceiverName(cursor.getString(cursor.getColumnIndex("userName")));
				record.setReceiverId(cursor.getInt(cursor.getColumnIndex("recvId")));
				record.setContent(cursor.getString(cursor.getColumnIndex("content")));
				record.setTime(cursor.getString(cursor.getColumnIndex("time")));
				list.add(record);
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
