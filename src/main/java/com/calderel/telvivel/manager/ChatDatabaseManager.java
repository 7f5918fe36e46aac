package com.calderel.telvivel.manager;

import android.content.Context;

import com.calderel.telvivel.manager.database.ChatDatabaseHelper;
import com.solvivo.home.manager.DatabaseManager;

/**
 * The one shared handle on the chat database (ChatDatabaseHelper's solvivo_telvivel.db): open()
 * hands out the writable database and counts the users, close() closes it when the last user is
 * done (DatabaseManager's counting).
 */
public class ChatDatabaseManager extends DatabaseManager {
	private static ChatDatabaseManager instance;

	private ChatDatabaseManager(Context context) {
		super(new ChatDatabaseHelper(context.getApplicationContext()));
	}

	public static synchronized ChatDatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDatabaseManager(context);
		}
		return instance;
	}
}
