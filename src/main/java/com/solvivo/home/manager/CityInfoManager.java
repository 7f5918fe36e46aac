/*
 * Reads one version number from the subway table of the city-info database, opening and closing
 * the shared database around the query.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CityInfoManager  {

    private CityInfoDatabaseManager mCityInfoDatabaseManager;

    public CityInfoManager(Context context) {
        mCityInfoDatabaseManager = CityInfoDatabaseManager.getInstance(context);
    }

    /**
     * Returns the integer in the first column of the first row, or -1 when the table is empty or
     * the query throws.
     */
    public int getRDVersion() {
        int version = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mCityInfoDatabaseManager.open();
            cursor = db.rawQuery("select * from subway", null);
            if (cursor.moveToNext()) {
                version = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mCityInfoDatabaseManager.close();
        }
        return version;
    }

}
