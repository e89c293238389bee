/*
 * Stores the users attached to a notification id, separately for each logged-in account, in one
 * SQLite table. The static methods build the create and drop SQL once and reuse it; the instance
 * methods run on the database given to the constructor. Each instance operation adds
 * TCChatManager's current login uid to its key, so rows saved under one account are never read or
 * changed under another. Rows are keyed by notification id, user id and login id together, and
 * insert first deletes any matching row so it behaves as a replace.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 说明: 群聊当中的@用户信息的插入删除查询更改
 */
public class TCNotifyUserTable {
	
    /**
     * Every instance method calls this handle directly, so it must be an open database before any
     * of them run.
     */
    private SQLiteDatabase mDBStore  = null;
    
	public static final String TABLE_NAME         = "TCNotifyUserTable";
	
	public static final String COLUMN_NOTIFY_ID  = "notifyID";
	public static final String COLUMN_UID        = "uid";
	public static final String COLUMN_USER_NAME  = "name";
	public static final String COLUMN_USER_HEAD  = "head";
	public static final String COLUMN_LOGIN_ID   = "loginId";
	public static final String COLUMN_EXTEND_STR = "extendStr";
	
	public static final String COLUMN_TEXT_TYPE = "text";
	
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	
	/**
	 * Built on the first call to getCreateTableSQLString and returned unchanged after that.
	 */
	private static String mSQLCreateWeiboInfoTable;
	
	private static String mSQLDeleteWeiboInfoTable;
	
	/************************************************************************/
	/*                           构造方法                                   */
	/************************************************************************/

	public TCNotifyUserTable(SQLiteDatabase db) {
		mDBStore = db;
	}
    
