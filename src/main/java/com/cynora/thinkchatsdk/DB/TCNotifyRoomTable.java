/*
 * Keeps group details (name, small logo, description) for rooms attached to a notify, one SQLite
 * row per notify id, room id and login. The static helpers build the CREATE and DROP statements
 * once through TCSqlHelper and reuse them. The instance methods run against the database passed to
 * the constructor. Every read and write filters on TCChatManager's current login uid, so rows
 * saved under another login are never returned or changed. insert clears the matching row before
 * inserting, while update rewrites only the descriptive columns of a row that already exists.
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
import java.util.List;

/**
 *  notify的room对应的聊天室表
 */
public class TCNotifyRoomTable
{
    public static final String TABLE_NAME = "TCNotifyRoomTable";

    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";

    public static final String COLUMN_NOTIFY_ID = "notifyID";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOGIN_ID = "loginId";

    public static final String COLUMN_ATTACH_NAME = "attachName";
    public static final String COLUMN_SAMLL_FACE = "samlllogo";
    public static final String COLUMN_ATTACH_CONTENT = "attachContent";

    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * Both SQL strings are built on the first call of their getter and then shared by all
     * instances through these static fields.
     */
    private static String mSQLCreateWeiboInfoTable = null;

    private static String mSQLDeleteWeiboInfoTable = null;

    private SQLiteDatabase mDBStore;

    public TCNotifyRoomTable(SQLiteDatabase dBStore)
    {
        this.mDBStore = dBStore;
    }

