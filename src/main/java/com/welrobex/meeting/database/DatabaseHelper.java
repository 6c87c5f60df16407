/*
 * Opens the SQLite file named after the user table with a ".db" suffix and, when that file is
 * first created, runs the table's CREATE statement inside a transaction.
 */
package com.welrobex.meeting.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, UserTableContract.TABLE_USER + ".db", null, UserTableContract.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.info("TestSQLite:onCreate");
        db.beginTransaction();
        try {
            db.execSQL(UserTableContract.CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.info(UserTableContract.EMPTY);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
