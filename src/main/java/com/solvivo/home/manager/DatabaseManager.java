package com.solvivo.home.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.home.manager.database.DatabaseHelper;

/**
 * The one shared handle on H's database (solvivo_home.db) of the running Application: open() hands out the writable
 * database and counts the users, close() closes it when the last user is done.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private static Context owner;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCount;

	private DatabaseManager(Context context) {
		this(new DatabaseHelper(context.getApplicationContext()));
	}

	/** A shared handle of the same kind on another database. */
	protected DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null || owner != context.getApplicationContext()) {
			owner = context.getApplicationContext();
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public synchronized SQLiteDatabase open() {
		openCount++;
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void close() {
		if (openCount > 0) {
			openCount--;
		}
		if (openCount == 0 && database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}
}
