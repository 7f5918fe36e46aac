package com.solvivo.jc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 首选项数据库打开类: 表 preference_select 保存每个用户(solvivoId)选中的项(selectIds)
 */
public class PreferenceOpenHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;

	public PreferenceOpenHelper(Context context) {
		super(context, "solvivo_preference.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS preference_select (_id integer primary key autoincrement, solvivoId varchar(50), selectIds text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS preference_select");
		onCreate(db);
	}

	/** 打开可写的数据库 */
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
		return database;
	}

	public void closeDb() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
