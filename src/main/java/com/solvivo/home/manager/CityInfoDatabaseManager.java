/*
 * Keeps one process-wide writable database from CityInfoDatabaseHelper; callers open it, use it
 * and close it, and open fetches a new handle from the helper after a close.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.home.manager.database.CityInfoDatabaseHelper;

public class CityInfoDatabaseManager {

    private CityInfoDatabaseHelper mCityInfoDatabaseHelper = null;
    private SQLiteDatabase mSqLiteDatabase = null;
    private static CityInfoDatabaseManager mCityInfoDatabaseManager;

    private CityInfoDatabaseManager(Context context) {
        mCityInfoDatabaseHelper = new CityInfoDatabaseHelper(context);
        // The database is opened at construction, so the first getInstance call already creates or
        // opens it.
        mSqLiteDatabase = mCityInfoDatabaseHelper.getWritableDatabase();
    }

    /**
     * Lazy singleton, synchronized so that threads calling this at the same time share one
     * helper.
     */
    public static synchronized CityInfoDatabaseManager getInstance(Context context) {
        if (mCityInfoDatabaseManager == null) {
            mCityInfoDatabaseManager = new CityInfoDatabaseManager(context);
        }
        return mCityInfoDatabaseManager;
    }

    public SQLiteDatabase open() {
        // Once close has run, the held handle is not open, so a new writable one is taken from the
        // helper.
        if (!mSqLiteDatabase.isOpen()) {
            mSqLiteDatabase = mCityInfoDatabaseHelper.getWritableDatabase();
        }
        return mSqLiteDatabase;
    }

    public void close() {
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
    }
}
