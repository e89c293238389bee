/*
 * Opens the app's SQLite database through one shared helper created lazily by getInstance, and
 * creates the user table when the database is first made. A version change drops and recreates
 * that table, so its rows are lost. close shuts the handle kept from onCreate before the base
 * close runs.
 */
package com.ixdelix.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	/** 基本数据库 */
	public static final String DataBaseName = "xizuelife.db";
	public static final int DataBaseVersion = 1;
	/**
	 * Kept only when onCreate runs on this helper, so it stays null if the database file already
	 * existed.
	 */
	private SQLiteDatabase mDB = null;
	private static DBHelper mInstance;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mDB == null) {
			mDB = db;
		}
		db.execSQL(UserTable.getCreateTableSQLString());

	}

	public static synchronized DBHelper getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new DBHelper(context, DataBaseName, null,
					DataBaseVersion);
		}
		return mInstance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧表
		db.execSQL(UserTable.getDeleteTableSQLString());
		// 创建新表
		onCreate(db);

	}

	public synchronized void close() {
		if (mDB != null) {
			mDB.close();
		}
		super.close();
	}


}
