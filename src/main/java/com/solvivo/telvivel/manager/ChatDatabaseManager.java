package com.solvivo.telvivel.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.telvivel.manager.database.ChatDatabaseHelper;

/**
 * The chat database (solvivo_chat.db, made by ChatDatabaseHelper), one per process.
 */
public class ChatDatabaseManager {
	private static ChatDatabaseManager instance;
	private final ChatDatabaseHelper helper;

	private ChatDatabaseManager(Context context) {
		helper = new ChatDatabaseHelper(context.getApplicationContext());
	}

	public static synchronized ChatDatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDatabaseManager(context);
		}
		return instance;
	}

	/** The open, writable database. */
	public synchronized SQLiteDatabase open() {
		return helper.getWritableDatabase();
	}
}
