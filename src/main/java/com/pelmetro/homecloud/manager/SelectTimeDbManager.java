/*
 * Keeps a single stored time string in ft_table through DatabaseManager. updateTime replaces the
 * table's contents, and getTime reads the first row back.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;
import android.database.Cursor;

import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * 知行宝时间管理器
 */
public class SelectTimeDbManager {
	private DatabaseManager mDBManager;
	public static final String tableName = "ft_table";

	/**
	 * 初始化操作
	 * 
	 * @param context
	 */
	public SelectTimeDbManager(Context context) {
		long t = System.currentTimeMillis();
		// The first log prints the absolute clock; the second prints the milliseconds spent in
		// DatabaseManager.getInstance.
		UtilsLog.e("time", "starttime====" + System.currentTimeMillis());
		mDBManager = DatabaseManager.getInstance(context);
		UtilsLog.e("time", "endtime====" + (System.currentTimeMillis() - t));
	}

	public String getTime() {
		String time = null;
		Cursor cursor = null;
		String selectSql = "select selectTime from " + tableName;
		try {
			cursor = mDBManager.open().rawQuery(selectSql, null);
			// An empty table gives null; any exception is swallowed and also gives null, and the
			// cursor is closed either way.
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

	public void updateTime(String selectTime) {
		// Null or empty input leaves the stored time untouched; otherwise delete-then-insert
		// leaves exactly one row.
		if (!StringUtils.isNullOrEmpty(selectTime)) {
			mDBManager.open().execSQL("delete from " + tableName);
			mDBManager.open().execSQL(
					"insert into " + tableName + " values(?)",
					new Object[]{selectTime});

		}
	}


}
