/*
 * Creates and versions the app's single SQLite database, which holds three tables: report drafts,
 * chat records and alarm records. The chat and alarm controllers each build one of these helpers
 * and open a database from it on every call. When VERSION rises, onUpgrade drops all three tables
 * and runs onCreate again, so stored rows are not carried across versions.
 */
package com.selritia.oa_school.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "selritia_jxt_db"; // 数据库名
	private static final int VERSION = 1;
	private String tabName;
	private String key;
	private String value;
	private static final String TableName = "jxt_alarm_chat_record"; // 表名
	private static final String Id = "_id";
	private static final String Title = "title"; // 表字段
	private static final String Address = "address";
	private static final String StartTime = "startTime";
	private static final String EndTime = "endTime";

	/**
	 * Uses the shared database name at VERSION with the default cursor factory; the file is only
	 * created or upgraded when a readable or writable database is first requested.
	 */
	public DbOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	public DbOpenHelper(Context context, String tabName, String key, String value) {
		super(context, DBNAME, null, VERSION);
		this.key = key;
		this.value = value;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses "if not exists", so onCreate can run again from onUpgrade without
		// failing on a table that is still present.
		String reportSql = "create table if not exists jxt_report_draft_box (" +
				"id integer primary key autoincrement, " +
				"userName varchar(500) not null," +
				"title text not null," +
				" secondTitle text," +
				" attachmentName text," +
				" content text not null," +
				" type text not null)";
		Log.i("tt", "........................create reportSql");
		db.execSQL(reportSql);
		String imSql = "create table if not exists jxt_im_chat_record (" +
				"id integer primary key autoincrement, " +
				"userName varchar(50) not null," +
				"userId integer not null," +
				"recvId integer not null, " +
				"content text not null, " +
				"time datetime not null, " +
				"isRead integer)"; // 数据库表的sql语句
		db.execSQL(imSql);

		// Only this table names its key _id; the draft and chat tables use id, and the
		// controllers' queries read those exact column names.
		String alarmSql = "create table if not exists jxt_alarm_chat_record (_id integer primary key autoincrement, title varchar(1024) not null,address varchar(1024) not null,startTime datetime not null,endTime datetime not null)"; // 数据库表的sql语句
		db.execSQL(alarmSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before onCreate discards every existing row; without the drops, the
		// create-if-not-exists statements would leave the old schemas in place.
		db.execSQL("drop table if exists jxt_im_chat_record");
		db.execSQL("drop table if exists jxt_alarm_chat_record");
		db.execSQL("drop table if exists jxt_report_draft_box");
		onCreate(db);

	}

}
