/*
 * Opens the app's SQLite database through the FinalDb library. Whenever the library reports a
 * version upgrade, it patches older schemas by adding columns that later code expects. The FinalDb
 * handle lives in a static field, so every FinalDbHelper shares the instance created last, and
 * getFinalDb recreates it only while that field is null. upgrade relies on isHasTable and
 * isColumnExist, both of which query sqlite_master, to make each ALTER conditional.
 */
package com.pelmetro.homecloud.manager.database_zxb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

/**
 * AFinal数据库封装
 */
public class FinalDbHelper {

    public static FinalDbHelper finalDbHelper;
    /**
     * Static, so constructing a new helper replaces the handle seen by all helpers.
     */
    private static FinalDb fdb = null;
    /**
     * The schema version handed to FinalDb.create. Raising it is what leads the library to call
     * onUpgrade on an existing database.
     */
    private int fdbVersion = 12;
    private String dbName = "solvivo_home";
    private boolean isDebug = true;

    public FinalDbHelper(Context context) {
        createFinalDb(context);
    }

    private void createFinalDb(Context context) {
        // The listener ignores oldVersion and newVersion and always runs the whole of upgrade.
        // This works because every step in upgrade checks the schema before altering it.
        fdb = FinalDb.create(context, dbName, isDebug, fdbVersion, new FinalDb.DbUpdateListener() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                upgrade(db);
            }
        });
    }

    public FinalDb getFinalDb(Context context) {
        if (fdb == null) {
            createFinalDb(context);
        }

        return fdb;
    }

    /**
     * Each step adds one column only when its table exists and the column is not yet found. So
     * running upgrade from any older schema, or running it twice, adds each column at most once.
     * Steps for absent tables are skipped. An exception from any ALTER ends the method, and the
     * remaining columns stay unadded until the next upgrade.
     */
    public void upgrade(SQLiteDatabase db) {
        try {
            if (isHasTable(db, "ChatNotificationDB") && !isColumnExist(db, "ChatNotificationDB", "logourl")) {
                db.execSQL("alter table " + "ChatNotificationDB" + " add logourl" + " varchar(200)");
            }
            if (isHasTable(db, "ChatNotificationDB") && !isColumnExist(db, "ChatNotificationDB", "usertitle")) {
                db.execSQL("alter table " + "ChatNotificationDB" + " add usertitle" + " varchar(200)");
            }
            if (isHasTable(db, "ChatNotificationDB") && !isColumnExist(db, "ChatNotificationDB", "orderId")) {
                db.execSQL("alter table " + "ChatNotificationDB" + " add orderId" + " varchar(50)");
            }
            if (isHasTable(db, "ChatNotificationDB") && !isColumnExist(db, "ChatNotificationDB", "isOpen")) {
                db.execSQL("alter table " + "ChatNotificationDB" + " add isOpen" + " INTEGER");
            }
            if (isHasTable(db, "auth") && !isColumnExist(db, "auth", "soufunid")) {
                db.execSQL("alter table " + "auth" + " add soufunid" + " varchar(50)");
            }
            if (isHasTable(db, "customercitylist") && !isColumnExist(db, "customercitylist", "soufunid")) {
                db.execSQL("alter table " + "customercitylist" + " add soufunid" + " varchar(50)");
            }
            if (isHasTable(db, "rolesubauth") && !isColumnExist(db, "rolesubauth", "soufunid")) {
                db.execSQL("alter table " + "rolesubauth" + " add soufunid" + " varchar(50)");
            }
            if (isHasTable(db, "loginUserNamePwd") && !isColumnExist(db, "loginUserNamePwd", "isEnCode")) {
                // With a default on the added column, existing rows read that default instead of
                // NULL.
                db.execSQL("alter table " + "loginUserNamePwd" + " add isEnCode" + " INTEGER" + " default '0'");
            }
            if (isHasTable(db, "ChatNotificationDB") && !isColumnExist(db, "ChatNotificationDB", "taked")) {
                db.execSQL("alter table " + "ChatNotificationDB" + " add taked" + " varchar(50)" + " default '1'");
            }
            if (isHasTable(db, "rolesubauth") && !isColumnExist(db, "rolesubauth", "type")) {
                db.execSQL("alter table " + "rolesubauth" + " add type" + " INTEGER" + " default '0'");
            }
            if (isHasTable(db, "auth") && !isColumnExist(db, "auth", "type")) {
                db.execSQL("alter table " + "auth" + " add type" + " INTEGER " + " default '0'");
            }
            if (isHasTable(db, "customercitylist") && !isColumnExist(db, "customercitylist", "type")) {
                db.execSQL("alter table " + "customercitylist" + " add type" + " INTEGER " + " default '0'");
            }
            if (isHasTable(db, "statisticsdata") && !isColumnExist(db, "statisticsdata", "type")) {
                db.execSQL("alter table " + "statisticsdata" + " add type" + " INTEGER " + " default '0'");
            }
            if (isHasTable(db, "currenttime") && !isColumnExist(db, "currenttime", "type")) {
                db.execSQL("alter table " + "currenttime" + " add type" + " INTEGER " + " default '0'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断数据表中是否存在某字段
     *
     * @param db        数据库
     * @param tableName 表名
     * @param columnName     需要查询的字段
     * @return : true表示字段存在，false表示字段不存在
     */
    public boolean isColumnExist(SQLiteDatabase db, String tableName,String columnName) {
        boolean result = false;

        // A null table name returns false before any SQL is built.
        if (tableName == null) {

            return false;
        }

        try {
            // The check is a substring search of the table's stored CREATE TABLE text, so any
            // occurrence of columnName in that text counts as the column existing.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "' and sql like '%" + columnName.trim() + "%'";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {


        }
        // Query errors are swallowed and leave the result false, which upgrade treats as a missing
        // column.
        return result;

    }

    /**
     * 检查数据库中是否已经存在某表
     *
     * @param db
     * @param tableName 表名
     * @return 是否存在 true存在 false不存在
     */
    public boolean isHasTable(SQLiteDatabase db, String tableName) {
        boolean result = false;
        try {
            // sqlite_master holds one row per table, so the count is 1 for an existing table and 0
            // otherwise. A query error also yields false.
            String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "'";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
