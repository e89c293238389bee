/*
 * Stores chat groups in one SQLite table, one row per group, tagged with a caller-supplied group
 * type and with the login ID that is current when the call runs. The static methods build the
 * create and drop statements once and reuse them; an instance works on the open database passed to
 * its constructor. Every read, update and delete filters on grouptype, groupid and loginID
 * together, and each method fetches the login ID from the chat manager anew. Inserts behave as
 * replace: the matching row is deleted, then a fresh row is written.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TCGroupTable {
   /**
    * Column names of the table; the methods below spell the same names as literals, so a rename
    * has to change both places.
    */
   public static final String COLUMN_CONTENT = "content";
   public static final String COLUMN_CREATE_NAME = "createName";
   public static final String COLUMN_CREATE_TIME = "createTime";
   public static final String COLUMN_CREATE_UID = "createUID";
   public static final String COLUMN_GROUP_GETMSG = "getMsg";
   public static final String COLUMN_GROUP_ID = "groupid";
   public static final String COLUMN_GROUP_IS_JOIN = "isJoin";
   public static final String COLUMN_GROUP_LOGO_LARGE = "logolarge";
   public static final String COLUMN_GROUP_LOGO_SMALL = "logosmall";
   public static final String COLUMN_GROUP_MENBER_COUNT = "menberCount";
   public static final String COLUMN_GROUP_NAME = "groupName";
   public static final String COLUMN_GROUP_ROLE = "groupRole";
   public static final String COLUMN_GROUP_TYPE = "grouptype";
   public static final String COLUMN_INTEGER_TYPE = "integer";
   public static final String COLUMN_LOGINID = "loginID";
   public static final String COLUMN_TEXT_TYPE = "text";
   /**
    * Prefix of the key clause; the create statement closes it as "primary key(groupid)".
    */
   public static final String PRIMARY_KEY_TYPE = "primary key(";
   public static final String TABLE_NAME = "TCGroupTable";
   /**
    * Lazily built SQL strings, shared by all instances and set on the first call to the matching
    * getter.
    */
   private static String mSQLCreateWeiboInfoTable = null;
   private static String mSQLDeleteWeiboInfoTable = null;
   /**
    * Database handle every instance method runs against; the caller opens it and this class never
    * closes it.
    */
   private SQLiteDatabase mDBStore;

   public TCGroupTable(SQLiteDatabase dbStore) {
      this.mDBStore = dbStore;
   }

   /**
    * Builds the column-name-to-type map and lets the helper turn it into a create statement; later
    * calls return the cached string unchanged.
    */
   public static String getCreateTableSQLString() {
      if(mSQLCreateWeiboInfoTable == null) {
         HashMap<String, String> columns = new HashMap<String, String>();
         columns.put("groupid", "text");
         columns.put("grouptype", "integer");
         columns.put("content", "text");
         columns.put("groupName", "text");
         columns.put("createUID", "text");
         columns.put("createName", "text");
         columns.put("createTime", "integer");
         columns.put("logosmall", "text");
         columns.put("logolarge", "integer");
         columns.put("groupRole", "integer");
         columns.put("menberCount", "integer");
         columns.put("getMsg", "integer");
         columns.put("isJoin", "integer");
         columns.put("loginID", "text");
         // The key covers groupid alone, while the other methods also match on grouptype and
         // loginID, so two rows with the same groupid cannot coexist even under different logins
         // or types.
         mSQLCreateWeiboInfoTable = TCSqlHelper.formCreateTableSqlString("TCGroupTable", columns, "primary key(groupid)");
      }

      return mSQLCreateWeiboInfoTable;
   }

   /**
    * Returns the cached drop statement for this table, building it on the first call.
    */
   public static String getDeleteTableSQLString() {
      if(mSQLDeleteWeiboInfoTable == null) {
         mSQLDeleteWeiboInfoTable = TCSqlHelper.formDeleteTableSqlString("TCGroupTable");
      }

      return mSQLDeleteWeiboInfoTable;
   }

   /**
    * Removes the row for this group, type and current login; a missing row is not an error, and
    * any exception is printed and swallowed.
    */
   public void deleteGroup(String groupId, int groupType) {
      try {
         // The int type is concatenated into the SQL, while groupId and the login ID are bound as
         // parameters; with type 2 and id "g1" the filter becomes grouptype=2 AND groupid='g1' AND
         // loginID=<current uid>.
         String sql = "DELETE FROM TCGroupTable WHERE grouptype=" + groupType + " AND groupid=? AND loginID=?";
         String loginUid = TCChatManager.getInstance().getLoginUid();
         // String.valueOf turns a null id into the text "null", so a null argument matches no real
         // row instead of failing.
         this.mDBStore.execSQL(sql, new Object[]{String.valueOf(groupId), String.valueOf(loginUid)});
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes one group under the current login, replacing any earlier row with the same id and
    * type.
    */
   public void insert(TCGroup group, int groupType) {
      // A null or empty group ID skips the write entirely, with no exception or log.
      if(!TextUtils.isEmpty(group.getGroupID())) {
         ContentValues values = new ContentValues();
         values.put("loginID", TCChatManager.getInstance().getLoginUid());
         values.put("groupid", group.getGroupID());
         values.put("content", group.getGroupDescription());
         values.put("groupName", group.getGroupName());
         Integer type = Integer.valueOf(groupType);
         values.put("grouptype", type);
         values.put("createUID", group.getCreatorID());
         values.put("createName", group.getCreatorName());
         Long createTime = Long.valueOf(group.getGroupCreateTime());
         values.put("createTime", createTime);
         values.put("logosmall", group.getGroupLogoSmall());
         values.put("logolarge", group.getGroupLogoLarge());
         Integer role = Integer.valueOf(group.getGroupRole());
         values.put("groupRole", role);
         Integer memberCount = Integer.valueOf(group.getGroupMenberCount());
         values.put("menberCount", memberCount);
         Integer getMsg = Integer.valueOf(group.getGroupGetMsg());
         values.put("getMsg", getMsg);
         Integer isJoin = Integer.valueOf(group.getGroupIsJoin());
         values.put("isJoin", isJoin);
         String groupId = group.getGroupID();
         // The old row is deleted first so that insertOrThrow does not hit the groupid key for the
         // same group, type and login.
         this.deleteGroup(groupId, groupType);

         try {
            // If a row with this groupid still exists under another type or login, the key rejects
            // the insert; the exception is printed and the group is not stored.
            this.mDBStore.insertOrThrow("TCGroupTable", (String)null, values);
         } catch (SQLiteConstraintException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Writes each group in turn with the same delete-then-insert steps as the single-group insert,
    * but without the empty-ID check.
    */
   public void insert(List<TCGroup> list, int groupType) {
      ArrayList<TCGroup> groups = new ArrayList<TCGroup>();
      // Iterates over a copy, so the caller's list is read once and is not held while the database
      // is written.
      groups.addAll(list);
      Iterator<TCGroup> iterator = groups.iterator();

      while(iterator.hasNext()) {
         TCGroup group = iterator.next();
         ContentValues values = new ContentValues();
         values.put("loginID", TCChatManager.getInstance().getLoginUid());
         values.put("groupid", group.getGroupID());
         values.put("content", group.getGroupDescription());
         values.put("groupName", group.getGroupName());
         Integer type = Integer.valueOf(groupType);
         values.put("grouptype", type);
         values.put("createUID", group.getCreatorID());
         values.put("createName", group.getCreatorName());
         Long createTime = Long.valueOf(group.getGroupCreateTime());
         values.put("createTime", createTime);
         values.put("logosmall", group.getGroupLogoSmall());
         values.put("logolarge", group.getGroupLogoLarge());
         Integer role = Integer.valueOf(group.getGroupRole());
         values.put("groupRole", role);
         Integer memberCount = Integer.valueOf(group.getGroupMenberCount());
         values.put("menberCount", memberCount);
         Integer getMsg = Integer.valueOf(group.getGroupGetMsg());
         values.put("getMsg", getMsg);
         Integer isJoin = Integer.valueOf(group.getGroupIsJoin());
         values.put("isJoin", isJoin);
         String groupId = group.getGroupID();
         // Each group is deleted and inserted on its own with no enclosing transaction, so a
         // failure partway leaves the earlier groups written.
         this.deleteGroup(groupId, groupType);

         try {
            this.mDBStore.insertOrThrow("TCGroupTable", (String)null, values);
         } catch (SQLiteConstraintException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Loads the first row matching group, type and current login into a new TCGroup, or returns
    * null if there is no row, no cursor or any exception.
    */
   public TCGroup query(String groupId, int groupType) {
      TCGroup group = new TCGroup();
      Cursor cursor = null;
      try {
         String sql = "SELECT * FROM TCGroupTable WHERE grouptype=" + groupType + " AND groupid=? AND loginID=?";
         String loginUid = TCChatManager.getInstance().getLoginUid();
         cursor = this.mDBStore.rawQuery(sql, new String[]{String.valueOf(groupId), String.valueOf(loginUid)});

         if(cursor == null) {
            return null;
         }

         // no matching row
         if(!cursor.moveToFirst()) {
            return null;
         }

         // SELECT * brings back every column, so each lookup finds its index; the grouptype and
         // loginID columns are not copied into the result.
         int groupIdIndex = cursor.getColumnIndex("groupid");
         int contentIndex = cursor.getColumnIndex("content");
         int groupNameIndex = cursor.getColumnIndex("groupName");
         int createUidIndex = cursor.getColumnIndex("createUID");
         int createNameIndex = cursor.getColumnIndex("createName");
         int createTimeIndex = cursor.getColumnIndex("createTime");
         int logoSmallIndex = cursor.getColumnIndex("logosmall");
         int logoLargeIndex = cursor.getColumnIndex("logolarge");
         int groupRoleIndex = cursor.getColumnIndex("groupRole");
         int memberCountIndex = cursor.getColumnIndex("menberCount");
         int getMsgIndex = cursor.getColumnIndex("getMsg");
         int isJoinIndex = cursor.getColumnIndex("isJoin");
         group.setGroupID(cursor.getString(groupIdIndex));
         group.setGroupName(cursor.getString(groupNameIndex));
         group.setGroupDescription(cursor.getString(contentIndex));
         group.setGroupCreatorID(cursor.getString(createUidIndex));
         group.setGroupCreatorName(cursor.getString(createNameIndex));
         group.setGroupCreateTime(cursor.getLong(createTimeIndex));
         group.setGroupLogoSmall(cursor.getString(logoSmallIndex));
         group.setGroupLogoLarge(cursor.getString(logoLargeIndex));
         group.setGroupRole(cursor.getInt(groupRoleIndex));
         group.setGroupMenberCount(cursor.getInt(memberCountIndex));
         group.setGroupGetMsg(cursor.getInt(getMsgIndex));
         group.setGroupIsJoin(cursor.getInt(isJoinIndex));
         return group;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Returns every group of the given type stored under the current login.
    */
   public List<TCGroup> queryList(int groupType) {
      ArrayList<TCGroup> list = new ArrayList<TCGroup>();
      Cursor cursor = null;
      try {
         String sql = "SELECT * FROM TCGroupTable WHERE grouptype=" + groupType + " AND loginID=?";
         String loginUid = TCChatManager.getInstance().getLoginUid();
         cursor = this.mDBStore.rawQuery(sql, new String[]{String.valueOf(loginUid)});

         // A null cursor gives an empty list, but a query with no rows gives null below, so
         // callers must handle both.
         if(cursor == null) {
            return list;
         }

         // an empty result yields null rather than an empty list
         if(!cursor.moveToFirst()) {
            return null;
         }

         // Column positions are looked up once and reused for each row, since every row has the
         // same layout.
         int groupIdIndex = cursor.getColumnIndex("groupid");
         int contentIndex = cursor.getColumnIndex("content");
         int groupNameIndex = cursor.getColumnIndex("groupName");
         int createUidIndex = cursor.getColumnIndex("createUID");
         int createNameIndex = cursor.getColumnIndex("createName");
         int createTimeIndex = cursor.getColumnIndex("createTime");
         int logoSmallIndex = cursor.getColumnIndex("logosmall");
         int logoLargeIndex = cursor.getColumnIndex("logolarge");
         int groupRoleIndex = cursor.getColumnIndex("groupRole");
         int memberCountIndex = cursor.getColumnIndex("menberCount");
         int getMsgIndex = cursor.getColumnIndex("getMsg");
         int isJoinIndex = cursor.getColumnIndex("isJoin");

         // do-while because moveToFirst already placed the cursor on the first row; moveToNext
         // returns false after the last.
         do {
            TCGroup group = new TCGroup();
            group.setGroupID(cursor.getString(groupIdIndex));
            group.setGroupName(cursor.getString(groupNameIndex));
            group.setGroupDescription(cursor.getString(contentIndex));
            group.setGroupCreatorID(cursor.getString(createUidIndex));
            group.setGroupCreatorName(cursor.getString(createNameIndex));
            group.setGroupCreateTime(cursor.getLong(createTimeIndex));
            group.setGroupLogoSmall(cursor.getString(logoSmallIndex));
            group.setGroupLogoLarge(cursor.getString(logoLargeIndex));
            group.setGroupRole(cursor.getInt(groupRoleIndex));
            group.setGroupMenberCount(cursor.getInt(memberCountIndex));
            group.setGroupGetMsg(cursor.getInt(getMsgIndex));
            group.setGroupIsJoin(cursor.getInt(isJoinIndex));
            list.add(group);
         } while(cursor.moveToNext());

         return list;
      } catch (Exception e) {
         e.printStackTrace();
         // On an exception the list is returned with whatever rows were added before the failure,
         // possibly none.
         return list;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Changes only the getMsg column of the stored row for this group, type and current login; if
    * no row matches, nothing is written and no row is created.
    */
   public void updateGroupGetMsg(TCGroup group, int groupType) {
      ContentValues values = new ContentValues();
      Integer getMsg = Integer.valueOf(group.getGroupGetMsg());
      values.put("getMsg", getMsg);

      try {
         SQLiteDatabase db = this.mDBStore;
         String where = "grouptype=" + groupType + " AND groupid=? AND loginID=?";
         String groupId = group.getGroupID();
         String loginUid = TCChatManager.getInstance().getLoginUid();
         db.update("TCGroupTable", values, where, new String[]{String.valueOf(groupId), String.valueOf(loginUid)});
      } catch (SQLiteConstraintException e) {
         e.printStackTrace();
      }

   }

   /**
    * Changes only the stored group name, matched the same way as updateGroupGetMsg; other fields
    * of the passed group are ignored.
    */
   public void updateGroupName(TCGroup group, int groupType) {
      ContentValues values = new ContentValues();
      String groupName = group.getGroupName();
      values.put("groupName", groupName);

      try {
         SQLiteDatabase db = this.mDBStore;
         String where = "grouptype=" + groupType + " AND groupid=? AND loginID=?";
         String groupId = group.getGroupID();
         String loginUid = TCChatManager.getInstance().getLoginUid();
         db.update("TCGroupTable", values, where, new String[]{String.valueOf(groupId), String.valueOf(loginUid)});
      } catch (SQLiteConstraintException e) {
         e.printStackTrace();
      }

   }
}
