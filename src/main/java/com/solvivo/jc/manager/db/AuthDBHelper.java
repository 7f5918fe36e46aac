package com.solvivo.jc.manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.FinalDb;

/**
 * 本地数据库(权限、城市、异常、通知等表)的 FinalDb: 升级时删除旧表, 由 FinalDb 按实体重建
 */
public class AuthDBHelper {
	private static final String DB_NAME = "solvivo_jc_auth.db";
	private static final int DB_VERSION = 1;

	public AuthDBHelper(Context context) {
	}

	public FinalDb getFinalDb(Context context) {
		return FinalDb.create(context, DB_NAME, false, DB_VERSION, new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				android.database.Cursor cursor = db.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
				java.util.List<String> tables = new java.util.ArrayList<String>();
				while (cursor.moveToNext()) {
					tables.add(cursor.getString(0));
				}
				cursor.close();
				for (String table : tables) {
					db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
				}
			}
		});
	}
}
