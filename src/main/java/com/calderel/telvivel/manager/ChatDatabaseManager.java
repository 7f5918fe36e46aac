package com.calderel.telvivel.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calderel.telvivel.manager.database.ChatDatabaseHelper;

/**
 * The one shared handle on the chat database (ChatDatabaseHelper's solvivo_telvivel.db): open()
 * hands out the writable database and counts the users, close() closes it when the last user is done.
 */
public class ChatDatabaseManager {
	private static ChatDatabaseManager instance;
	private final ChatDatabaseHelper helper;
	private SQLiteDatabase database;
	private int openCount;

	private ChatDatabaseManager(Context context) {
		helper = new ChatDatabaseHelper(context.getApplicationContext());
	}

	public static synchronized ChatDatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDatabaseManager(context);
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
