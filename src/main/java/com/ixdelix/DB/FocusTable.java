/*
 * Stores contact rows in SQLite, keyed by the id of the account currently logged in, so each
 * account sees only its own contacts. The static methods build and cache the create and drop
 * statements for the table. The instance methods work on a database handle passed to the
 * constructor. Writes go through insert, which first deletes any row with the same uid for the
 * current login, so insert acts as a replace under the composite key of uid and login id. Reads
 * map cursor rows back to User objects or search entities, and return null when no row matches.
 */
package com.ixdelix.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelix.LoveLifeApp;
import com.ixdelix.entity.MainSearchEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人数据表，按当前登录用户区分
 * 
 */
public class FocusTable {
    /**
     * Handle that every instance method reads and writes; it comes from the caller, and nothing in
     * this class closes it.
     */
    private SQLiteDatabase mDBStore;

    public static final String TABLE_NAME = "FocusTable";
    /**
     * Opening text of the composite key clause; getCreateTableSQLString appends the two column
     * names and the closing parenthesis.
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_UID = "uid";
    /**
     * Filled from Common.getUid on every write, and matched against the same value on every read,
     * update and delete.
     */
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_HEAD_SMALL = "headSmall";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_SIGN = "sign";
    public static final String COLUMN_CITYID = "cityid";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_IS_FRIEND = "isFriend";
    public static final String COLUMN_SORT_TITILE = "sortTitle";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_USER_NAME_TYPE = "user_name_type";
    public static final String COLUMN_USER_TYPE = "user_type";
    public static final String COLUMN_ROOM_TYPE = "room_type";
    public static final String COLUMN_ISGETMSG = "isGetMsg";


    /**
     * The handle must be open and writable for insert, update and delete, and the table must
     * already exist.
     */
    public FocusTable(SQLiteDatabase db) {
        mDBStore = db;
    }

    /**
     * Cached create statement for this table, null until getCreateTableSQLString first runs.
     */
    private static String mSQLCreateWeiboInfoTable;

    /**
     * Cached drop statement, null until getDeleteTableSQLString first runs.
     */
    private static String mSQLDeleteWeiboInfoTable;