    /**
     * 获取创建@用户表的SQL字符串
     * @return
     */
    public static String getCreateTableSQLString(){
    	if(mSQLCreateWeiboInfoTable == null){
    		HashMap<String, String> mHashMap = new HashMap<String, String>();
    		mHashMap.put(COLUMN_NOTIFY_ID,COLUMN_TEXT_TYPE);
    		mHashMap.put(COLUMN_UID, COLUMN_TEXT_TYPE);
        	mHashMap.put(COLUMN_USER_NAME, COLUMN_TEXT_TYPE);
        	mHashMap.put(COLUMN_USER_HEAD, COLUMN_TEXT_TYPE);
        	mHashMap.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
        	mHashMap.put(COLUMN_EXTEND_STR, COLUMN_TEXT_TYPE);
    		// The composite key lets one user appear under many notification ids and many
    		// accounts, but only once per id and account; the clause passed is "primary
    		// key(notifyID,uid,loginId)".
    		mSQLCreateWeiboInfoTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, mHashMap, PRIMARY_KEY_TYPE + COLUMN_NOTIFY_ID + "," + COLUMN_UID + "," + COLUMN_LOGIN_ID + ")");
    	}
    	return mSQLCreateWeiboInfoTable;
    }
	
	/**
	 * 获取删除@用户表的SQL字符串
	 * @return
	 */
	public static String getDeleteTableSQLString(){
		if(mSQLDeleteWeiboInfoTable == null){
			mSQLDeleteWeiboInfoTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable ;
	}
	
	/************************************************************************/
	/*                      数据库操作方法                                  */
	/************************************************************************/

	/**
	 * 数据库更改
	 * @param tUser
	 */
	public void update(String nId,TCUser tUser){
		// Only name, head and extendStr are rewritten; the key columns select the row, and if none
		// matches nothing changes and no error is reported.
		if(tUser.getUserID()==null || tUser.getUserID().equals("")){
			return;
		}
	 	ContentValues values = new ContentValues();
        values.put(COLUMN_EXTEND_STR, tUser.getExtendStr());
        values.put(COLUMN_USER_NAME, tUser.getName());
        values.put(COLUMN_USER_HEAD, tUser.getHead());
		try{
			// String.valueOf on a null nId gives the text "null", so such a call only matches rows
			// whose notifyID is literally "null".
			mDBStore.update(TABLE_NAME, values, COLUMN_NOTIFY_ID + "=? AND " 
					+ COLUMN_UID + " = ?" 
					+ " AND " + COLUMN_LOGIN_ID + "=?" ,
					new String[]{String.valueOf(nId), tUser.getUserID(),
							String.valueOf(TCChatManager.getInstance().getLoginUid())});
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
		}
	}

	/**
	 * 数据库插入
	 * @param tUser
	 */
	public void insert(String nId,TCUser tUser){
		if(tUser.getUserID()==null || tUser.getUserID().equals("")){
			return;
		}
	 	ContentValues values = new ContentValues();
	 	values.put(COLUMN_NOTIFY_ID, nId);
	 	values.put(COLUMN_UID, tUser.getUserID());
	 	values.put(COLUMN_LOGIN_ID, TCChatManager.getInstance().getLoginUid());
		values.put(COLUMN_EXTEND_STR, tUser.getExtendStr());
        values.put(COLUMN_USER_NAME, tUser.getName());
        values.put(COLUMN_USER_HEAD, tUser.getHead());
        // Removing any row with the same key first means insertOrThrow does not hit the primary
        // key; a constraint failure that still occurs is printed and ignored.
        delete(nId,tUser);
		try{
			mDBStore.insertOrThrow(TABLE_NAME, null, values);
		}catch(SQLiteConstraintException e){
			e.printStackTrace();
		}
	}

	/**
	 * 数据库删除
	 * @param tUser
	 */
	public void delete(String nId,TCUser tUser) {
		// Unlike insert and update, an empty user id passes this check and is still used in the
		// delete.
		if (tUser.getUserID() == null) {
			return;
		}
		mDBStore.delete(TABLE_NAME, COLUMN_NOTIFY_ID + "=? AND " 
				+ COLUMN_UID + "=?" 
				+ " AND " + COLUMN_LOGIN_ID + "=?" ,
				new String[]{String.valueOf(nId), tUser.getUserID(),
						String.valueOf(TCChatManager.getInstance().getLoginUid())});
	}

	/**
	 * 查询
	 */
	public TCUser query(String nId,String ID) {
		// Null is returned when no row matches or when any exception is caught; the finally block
		// closes the cursor on every path, early returns included.
		TCUser tUser = new TCUser();
		Cursor cursor = null;
		try {
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " 
					+ COLUMN_NOTIFY_ID + "=?" 
					+ " AND " + COLUMN_UID + "=?" 
					+ " AND "+ COLUMN_LOGIN_ID + "=?"  ,
					new String[]{String.valueOf(nId), String.valueOf(ID),
							String.valueOf(TCChatManager.getInstance().getLoginUid())});
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			int uidIndex = cursor.getColumnIndex(COLUMN_UID);
			int nameIndex = cursor.getColumnIndex(COLUMN_USER_NAME);
			int headIndex = cursor.getColumnIndex(COLUMN_USER_HEAD);
			int extendIndex = cursor.getColumnIndex(COLUMN_EXTEND_STR);
			// notifyID and loginId are not copied back, so the returned user holds only id, name,
			// head and extendStr.
			tUser.setUserID(cursor.getString(uidIndex));
			tUser.setExtendStr(cursor.getString(extendIndex));
			tUser.setName(cursor.getString(nameIndex));
			tUser.setHead(cursor.getString(headIndex));
			return tUser;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * 查询列表
	 * @return
	 */
	public List<TCUser> queryList() {
		List<TCUser> list = new ArrayList<TCUser>();
		Cursor cursor = null;
		try {
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " 
					+ COLUMN_LOGIN_ID + "=?" ,
					new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});
			if (cursor != null) {
				// No rows for the current login gives null rather than an empty list, so callers
				// must handle both.
				if (!cursor.moveToFirst()) {
					return null;
				}
				// Column indices are looked up once and reused for every row in the loop below.
				int uidIndex = cursor.getColumnIndex(COLUMN_UID);
				int nameIndex = cursor.getColumnIndex(COLUMN_USER_NAME);
				int headIndex = cursor.getColumnIndex(COLUMN_USER_HEAD);
				int extendIndex = cursor.getColumnIndex(COLUMN_EXTEND_STR);
				do {
					TCUser tUser = new TCUser();
					tUser.setUserID(cursor.getString(uidIndex));
					tUser.setExtendStr(cursor.getString(extendIndex));
					tUser.setName(cursor.getString(nameIndex));
					tUser.setHead(cursor.getString(headIndex));
					// One entry is added per row, so a user stored under two notification ids
					// appears twice, with nothing to tell the entries apart.
					list.add(tUser);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// An exception partway through leaves the rows read so far in the list, which is still
			// returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

}
