package com.solvivo.home.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the city info database (solvivo_yxd_home.db) that AssetsFileManager unzips from the
 * assets into the databases directory; its tables (e.g. subway) come with that file.
 */
public class CityInfoDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "solvivo_yxd_home.db";
	private static final int DB_VERSION = 1;

	public CityInfoDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
