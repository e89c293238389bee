/*
 * Opens the chat SDK's SQLite file and builds its six tables from the SQL each table class
 * supplies. getInstance hands out one helper per application context. onUpgrade drops every table
 * and recreates it, so raising DB_VERSION wipes all stored chat data.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天 SDK 的本地数据库：消息、会话、群组和通知表。每张表的行都带登录用户的 uid。
 */
public class TCDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "thinkchat.db";
	/**
	 * Any increase triggers onUpgrade, which discards every row.
	 */
	private static final int DB_VERSION = 1;

	private static TCDBHelper mInstance;
	private Context mContext;

	private TCDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * 同一个应用上下文共用一个实例；换了上下文（新的进程环境）时重新创建
	 */
	public static synchronized TCDBHelper getInstance(Context context) {
		// Falls back to the given context when it has no application context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity, so a different application context replaces the shared helper.
		if (mInstance == null || mInstance.mContext != appContext) {
			mInstance = new TCDBHelper(appContext);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TCMessageTable.getCreateTableSQLString());
		db.execSQL(TCSessionTable.getCreateTableSQLString());
		db.execSQL(TCGroupTable.getCreateTableSQLString());
		db.execSQL(TCNotifyTable.getCreateTableSQLString());
		db.execSQL(TCNotifyUserTable.getCreateTableSQLString());
		db.execSQL(TCNotifyRoomTable.getCreateTableSQLString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(TCMessageTable.getDeleteTableSQLString());
		db.execSQL(TCSessionTable.getDeleteTableSQLString());
		db.execSQL(TCGroupTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyUserTable.getDeleteTableSQLString());
		db.execSQL(TCNotifyRoomTable.getDeleteTableSQLString());
		onCreate(db);
	}
}
