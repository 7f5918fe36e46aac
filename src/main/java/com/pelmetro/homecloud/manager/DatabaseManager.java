package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetro.homecloud.manager.database_zxb.DatabaseHelper;

/**
 * 本地数据库(solvivo_home.db)的唯一入口：open() 返回可写的数据库
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private DatabaseHelper helper;
	private SQLiteDatabase db;

	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase open() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}
}
