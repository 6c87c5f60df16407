/*
 * Stores user records in the single user table. getAll reads every row, clear and replaceAll empty
 * the table, and save and remove work on the rows of one user id. Each public method gets its own
 * database from the shared helper and closes it in a finally block. Errors are caught, printed and
 * logged, and are reported as false, or as an empty or partial list from getAll.
 */
package com.welrobex.meeting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.entity.UserInfoBean;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqliteUserDao implements UserDao {

    /**
     * Created once per DAO; every public method asks it for a database and closes that database
     * before returning.
     */
    private DatabaseHelper dbHelper;

    public SqliteUserDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    @Override
    public List<UserInfoBean> getAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<UserInfoBean> result = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // All columns, no filter and no ordering, so the list follows whatever order SQLite
            // returns.
            cursor = db.query(UserTableContract.TABLE_USER, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(cursorToUser(cursor));
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError(UserTableContract.EMPTY + Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 将一行用户数据转为用户信息
     *
     * @param cursor 指定指向用户数据行的游标
     * @return UserInfoBean 用户信息
     */
    public UserInfoBean cursorToUser(Cursor cursor) {
        String displayName = cursor.getString(cursor.getColumnIndex(UserTableContract.COLUMN_DISPLAY_NAME));
        String userPhone = cursor.getString(cursor.getColumnIndex(UserTableContract.COLUMN_USER_PHONE));
        String logo = cursor.getString(cursor.getColumnIndex(UserTableContract.COLUMN_LOGO));
        String joinChannel = cursor.getString(cursor.getColumnIndex(UserTableContract.COLUMN_JOIN_CHANNEL));
        int id = cursor.getInt(cursor.getColumnIndex(UserTableContract.COLUMN_USER_ID));

        UserInfoBean bean = new UserInfoBean();
        bean.setDisplayName(displayName);
        bean.setUserPhone(userPhone);
        bean.setLogo(logo);
        bean.setJoinChannel(joinChannel);
        // The integer column becomes the bean's string id, so a stored 42 comes back as "42".
        bean.setUserId("" + id);
        return bean;
    }

    @Override
    public boolean clear() {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            // Writes here, as in the other methods, go through the handle that getReadableDatabase
            // returns; true is returned only if the delete did not throw.
            db = dbHelper.getReadableDatabase();
            clearTable(db);
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError(UserTableContract.EMPTY + Arrays.toString(e.getStackTrace()));
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private void clearTable(SQLiteDatabase db) {
        // A null where clause deletes every row of the table.
        db.delete(UserTableContract.TABLE_USER, null, null);
    }

    @Override
    public boolean replaceAll(List<UserInfoBean> userInfos) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = dbHelper.getReadableDatabase();
            // The delete and all inserts share one transaction. If any step throws, for example on
            // a null list or on a userId such as "abc" that parseInt rejects, endTransaction in
            // the finally block rolls back and the old rows stay.
            db.beginTransaction();
            clearTable(db);
            for (UserInfoBean userInfo : userInfos) {
                insertUser(db, userInfo);
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError(UserTableContract.EMPTY + Arrays.toString(e.getStackTrace()));
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 插入一条用户信息
     *
     * @param db       db
     * @param userInfo userInfo
     * @return insert id
     */
    private long insertUser(SQLiteDatabase db, UserInfoBean userInfo) {
        ContentValues values = toContentValues(userInfo);
        return db.insert(UserTableContract.TABLE_USER, null, values);
    }

    /**
     * Maps all five columns, including userId and joinChannel, so an update also rewrites those
     * two fields. Integer.parseInt throws NumberFormatException for a null or non-numeric id, and
     * the calling public method turns that into false.
     */
    private ContentValues toContentValues(UserInfoBean model) {
        ContentValues values = new ContentValues();
        values.put(UserTableContract.COLUMN_DISPLAY_NAME, model.getDisplayName());
        values.put(UserTableContract.COLUMN_USER_PHONE, model.getUserPhone());
        values.put(UserTableContract.COLUMN_LOGO, model.getLogo());
        values.put(UserTableContract.COLUMN_JOIN_CHANNEL, model.getJoinChannel());
        values.put(UserTableContract.COLUMN_USER_ID, Integer.parseInt(model.getUserId()));
        return values;
    }

    /**
     * Looks the user up on the chosen side of the personal split, then updates the matching rows
     * or, if none exist and insertIfAbsent is true, inserts a new row. The lookup and the write do
     * not share a transaction. True means only that nothing threw, so an absent user with
     * insertIfAbsent false still returns true with nothing written.
     */
    @Override
    public boolean save(UserInfoBean bean, boolean includePersonal, boolean insertIfAbsent) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = dbHelper.getReadableDatabase();
            UserInfoBean oldBean = queryUser(db, bean.getUserId(), includePersonal);
            if (oldBean != null) {
                updateUser(db, bean, includePersonal);
            } else if (insertIfAbsent) { // 新增
                insertUser(db, bean);
            }
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError(UserTableContract.EMPTY + Arrays.toString(e.getStackTrace()));
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private long updateUser(SQLiteDatabase db, UserInfoBean bean, boolean includePersonal) {
        ContentValues values = toContentValues(bean);
        // With includePersonal true, only rows whose joinChannel is "personal" match; with false,
        // all other rows match. Under SQL comparison rules a row with a NULL joinChannel fails
        // both tests.
        String where = includePersonal ? "userId=? and joinChannel=?" : "userId=? and joinChannel!=?";
        String[] whereArgs = {bean.getUserId(), "personal"};
        // Updates every row with this id on the chosen side and returns how many changed; save
        // does not use the count.
        return db.update(UserTableContract.TABLE_USER, values, where, whereArgs);
    }

    private UserInfoBean queryUser(SQLiteDatabase db, String userId, boolean includePersonal) {
        Cursor cursor = null;
        UserInfoBean bean = null;
        // Same filter as updateUser and deleteUser, so the lookup and the write that follows it
        // select the same rows.
        String where = includePersonal ? "userId=? and joinChannel=?" : "userId=? and joinChannel!=?";
        String[] whereArgs = {userId, "personal"};
        cursor = db.query(UserTableContract.TABLE_USER, null, where,
                whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read, because the table has no unique key and
                // several rows may share an id.
                cursor.moveToNext();
                bean = cursorToUser(cursor);
            }
            cursor.close();
        }
        LogUtils.info("queryOneUser, userId:" + userId + ", personal:" + includePersonal + ", bean:" + bean);
        return bean;
    }

    @Override
    public boolean remove(UserInfoBean bean, boolean includePersonal) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = dbHelper.getReadableDatabase();
            UserInfoBean oldBean = queryUser(db, bean.getUserId(), includePersonal);
            if (oldBean != null) {
                deleteUser(db, bean.getUserId(), includePersonal);
            }
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.logError(UserTableContract.EMPTY + Arrays.toString(e.getStackTrace()));
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    private void deleteUser(SQLiteDatabase db, String userId, boolean includePersonal) {
        // Removes every matching row, not just the first one that queryUser returned.
        String where = includePersonal ? "userId=? and joinChannel=?" : "userId=? and joinChannel!=?";
        String[] whereArgs = {userId, "personal"};
        db.delete(UserTableContract.TABLE_USER, where, whereArgs);
    }
}
