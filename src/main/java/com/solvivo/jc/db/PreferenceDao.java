/*
 * Stores one selectIds string per solvivoId in the preference_select table of the database that
 * PreferenceOpenHelper opens. update works as an upsert: it calls isSaved to look the id up, then
 * runs an UPDATE on the matching rows or an INSERT of a new one. getSelectIds reads the value back
 * and returns an empty string when the id has no row.
 */
package com.solvivo.jc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 首选项数据库帮助类
 */
public class PreferenceDao {

	private Context context;
	private PreferenceOpenHelper helper;
	private SQLiteDatabase database;

	public PreferenceDao(Context context) {
		this.context = context;
		helper = new PreferenceOpenHelper(context);
		// The handle is taken once here; closeDb hands closing to the helper, and this field is
		// not refreshed afterwards.
		database = helper.getDatabase();
	}

	public void closeDb() {
		helper.closeDb();
	}

	/*
	 * 没有该用户，插入用户信息；有则更新
	 */
	public void update(String solvivoId, String selectIds) {
		boolean isSaved = isSaved(solvivoId);
		ContentValues contentValues = new ContentValues();
		contentValues.put("solvivoId", solvivoId);
		contentValues.put("selectIds", selectIds);

		// The UPDATE changes every row with this solvivoId, so it also covers duplicate rows if
		// any exist.
		if (isSaved) {
			database.update("preference_select", contentValues,
					"solvivoId=?", new String[] { solvivoId });
		} else {
			database.insert("preference_select", null, contentValues);
		}
	}

	// 用户已经存在返回true,不存在返回false
	public boolean isSaved(String solvivoId) {
		// The query already filters on solvivoId; the equals check only compares the same value
		// again, and a null solvivoId fails at equals.
		boolean isSaved = false;
		Cursor cursor = database.query("preference_select", null, "solvivoId=?",
				new String[] { solvivoId }, null, null, null);
		String solvivoIdIndex = "";
		while (cursor.moveToNext()) {
			solvivoIdIndex = cursor.getString(cursor.getColumnIndex("solvivoId"));
			if (solvivoId.equals(solvivoIdIndex)) {
				isSaved = true;
				break;
			}
		}
		cursor.close();
		return isSaved;
	}

	// 获得指定用户的selectIds
	public String getSelectIds(String solvivoId) {
		String selectIds="";
		Cursor cursor = database.query("preference_select", null, "solvivoId=?",
				new String[] { solvivoId }, null, null, null);
		// Only the first matching row is read; a stored null selectIds comes back as null, not as
		// the empty default.
		if (cursor.moveToNext()) {
			selectIds = cursor.getString(cursor.getColumnIndex("selectIds"));
		}
		cursor.close();
		return selectIds;
	}

}
