/*
 * Shares with the helper and the DAO the table name, which also names the database file, plus the
 * column names, the schema version and the CREATE statement.
 */
package com.welrobex.meeting.database;

public interface UserTableContract {
    String EMPTY = "";

    int DB_VERSION = 1;

    String TABLE_USER = "user";

    String COLUMN_DISPLAY_NAME = "displayName";
    String COLUMN_USER_PHONE = "userPhone";
    String COLUMN_LOGO = "logo";
    String COLUMN_JOIN_CHANNEL = "joinChannel";
    String COLUMN_USER_ID = "userId";

    /**
     * No primary key or unique constraint is declared, so the same userId may appear in several
     * rows.
     */
    String CREATE_TABLE_SQL = "create table " + TABLE_USER + " ( " +
            COLUMN_DISPLAY_NAME + " varchar(100) , " +
            COLUMN_USER_PHONE + " varchar(100) , " +
            COLUMN_LOGO + " varchar(200) , " +
            COLUMN_JOIN_CHANNEL + " varchar(100) , " +
            COLUMN_USER_ID + " integer " +
            ")";

}