    public static String getCreateTableSQLString()
    {
        if (mSQLCreateWeiboInfoTable == null)
        {
            HashMap<String, String> columnTypeMap = new HashMap<String, String>();
            columnTypeMap.put(COLUMN_NOTIFY_ID, COLUMN_TEXT_TYPE);
            columnTypeMap.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            columnTypeMap.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnTypeMap.put(COLUMN_ATTACH_NAME, COLUMN_TEXT_TYPE);
            columnTypeMap.put(COLUMN_SAMLL_FACE, COLUMN_TEXT_TYPE);
            columnTypeMap.put(COLUMN_ATTACH_CONTENT, COLUMN_TEXT_TYPE);

            // The composite key (notifyID, id, loginId) allows one row per room, per notify, per
            // login, so inserting the same triple twice breaks the key constraint.
            mSQLCreateWeiboInfoTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, columnTypeMap,
                    PRIMARY_KEY_TYPE + COLUMN_NOTIFY_ID + "," + COLUMN_ID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString()
    {

        if (mSQLDeleteWeiboInfoTable == null)
        {
            mSQLDeleteWeiboInfoTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    public void update(String notifyID, TCGroup group)
    {
        // TextUtils.isEmpty is true for null or a zero-length id, and such a group cannot name a
        // row, so nothing is written.
        if (TextUtils.isEmpty(group.getGroupID()))
        {
            return;
        }

        // The key columns are left out of the values, so update never moves a row to another key,
        // and when no row matches the triple nothing is written.
        ContentValues value = new ContentValues();
        value.put(COLUMN_ATTACH_NAME, group.getGroupName());
        value.put(COLUMN_SAMLL_FACE, group.getGroupLogoSmall());
        value.put(COLUMN_ATTACH_CONTENT,group.getGroupDescription());
        try
        {
            // String.valueOf turns a null notifyID or uid into the text "null", which then only
            // matches rows stored with that exact text.
            this.mDBStore.update(TABLE_NAME, value, COLUMN_NOTIFY_ID + "=? AND " + COLUMN_ID + " = ? AND " +
                    COLUMN_LOGIN_ID + "=?", new String[] { String.valueOf(notifyID),
                    String.valueOf(group.getGroupID()),
                    String.valueOf(TCChatManager.getInstance().getLoginUid()) });
        }
        catch (SQLiteConstraintException e)
        {
            // A constraint failure is printed and swallowed, and the caller gets no sign of it.
            e.printStackTrace();
        }
    }

    public void insert(String notifyID, TCGroup group)
    {
        if (TextUtils.isEmpty(group.getGroupID()))
        {
            return;
        }

        ContentValues value = new ContentValues();
        value.put(COLUMN_ID, group.getGroupID());
        value.put(COLUMN_NOTIFY_ID, notifyID);
        value.put(COLUMN_LOGIN_ID, TCChatManager.getInstance().getLoginUid());
        value.put(COLUMN_ATTACH_NAME, group.getGroupName());
        value.put(COLUMN_SAMLL_FACE, group.getGroupLogoSmall());
        value.put(COLUMN_ATTACH_CONTENT,group.getGroupDescription());

        // Deleting the row with the same key first lets the insert below pass the primary key, so
        // insert replaces an existing entry instead of failing on it.
        delete(notifyID,group);

        try
        {
            // insertOrThrow raises SQLiteConstraintException on a key clash, which the catch below
            // absorbs.
            this.mDBStore.insertOrThrow(TABLE_NAME, null, value);
        }
        catch (SQLiteConstraintException e)
        {
            e.printStackTrace();
        }
    }

    public void delete(String notifyID,TCGroup group)
    {
        if (TextUtils.isEmpty(group.getGroupID()))
        {
            return;
        }
        SQLiteDatabase db = this.mDBStore;
        String str = COLUMN_NOTIFY_ID + "=? AND " +
                COLUMN_ID + "=? AND " + COLUMN_LOGIN_ID + "=?";
        // Because the three columns form the primary key, this removes at most one row.
        db.delete(TABLE_NAME,str, new String[] { String.valueOf(notifyID),
                String.valueOf(group.getGroupID()),
                String.valueOf(TCChatManager.getInstance().getLoginUid()) });
    }

    /**
     * Returns a new TCGroup built from the one row matching notifyID, roomID and the current
     * login. It returns null for a null cursor, when no row matches, or when any exception is
     * thrown. The notifyID column is not copied into the group.
     */
    public TCGroup query(String notifyID,String roomID) {
        Cursor cursor = null;
        TCGroup group=new TCGroup();
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NOTIFY_ID+"=? AND "+
                    COLUMN_ID +"=?"+" AND "+COLUMN_LOGIN_ID+"=?";
            cursor =this.mDBStore.rawQuery(query, new String[] { String.valueOf(notifyID),
                    String.valueOf(roomID), String.valueOf(TCChatManager.getInstance().getLoginUid()) });
            if (cursor == null)
            {
                return null;
            }
            // moveToFirst returning false means the query found no row.
            if (cursor.moveToFirst())
            {
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int indexName = cursor.getColumnIndex(COLUMN_ATTACH_NAME);
                int indexLogo = cursor.getColumnIndex(COLUMN_SAMLL_FACE);
                int indexContent = cursor.getColumnIndex(COLUMN_ATTACH_CONTENT);
                group.setGroupID(cursor.getString(indexId));
                group.setGroupName(cursor.getString(indexName));
                group.setGroupLogoSmall(cursor.getString(indexLogo));
                group.setGroupDescription(cursor.getString(indexContent));
            }else{
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // The finally block also runs on the early returns, so the cursor is closed on every
            // path.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return group;
    }

    /**
     * Collects every group stored for the current login, across all notify ids. A null cursor
     * gives an empty list, and a query that finds no rows returns null. If an exception is thrown
     * partway, the groups read before it are still returned.
     */
    public List<TCGroup> queryList() {
        Cursor cursor = null;
        List<TCGroup> mGroupList=new ArrayList<>();
        try {
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE "+COLUMN_LOGIN_ID+"=?";
            cursor =this.mDBStore.rawQuery(query,
                    new String[] { String.valueOf(TCChatManager.getInstance().getLoginUid()) });
            if (cursor == null)
            {
                return mGroupList;
            }
            if (cursor.moveToFirst())
            {
                // Column indexes are looked up once, before the loop, and then reused for every
                // row.
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int indexName = cursor.getColumnIndex(COLUMN_ATTACH_NAME);
                int indexLogo = cursor.getColumnIndex(COLUMN_SAMLL_FACE);
                int indexContent = cursor.getColumnIndex(COLUMN_ATTACH_CONTENT);
                do {
                    TCGroup group=new TCGroup();
                    group.setGroupID(cursor.getString(indexId));
                    group.setGroupName(cursor.getString(indexName));
                    group.setGroupLogoSmall(cursor.getString(indexLogo));
                    group.setGroupDescription(cursor.getString(indexContent));
                    mGroupList.add(group);
                }while (cursor.moveToNext());
            }else{
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return mGroupList;
    }
}
