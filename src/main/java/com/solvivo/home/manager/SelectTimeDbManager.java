package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.home.utils.StringUtils;

/**
 * 知行宝时间管理器: the last update time kept in the one row of H's ft_table.
 */
public class SelectTimeDbManager {
	private DatabaseManager mDBManager;
	public static final String tableName = "ft_table";

	public SelectTimeDbManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}

	/** The stored time, or null when there is none (or the table cannot be read). */
	public String getTime() {
		String time = null;
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery("select selectTime from " + tableName, null);
			if (cursor != null && cursor.moveToFirst()) {
				time = cursor.getString(cursor.getColumnIndex("selectTime"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	/** Replaces the stored time; an empty value leaves it as it is. */
	public void updateTime(String selectTime) {
		if (!StringUtils.isNullOrEmpty(selectTime)) {
			mDBManager.open().execSQL("delete from " + tableName);
			mDBManager.open().execSQL("insert into " + tableName + " (selectTime) values(?)", new Object[] { selectTime });
		}
	}
}