    public static String getCreateTableSQLString() {
        // Built once per process and returned unchanged afterwards, so an edit to the column map
        // only shows up after a restart.
        if (null == mSQLCreateWeiboInfoTable) {
            // Maps each column name to its SQLite type: six columns are integer and the other
            // eleven are text.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_SORT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_PHONE, COLUMN_TEXT_TYPE);
            map.put(COLUMN_HEAD_SMALL, COLUMN_TEXT_TYPE);
            map.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_SORT_TITILE, COLUMN_TEXT_TYPE);
            map.put(COLUMN_GENDER, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_SIGN, COLUMN_TEXT_TYPE);
            map.put(COLUMN_CITYID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_CREATE_TIME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_REMARK, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ISGETMSG, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_FRIEND, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_USER_TYPE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_ROOM_TYPE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_USER_NAME_TYPE, COLUMN_INTEGER_TYPE);

            // Yields primary key(uid,loginId), so the same uid can be stored once per login id and
            // two accounts can each hold the same contact.
            String keys = PRIMARY_KEY_TYPE + COLUMN_UID + "," + COLUMN_LOGIN_ID
                    + ")";
            // SqlHelper combines the table name, the column map and the key clause into the CREATE
            // TABLE statement.
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(
                    TABLE_NAME, map, keys);
        }

        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString() {
        if (null == mSQLDeleteWeiboInfoTable) {
            // Built once from the table name and reused, like the create statement.
            mSQLDeleteWeiboInfoTable = SqlHelper
                    .formDeleteTableSqlString(TABLE_NAME);
        }

        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * Writes each user whose uid is neither null nor empty as a row owned by the current login,
     * replacing any row already stored for that uid; other users are skipped without notice.
     */
    public void insert(List<User> mlist) {
        // The loop walks this snapshot copy rather than the caller's list object.
        List<User> list = new ArrayList<>();
        list.addAll(mlist);
        for (User user : list) {
            if (user.uid == null || user.uid.equals("")) {
                continue;
            }
            ContentValues mContentValues = new ContentValues();
            mContentValues.put(COLUMN_UID, user.uid);
            // Every row is stamped with the current login id, which all queries, updates and
            // deletes also filter on.
            mContentValues.put(COLUMN_LOGIN_ID, Common.getUid(LoveLifeApp.getInstance()));
            mContentValues.put(COLUMN_SORT, user.sort);
            mContentValues.put(COLUMN_PHONE, user.phone);
            mContentValues.put(COLUMN_HEAD_SMALL, user.head);
            mContentValues.put(COLUMN_NAME, user.name);
            mContentValues.put(COLUMN_SORT_TITILE, user.sortTitle);
            mContentValues.put(COLUMN_GENDER, user.gender);
            mContentValues.put(COLUMN_SIGN, user.sign);
            mContentValues.put(COLUMN_CREATE_TIME, user.createtime);
            mContentValues.put(COLUMN_IS_FRIEND, user.isfriend);
            mContentValues.put(COLUMN_REMARK, user.remark);
            mContentValues.put(COLUMN_USER_TYPE, user.userType);
            // mIsRoom is stored in room_type and nameType in user_name_type, and the queries read
            // them back the same way.
            mContentValues.put(COLUMN_ROOM_TYPE, user.mIsRoom);
            mContentValues.put(COLUMN_USER_NAME_TYPE, user.nameType);
            mContentValues.put(COLUMN_ISGETMSG, user.isGetMsg);
            // Deleting the old row first turns the insert into a replace; without it, a second
            // insert of the same uid would break the uid/loginId primary key and end in the catch
            // below.
            delete(user);
            try {
                mDBStore.insertOrThrow(TABLE_NAME, null, mContentValues);
            } catch (SQLiteConstraintException e) {
                // A constraint failure for one user is only logged, and the loop goes on with the
                // next user.
                e.printStackTrace();
            }
        }
    }


    /**
     * Overwrites the stored fields of one contact owned by the current login, matched by uid;
     * isGetMsg, uid and login id are left as they are. If no row matches, nothing is written and
     * no error is raised.
     */
    public void update(User user) {
        if (user.uid == null || user.uid.equals("")) {
            return;
        }
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(COLUMN_SORT, user.sort);
        mContentValues.put(COLUMN_PHONE, user.phone);
        mContentValues.put(COLUMN_HEAD_SMALL, user.head);
        mContentValues.put(COLUMN_NAME, user.name);
        mContentValues.put(COLUMN_SORT_TITILE, user.sortTitle);
        mContentValues.put(COLUMN_GENDER, user.gender);
        mContentValues.put(COLUMN_SIGN, user.sign);
        mContentValues.put(COLUMN_CREATE_TIME, user.createtime);
        mContentValues.put(COLUMN_IS_FRIEND, user.isfriend);
        mContentValues.put(COLUMN_REMARK, user.remark);
        mContentValues.put(COLUMN_USER_TYPE, user.userType);
        mContentValues.put(COLUMN_ROOM_TYPE, user.mIsRoom);
        mContentValues.put(COLUMN_USER_NAME_TYPE, user.nameType);
        try {
            // uid is bound as an argument, while the login id is written into the where text
            // between quotes.
            mDBStore.update(TABLE_NAME, mContentValues, COLUMN_UID + " = ?"
                    + " AND " + COLUMN_LOGIN_ID + "='" + Common.getUid(LoveLifeApp.getInstance()) + "'",
                    new String[]{user.uid});
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only isGetMsg for one contact of the current login. No uid check is made:
     * String.valueOf turns a null uid into the text "null", which matches only a row whose uid is
     * that text.
     */
    public void updateIsGetMsg(String uid, int isGetMsg) {
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(COLUMN_ISGETMSG, isGetMsg);
        try {
            mDBStore.update(TABLE_NAME, mContentValues, COLUMN_UID + " = ?"
                    + " AND " + COLUMN_LOGIN_ID + "='" + Common.getUid(LoveLifeApp.getInstance()) + "'",
                    new String[]{String.valueOf(uid)});
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one user with the same columns and the same skip rule as the list insert.
     */
    public void insert(User user, int count) {
        if (user.uid == null || user.uid.equals("")) {
            return;
        }
        // isGetMsg is written from the given user, as in the list insert.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put(COLUMN_UID, user.uid);
        mContentValues.put(COLUMN_LOGIN_ID, Common.getUid(LoveLifeApp.getInstance()));
        mContentValues.put(COLUMN_SORT, user.sort);
        mContentValues.put(COLUMN_PHONE, user.phone);
        mContentValues.put(COLUMN_HEAD_SMALL, user.head);
        mContentValues.put(COLUMN_NAME, user.name);
        mContentValues.put(COLUMN_SORT_TITILE, user.sortTitle);
        mContentValues.put(COLUMN_GENDER, user.gender);
        mContentValues.put(COLUMN_SIGN, user.sign);
        mContentValues.put(COLUMN_CREATE_TIME, user.createtime);
        mContentValues.put(COLUMN_IS_FRIEND, user.isfriend);
        mContentValues.put(COLUMN_REMARK, user.remark);
        mContentValues.put(COLUMN_USER_TYPE, user.userType);
        mContentValues.put(COLUMN_ROOM_TYPE, user.mIsRoom);
        mContentValues.put(COLUMN_USER_NAME_TYPE, user.nameType);
        mContentValues.put(COLUMN_ISGETMSG, user.isGetMsg);
        // Deleting first lets a uid already stored for this login replace its row instead of
        // hitting the primary key.
        delete(user);
        try {
            mDBStore.insertOrThrow(TABLE_NAME, null, mContentValues);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current login's row for this uid. Only a null uid is refused; an empty uid still
     * runs the delete and matches only rows with an empty uid, which insert never writes.
     */
    public void delete(User user) {
        if (user.uid == null) {
            return;
        }
        mDBStore.delete(
                TABLE_NAME,
                COLUMN_UID + "=? AND " + COLUMN_LOGIN_ID
                        + "='" + Common.getUid(LoveLifeApp.getInstance()) + "'",
                new String[]{user.uid});
    }

    /**
     * 根据id 查询一个用户
     */
    public User queryByUid(String uid) {
        Cursor cursor = null;
        // Allocated up front but handed back only when a row is found.
        User user = new User();
        try {
            cursor = mDBStore.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UID
                            + "=?" + " AND " + COLUMN_LOGIN_ID
                            + "='" + Common.getUid(LoveLifeApp.getInstance()) + "'",
                    new String[]{String.valueOf(uid)});
            if (cursor != null) {
                // Only the first row is read; the uid/loginId primary key allows at most one row
                // here anyway.
                if (cursor.moveToFirst()) {
                    // Column positions are looked up by name, so the column order of SELECT * does
                    // not matter.
                    int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                    int sortIndex = cursor.getColumnIndex(COLUMN_SORT);
                    int phoneIndex = cursor.getColumnIndex(COLUMN_PHONE);
                    int headSmallIndex = cursor.getColumnIndex(COLUMN_HEAD_SMALL);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int sortTitleIndex = cursor.getColumnIndex(COLUMN_SORT_TITILE);
                    int genderIndex = cursor.getColumnIndex(COLUMN_GENDER);
                    int signIndex = cursor.getColumnIndex(COLUMN_SIGN);
                    int createTimeIndex = cursor
                            .getColumnIndex(COLUMN_CREATE_TIME);
                    int isFriendIndex = cursor.getColumnIndex(COLUMN_IS_FRIEND);
                    int remarkIndex = cursor.getColumnIndex(COLUMN_REMARK);
                    int userNameTypeIndex = cursor.getColumnIndex(COLUMN_USER_NAME_TYPE);
                    int userTypeIndex = cursor.getColumnIndex(COLUMN_USER_TYPE);
                    int roomTypeIndex = cursor.getColumnIndex(COLUMN_ROOM_TYPE);
                    int isGetMsgIndex = cursor.getColumnIndex(COLUMN_ISGETMSG);
                    user.uid = cursor.getString(uidIndex);
                    user.isGetMsg = cursor.getInt(isGetMsgIndex);
                    user.sort = cursor.getString(sortIndex);
                    user.phone = cursor.getString(phoneIndex);
                    user.head = cursor.getString(headSmallIndex);
                    user.name = cursor.getString(nameIndex);
                    user.sortTitle = cursor.getString(sortTitleIndex);
                    user.gender = cursor.getString(genderIndex);
                    user.sign = cursor.getString(signIndex);
                    user.isfriend = cursor.getInt(isFriendIndex);
                    user.remark = cursor.getString(remarkIndex);
                    user.userType = cursor.getInt(userTypeIndex);
                    user.mIsRoom = cursor.getInt(roomTypeIndex);
                    user.nameType = cursor.getInt(userNameTypeIndex);
                    // Returning here still runs the finally block, so the cursor is closed on
                    // every path.
                    return user;
                }
            }
        } catch (Exception e) {
            // Any failure while querying or reading is logged, and the method falls through to
            // return null, the same as when nothing matches.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matches or an error occurred, so callers must treat null as not
        // found.
        return null;
    }

    /**
     * Builds a User from the first row stored for the current login, or returns null when that
     * login has none; with no ORDER BY, which row SQLite yields first is not fixed.
     */
    public User query(String uid) {
        Cursor cursor = null;
        User user = new User();
        try {
            cursor = mDBStore.rawQuery(
                    "SELECT * FROM " + TABLE_NAME + " WHERE "
                            + COLUMN_LOGIN_ID
                            + "='" + Common.getUid(LoveLifeApp.getInstance()) + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                    int sortIndex = cursor.getColumnIndex(COLUMN_SORT);
                    int phoneIndex = cursor.getColumnIndex(COLUMN_PHONE);
                    int headSmallIndex = cursor.getColumnIndex(COLUMN_HEAD_SMALL);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int sortTitleIndex = cursor
                            .getColumnIndex(COLUMN_SORT_TITILE);
                    int genderIndex = cursor.getColumnIndex(COLUMN_GENDER);
                    int signIndex = cursor.getColumnIndex(COLUMN_SIGN);
                    int createTimeIndex = cursor
                            .getColumnIndex(COLUMN_CREATE_TIME);
                    int isFriendIndex = cursor.getColumnIndex(COLUMN_IS_FRIEND);
                    int remarkIndex = cursor.getColumnIndex(COLUMN_REMARK);
                    int userNameTypeIndex = cursor.getColumnIndex(COLUMN_USER_NAME_TYPE);
                    int userTypeIndex = cursor.getColumnIndex(COLUMN_USER_TYPE);
                    int roomTypeIndex = cursor.getColumnIndex(COLUMN_ROOM_TYPE);
                    // Same mapping as queryByUid, except that isGetMsg is not read, so that field
                    // keeps whatever new User() gave it.
                    user.uid = cursor.getString(uidIndex);
                    user.sort = cursor.getString(sortIndex);
                    user.phone = cursor.getString(phoneIndex);
                    user.head = cursor.getString(headSmallIndex);
                    user.name = cursor.getString(nameIndex);
                    user.sortTitle = cursor.getString(sortTitleIndex);
                    user.gender = cursor.getString(genderIndex);
                    user.sign = cursor.getString(signIndex);
                    user.isfriend = cursor.getInt(isFriendIndex);
                    user.remark = cursor.getString(remarkIndex);
                    user.userType = cursor.getInt(userTypeIndex);
                    user.mIsRoom = cursor.getInt(roomTypeIndex);
                    user.nameType = cursor.getInt(userNameTypeIndex);
                    return user;
                }
            }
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
     * Searches the current login's contacts whose name or remark contains query, leaving out rows
     * with user type 1, and wraps each hit in a MainSearchEntity. Returns null when nothing
     * matches, but an empty or partly filled list if the query fails.
     */
    public List<MainSearchEntity> queryListByNickName(String query) {
        Cursor cursor = null;
        List<MainSearchEntity> mlist = new ArrayList<>();
        try {
            // Both placeholders get the same pattern: for query "li" it is %li%, which matches a
            // name "Ali" or a remark "Lin". A % or _ typed in query acts as a LIKE wildcard, not a
            // literal character.
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_LOGIN_ID + "='"
                    + Common.getUid(LoveLifeApp.getInstance()) + "' AND ("
                    + COLUMN_NAME + " like ? or " + COLUMN_REMARK + " like ?"
                    + ")" + " AND " + COLUMN_USER_TYPE + "!=1",
                    new String[]{"%" + query + "%", "%" + query + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                    int sortIndex = cursor.getColumnIndex(COLUMN_SORT);
                    int headSmallIndex = cursor.getColumnIndex(COLUMN_HEAD_SMALL);
                    int remarkIndex = cursor.getColumnIndex(COLUMN_REMARK);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int sortTitleIndex = cursor
                            .getColumnIndex(COLUMN_SORT_TITILE);
                    // Each matched row becomes one entity, and the loop stops when moveToNext
                    // finds no further row.
                    do {
                        String name = cursor.getString(nameIndex);
                        String head = cursor.getString(headSmallIndex);
                        String uid = cursor.getString(uidIndex);
                        String remark = cursor.getString(remarkIndex);
                        // Fixed values fill the entity's other slots, and the entered query is
                        // passed along with each hit next to its name, head, uid and remark.
                        MainSearchEntity user = new MainSearchEntity("通讯录", 100, name, "", head, 0L, 1, uid, query, remark);
                        mlist.add(user);
                    } while (cursor.moveToNext());
                } else {
                    // An empty result yields null here rather than the empty list built above, so
                    // callers must check for both.
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mlist;
    }

    /**
     * Lists every contact of the current login except those with user type 1, in the order SQLite
     * returns them. Returns null when no row matches, and whatever has been filled so far if an
     * exception occurs.
     */
    public List<User> queryList() {
        Cursor cursor = null;
        List<User> mlist = new ArrayList<>();
        try {
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_LOGIN_ID + "='"
                    + Common.getUid(LoveLifeApp.getInstance()) + "' AND " + COLUMN_USER_TYPE + "!=1", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                    int sortIndex = cursor.getColumnIndex(COLUMN_SORT);
                    int phoneIndex = cursor.getColumnIndex(COLUMN_PHONE);
                    int headSmallIndex = cursor.getColumnIndex(COLUMN_HEAD_SMALL);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int sortTitleIndex = cursor.getColumnIndex(COLUMN_SORT_TITILE);
                    int isGetMsgIndex = cursor.getColumnIndex(COLUMN_ISGETMSG);
                    int genderIndex = cursor.getColumnIndex(COLUMN_GENDER);
                    int signIndex = cursor.getColumnIndex(COLUMN_SIGN);
                    int createTimeIndex = cursor
                            .getColumnIndex(COLUMN_CREATE_TIME);
                    int isFriendIndex = cursor.getColumnIndex(COLUMN_IS_FRIEND);
                    int remarkIndex = cursor.getColumnIndex(COLUMN_REMARK);
                    int userNameTypeIndex = cursor.getColumnIndex(COLUMN_USER_NAME_TYPE);
                    int userTypeIndex = cursor.getColumnIndex(COLUMN_USER_TYPE);
                    int roomTypeIndex = cursor.getColumnIndex(COLUMN_ROOM_TYPE);
                    // A new User per row, since reusing one object would make every list element
                    // the same instance.
                    do {
                        User user = new User();
                        user.uid = cursor.getString(uidIndex);
                        user.sort = cursor.getString(sortIndex);
                        user.phone = cursor.getString(phoneIndex);
                        user.head = cursor.getString(headSmallIndex);
                        user.name = cursor.getString(nameIndex);
                        user.sortTitle = cursor.getString(sortTitleIndex);
                        user.isGetMsg = cursor.getInt(isGetMsgIndex);
                        user.gender = cursor.getString(genderIndex);
                        user.sign = cursor.getString(signIndex);
                        user.isfriend = cursor.getInt(isFriendIndex);
                        user.remark = cursor.getString(remarkIndex);
                        user.userType = cursor.getInt(userTypeIndex);
                        user.mIsRoom = cursor.getInt(roomTypeIndex);
                        user.nameType = cursor.getInt(userNameTypeIndex);
                        mlist.add(user);
                    } while (cursor.moveToNext());
                } else {
                    // No rows means null, not the empty mlist.
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mlist;
    }

    /**
     * 查询当前登录用户的全部联系人（参数未使用）
     */
    public List<User> queryList(int type) {
        Cursor cursor = null;
        List<User> mlist = new ArrayList<>();
        try {
            // Unlike queryList(), rows with user type 1 are kept; an empty result also returns
            // null.
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_LOGIN_ID + "='"
                    + Common.getUid(LoveLifeApp.getInstance()) + "' ", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int uidIndex = cursor.getColumnIndex(COLUMN_UID);
                    int sortIndex = cursor.getColumnIndex(COLUMN_SORT);
                    int phoneIndex = cursor.getColumnIndex(COLUMN_PHONE);
                    int headSmallIndex = cursor.getColumnIndex(COLUMN_HEAD_SMALL);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int sortTitleIndex = cursor.getColumnIndex(COLUMN_SORT_TITILE);
                    int isGetMsgIndex = cursor.getColumnIndex(COLUMN_ISGETMSG);
                    int genderIndex = cursor.getColumnIndex(COLUMN_GENDER);
                    int signIndex = cursor.getColumnIndex(COLUMN_SIGN);
                    int createTimeIndex = cursor
                            .getColumnIndex(COLUMN_CREATE_TIME);
                    int isFriendIndex = cursor.getColumnIndex(COLUMN_IS_FRIEND);
                    int remarkIndex = cursor.getColumnIndex(COLUMN_REMARK);
                    int userNameTypeIndex = cursor.getColumnIndex(COLUMN_USER_NAME_TYPE);
                    int userTypeIndex = cursor.getColumnIndex(COLUMN_USER_TYPE);
                    int roomTypeIndex = cursor.getColumnIndex(COLUMN_ROOM_TYPE);
                    do {
                        User user = new User();
                        user.uid = cursor.getString(uidIndex);
                        user.sort = cursor.getString(sortIndex);
                        user.phone = cursor.getString(phoneIndex);
                        user.head = cursor.getString(headSmallIndex);
                        user.name = cursor.getString(nameIndex);
                        user.sortTitle = cursor.getString(sortTitleIndex);
                        user.isGetMsg = cursor.getInt(isGetMsgIndex);
                        user.gender = cursor.getString(genderIndex);
                        user.sign = cursor.getString(signIndex);
                        user.isfriend = cursor.getInt(isFriendIndex);
                        user.remark = cursor.getString(remarkIndex);
                        user.userType = cursor.getInt(userTypeIndex);
                        user.mIsRoom = cursor.getInt(roomTypeIndex);
                        user.nameType = cursor.getInt(userNameTypeIndex);
                        mlist.add(user);
                    } while (cursor.moveToNext());
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mlist;
    }

}
