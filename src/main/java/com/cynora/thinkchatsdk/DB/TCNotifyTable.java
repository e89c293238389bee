/*
 * Stores chat notifications in one SQLite table, with each row stamped with the logged-in uid from
 * TCChatManager. The sender user and the room of each notification go into TCNotifyUserTable and
 * TCNotifyRoomTable, keyed by notification id. Static methods build and cache the create and drop
 * statements, while an instance works on a database handle given by the caller. insert writes the
 * side rows before the main row, and the query methods read main rows newest first by time and
 * attach the side rows back onto each TCNotifyVo. Every read, update and delete on this table
 * filters on loginID, so rows saved under another account are not returned or touched.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only the database handle; the side-table helpers are created fresh inside each call that
 * needs them.
 */
public class TCNotifyTable {

    /**
     * Type names and the opening of the primary key clause, joined into the create statement by
     * getCreateTableSQLString.
     */
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * Supplied by the caller and never opened or closed here.
     */
    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "TCNotifyTable";

    public static final String COLUMN_ID     = "id";
    public static final String COLUMN_TYPE  = "type";
    public static final String COLUMN_CONTENT  = "content";
    public static final String COLUMN_USERID = "userID";
    public static final String COLUMN_ROOMID = "roomID";
   
    public static final String COLUMN_TIME  = "time";
    public static final String COLUMN_READ_STATE = "read_state";
	public static final String COLUMN_PROCESSED = "processed";
	public static final String COLUMN_LOGINID = "loginID";
	public static final String COLUMN_EXTEND = "extend";
    /**
     * Built on the first call and then shared by all instances, since the field is static.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    private static String mSQLDeleteWeiboInfoTable = null;

    public TCNotifyTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     * Maps each column to its SQL type and hands the map to TCSqlHelper. Because the map is a
     * HashMap, the column order in the statement follows hash order rather than the order of the
     * puts. The key is id alone, so a repeated id makes insertOrThrow fail even when loginID
     * differs.
     */
    public static String getCreateTableSQLString() {
        if (null == mSQLCreateWeiboInfoTable) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ROOMID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_PROCESSED, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_EXTEND, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
            String primaryKeyConstraint = PRIMARY_KEY_TYPE + COLUMN_ID + ")";
            mSQLCreateWeiboInfoTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, map, primaryKeyConstraint);
        }
        return mSQLCreateWeiboInfoTable;
    }

    /**
     * Cached in the same way as the create statement.
     */
    public static String getDeleteTableSQLString() {
        if (null == mSQLDeleteWeiboInfoTable) {
            mSQLDeleteWeiboInfoTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }




    /**
     * For each of user and room with a non-empty id, the side table is first queried for that
     * notification id: if nothing is found the row is inserted, otherwise it is updated. The main
     * row is written only after that, so a failing main insert leaves the side rows written.
     */
    public boolean insert(TCNotifyVo notify){
    	TCNotifyUserTable userTable = new TCNotifyUserTable(mDBStore);
    	TCNotifyRoomTable roomTable = new TCNotifyRoomTable(mDBStore);
    	if(!TextUtils.isEmpty(notify.getUserId())){
    		if(userTable.query(notify.getNotifyID(),notify.getUserId())==null){
    			TCUser user = notify.getUser();
    			userTable.insert(notify.getNotifyID(), user);
    		}else{
    			TCUser user = notify.getUser();
    			userTable.update(notify.getNotifyID(), user);
    		}
    	}
    	if(!TextUtils.isEmpty(notify.getRoomID())){
    		if(roomTable.query(notify.getNotifyID(),notify.getRoomID())==null){
    			TCGroup group = notify.getRoom();
    			roomTable.insert(notify.getNotifyID(), notify.getRoom());
    		}else{
    			TCGroup group = notify.getRoom();
    			roomTable.update(notify.getNotifyID(), group);
    		}
    	}
    	 
        // The main row is written after the side rows.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, notify.getNotifyID());
        cv.put(COLUMN_TYPE, notify.getType());
        cv.put(COLUMN_CONTENT, notify.getContent());
        cv.put(COLUMN_USERID, notify.getUserId());
        cv.put(COLUMN_ROOMID, notify.getRoomID());
        cv.put(COLUMN_TIME, notify.getTime());
        cv.put(COLUMN_PROCESSED, notify.getProcessed());
        cv.put(COLUMN_READ_STATE, notify.getNotifyReadState());
        // The uid at insert time is the loginID that later reads and deletes compare against, so a
        // row saved under one login stays hidden from another.
        cv.put(COLUMN_LOGINID, TCChatManager.getInstance().getLoginUid());
        cv.put(COLUMN_EXTEND, notify.getExtendStr());
        // insertOrThrow makes a constraint failure, such as a repeated id, surface as an
        // exception, which becomes false; other exception types are not caught here.
        try {
            mDBStore.insertOrThrow(TABLE_NAME, null, cv);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes only the processed and read_state columns of the row with this id under the current
     * login. The affected-row count is dropped, so true is returned even when no row matched.
     */
    public boolean update(TCNotifyVo notify) {
    	ContentValues cv = new ContentValues();
    	cv.put(COLUMN_PROCESSED, notify.getProcessed());
    	cv.put(COLUMN_READ_STATE, notify.getNotifyReadState());
    	try {
    		mDBStore.update(TABLE_NAME, cv, COLUMN_ID + " = ? AND loginID=?",
    				new String[]{String.valueOf(notify.getNotifyID()), String.valueOf(TCChatManager.getInstance().getLoginUid())});
    		return true;

    	} catch (SQLiteConstraintException e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    
    /**
     * Matches on type, login, user and the exact time together. Type and time are placed into the
     * SQL text, while login and user are bound as arguments. A null user id becomes the string
     * "null" through String.valueOf, so it matches only rows that store that text. Any exception
     * gives false.
     */
    public boolean delete(TCNotifyVo notify){
    	try{
    		mDBStore.delete(TABLE_NAME, COLUMN_TYPE +" = '" + notify.getType() +"' AND loginID=? AND userID=? AND time='" + notify.getTime() + "'",
    				new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()), String.valueOf(notify.getUserId())});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Removes the user and room side rows when the notification carries them, then the main row by
     * id and current login. If the main delete throws, the side rows are already gone and false is
     * returned.
     */
    public boolean deleteByID(TCNotifyVo notify){
    	try{
    		TCNotifyUserTable userTable = new TCNotifyUserTable(mDBStore);
    		if(notify.getUser()!=null){
    			userTable.delete(notify.getNotifyID(), notify.getUser());
    		}
    		TCNotifyRoomTable roomTable = new TCNotifyRoomTable(mDBStore);
    		if(notify.getRoom()!=null){
    			roomTable.delete(notify.getNotifyID(), notify.getRoom());
    		}
    		mDBStore.delete(TABLE_NAME, COLUMN_ID +" = ? AND loginID=?",
    				new String[]{String.valueOf(notify.getNotifyID()), String.valueOf(TCChatManager.getInstance().getLoginUid())});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Removes every unprocessed row (processed=0) of the same type from the same user under the
     * current login, and keeps processed ones. Example: for user "u1" and type 3, rows with
     * processed values 0, 0 and 1 leave only the processed row.
     */
    public boolean deleteSame(TCNotifyVo notify){
    	try{
    		mDBStore.delete(TABLE_NAME, "loginID=? AND userID=? AND type=" + notify.getType() +" AND processed=0",
    				new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()), String.valueOf(notify.getUserId())});
    		return true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Builds a TCNotifyVo for every row with the same login, user and type, newest first, but
     * returns only the first one, which has the latest time. Returns null when nothing matches or
     * any step throws. The cursor is closed in the finally block on every path.
     */
    public TCNotifyVo query(TCNotifyVo notify){
    	 
    	 
    	 Cursor cursor = null;
    	 List<TCNotifyVo> list = new ArrayList<TCNotifyVo>();
    	 try{
    		 cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE loginID=? AND userID=? AND type=" + notify.getType()+" ORDER BY time DESC ",
    				 new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid()), String.valueOf(notify.getUserId())});
    		 if(cursor!=null && cursor.moveToFirst()){
    			 // Column positions are looked up by name once per cursor because SELECT * returns
    			 // columns in the order the table was created with.
    			 int idIndex = cursor.getColumnIndex(COLUMN_ID);
    			 int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
    			 int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
    			 int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
    			 int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
    			 int processIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
    			 int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
    			 int stateIdIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
    			 int extendIdIndex = cursor.getColumnIndex(COLUMN_EXTEND);
    			 do{
    				 TCNotifyVo noti = new TCNotifyVo();
    				 noti.setType(cursor.getInt(typeIndex));

    				 noti.setContent(cursor.getString(contentIndex));
    				 noti.setUserId(cursor.getString(userIdIndex));
    				 noti.setProcessed(cursor.getInt(processIndex));
    				 noti.setTime(cursor.getLong(timeIndex));
    				 noti.setNotifyID(cursor.getString(idIndex));

    				 noti.setRoomID(cursor.getString(roomIDIndex));
    				 noti.setNotifyReadState(cursor.getInt(stateIdIndex));
    				 // The user is attached only for a non-empty user id. The attached value is
    				 // whatever the side-table query returns for this id pair.
    				 if(!TextUtils.isEmpty(noti.getUserId())){
    					 TCNotifyUserTable userTab = new TCNotifyUserTable(mDBStore);
    					 TCUser tempUser = userTab.query(noti.getNotifyID(), noti.getUserId());
    					 noti.setUser(tempUser);
    				 }
    				 if(!TextUtils.isEmpty(noti.getRoomID())){
    					 TCNotifyRoomTable roomTab = new TCNotifyRoomTable(mDBStore);
    					 TCGroup group = roomTab.query(noti.getNotifyID(), noti.getRoomID());
    					 noti.setRoom(group);
    					 // When the room side table holds a group, the room id read from the row is
    					 // replaced by the group id stored there.
    					 if(group!=null){
    						 noti.setRoomID(group.getGroupID());
    					 }
    				 }
    				 
    				 // The extend string is read after the side-table lookups.
    				 noti.setExtendStr(cursor.getString(extendIdIndex));
    				 list.add(noti);
    			 }while(cursor.moveToNext());
    		 
    			 // The list is not empty here, since moveToFirst succeeded and the loop adds at
    			 // least one element.
    			 if(list.size()!=0){
    				 return list.get(0);
    			 }else{
    				 return null;
    			 }
	    	 }else{
	    		 return null;
	    	 }
    	 }catch(Exception e){
    		 e.printStackTrace();
    		 return null;
    	 }finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    	 }
     }
    
    /**
     * Returns every notification of the current login, newest first, with user and room attached
     * as in the single-row query. There are three outcomes: null when there are no rows, the full
     * list on success, and whatever was collected before an exception.
     */
    public List<TCNotifyVo> query(){
     	 Cursor cursor = null;
     	 List<TCNotifyVo> list = new ArrayList<TCNotifyVo>();
     	 try{
     		 cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE loginID=? ORDER BY time DESC ",
     				 new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});
     		 if(cursor!=null && cursor.moveToFirst()){
     			 int idIndex = cursor.getColumnIndex(COLUMN_ID);
     			 int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
     			 int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
     			 int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
     			 int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
     			 int processIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
     			 int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
     			int stateIdIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
     			int extendIdIndex = cursor.getColumnIndex(COLUMN_EXTEND);
     			 do{
     				 TCNotifyVo noti = new TCNotifyVo();
     				 noti.setType(cursor.getInt(typeIndex));

     				 noti.setContent(cursor.getString(contentIndex));
     				 noti.setUserId(cursor.getString(userIdIndex));
     				 noti.setProcessed(cursor.getInt(processIndex));
     				 noti.setTime(cursor.getLong(timeIndex));
     				 // Reads the same time value a second time; the result is unchanged.
     				 noti.setTime(cursor.getLong(timeIndex));
     				 noti.setNotifyID(cursor.getString(idIndex));

     				 noti.setRoomID(cursor.getString(roomIDIndex));
     				 noti.setNotifyReadState(cursor.getInt(stateIdIndex));
     				 if(!TextUtils.isEmpty(noti.getUserId())){
     					 TCNotifyUserTable userTab = new TCNotifyUserTable(mDBStore);
     					 TCUser tempUser = userTab.query(noti.getNotifyID(), noti.getUserId());
     					 noti.setUser(tempUser);
     				 }
     				 if(!TextUtils.isEmpty(noti.getRoomID())){
     					 TCNotifyRoomTable roomTab = new TCNotifyRoomTable(mDBStore);
     					 TCGroup group = roomTab.query(noti.getNotifyID(), noti.getRoomID());
     					 noti.setRoom(group);
     					 if(group!=null){
     						 noti.setRoomID(group.getGroupID());
     					 }
     				 }
     				 noti.setExtendStr(cursor.getString(extendIdIndex));
     				 list.add(noti);
     			 }while(cursor.moveToNext());
     		
     		 }else if(cursor!=null){
     			 // an empty result yields null rather than an empty list
     			 return null;
     		 }
     		 return list;
     	 }catch(Exception e){
     		 e.printStackTrace();
     		 // The list may be partial or empty, depending on how many rows were read before the
     		 // failure.
     		 return list;
     	 }finally{
     		 if(cursor!=null){
     			 cursor.close();
     		 }
     	 }
      }
    
    
    /**
     * LIMIT 0,1 returns at most one row, and the loop also breaks after its first pass, so only
     * the newest notification of the current login is built. Returns null when there are no rows
     * or on an exception.
     */
    public TCNotifyVo queryNewNotify(){
     	 
     	 Cursor cursor = null;
     	 TCNotifyVo notify = null;
     	 try{
     		 cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE loginID=? ORDER BY time DESC LIMIT 0,1",
     				 new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});
     		 if(cursor!=null && cursor.moveToFirst()){
     			 int idIndex = cursor.getColumnIndex(COLUMN_ID);
     			 int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
     			 int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
     			 int userIdIndex = cursor.getColumnIndex(COLUMN_USERID);
     			 int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
     			 int processIndex = cursor.getColumnIndex(COLUMN_PROCESSED);
     			 int roomIDIndex = cursor.getColumnIndex(COLUMN_ROOMID);
     			int stateIdIndex = cursor.getColumnIndex(COLUMN_READ_STATE);
     			int extendIdIndex = cursor.getColumnIndex(COLUMN_EXTEND);
     			 do{
     				 TCNotifyVo noti = new TCNotifyVo();
     				 noti.setType(cursor.getInt(typeIndex));

     				 noti.setContent(cursor.getString(contentIndex));
     				 noti.setUserId(cursor.getString(userIdIndex));
     				 noti.setProcessed(cursor.getInt(processIndex));
     				 noti.setTime(cursor.getLong(timeIndex));
     				 noti.setTime(cursor.getLong(timeIndex));
     				 noti.setNotifyID(cursor.getString(idIndex));

     				 noti.setRoomID(cursor.getString(roomIDIndex));
     				 noti.setNotifyReadState(cursor.getInt(stateIdIndex));
     				 if(!TextUtils.isEmpty(noti.getUserId())){
     					 TCNotifyUserTable userTab = new TCNotifyUserTable(mDBStore);
     					 TCUser tempUser = userTab.query(noti.getNotifyID(), noti.getUserId());
     					 noti.setUser(tempUser);
     				 }
     				 if(!TextUtils.isEmpty(noti.getRoomID())){
     					 TCNotifyRoomTable roomTab = new TCNotifyRoomTable(mDBStore);
     					 TCGroup group = roomTab.query(noti.getNotifyID(), noti.getRoomID());
     					 noti.setRoom(group);
     					 if(group!=null){
     						 noti.setRoomID(group.getGroupID());
     					 }
     				 }
     				 // notify points to the same object, so the extend string set on the next line
     				 // is still seen by the caller.
     				 notify = noti;
     				 noti.setExtendStr(cursor.getString(extendIdIndex));
     				 break;
     			 }while(cursor.moveToNext());
 	    	 }
     		 return notify;
     	 }catch(Exception e){
     		 e.printStackTrace();
     		 return null;
     	 }finally{
     		 if(cursor!=null){
     			 cursor.close();
     		 }
     	 }
      }
    
    
    
    /**
     * Counts the current login's rows with read_state 0 by fetching them and reading the cursor's
     * row count. Returns 0 for an empty result or an exception.
     */
    public int queryUnread(){
    	 Cursor cursor = null;
    	 try{
    		 cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE loginID=? AND read_state=0",
    				 new String[]{String.valueOf(TCChatManager.getInstance().getLoginUid())});
    		 if(cursor!=null && cursor.moveToFirst()){
    			 // getCount is the number of matching rows; moveToFirst only separates the empty
    			 // case, which returns 0.
    			 return cursor.getCount();
    		 }else{
    			 return 0;
    		 }
    	 }catch(Exception e){
    		 e.printStackTrace();
    		 return 0;
    	 }finally{
    		 if(cursor!=null){
    			 cursor.close();
    		 }
    	 }
    }
}
