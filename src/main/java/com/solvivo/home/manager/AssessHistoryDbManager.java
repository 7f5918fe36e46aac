/*
 * Stores house valuation history in the AssessHistory table through the shared DatabaseManager.
 * addAssess caps the table at a given size by dropping the row with the smallest _id before
 * calling insert. insert first removes any row with the same newcode, so each newcode appears at
 * most once. getOject reads pages ordered by Date, newest first, and getCount backs the cap check.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.jc.entity.AssessHouseInfo;

import java.util.ArrayList;

/**
 * 
 * 
 * 历史估价信息表
 * 
 */
public class AssessHistoryDbManager {

	private static final String TABLE_NAME = "AssessHistory";
	private DatabaseManager db;

	public AssessHistoryDbManager(Context context) {
		this.db = DatabaseManager.getInstance(context);
	}

	/**
	 * 删除所有估价历史信息
	 * 
	 */
	public int deleteAll() {
		// With no where clause every row is deleted, and the number returned is the count of rows
		// removed.
		int i = db.open().delete(TABLE_NAME, null, null);
		return i;
	}

	/**
	 * 添加一条估价历史信息，如果历史信息总数超过上限，则删除最早的一条信息再添加新的信息
	 * 
	 * @param assessInfo
	 *            估价信息
	 * @param parmCount
	 *            最大条数
	 */
	public void addAssess(AssessHouseInfo assessInfo, int parmCount) {
		Cursor recode = null;
		try {
			if (assessInfo != null) {
				// Example: parmCount 20 with 20 rows stored removes one row and inserts one,
				// leaving 20; a null assessInfo skips everything.
				if (getCount() >= parmCount) {
					// The smallest _id is taken as the earliest added row.
					recode = db.open().rawQuery("select min(_id) from " + TABLE_NAME, null);
					recode.moveToFirst();
					int intfirst = recode.getInt(0);
					db.open().delete(TABLE_NAME, "_id='" + intfirst + "'", null);
				}
				insert(assessInfo);
			}
		} catch (Exception e) {
			// Any failure, including in the count query or the insert, is printed and not
			// rethrown, so the caller cannot tell whether the row was added.
			e.printStackTrace();
		} finally {
			if (recode != null) {
				recode.close();
			}
		}
	}

	public void insert(AssessHouseInfo a) {
		// Removing an existing row with the same newcode first means valuing the same project
		// again replaces its entry instead of adding a second one.
		db.open().delete(TABLE_NAME, "newcode=?", new String[] { String.valueOf(a.newcode) });
		// Values are bound in the same order as the column list, so a new column must be added to
		// both lists at the same position.
		db.open()
				.execSQL(
						"insert into "
								+ TABLE_NAME
								+ "(Price,totalPric,Date,projname,newcode,swatchprice,projectAddress,city,"
								+ "purpose,mright,buildDate,buildarea,room,hall,forward,currentproj,floor) values" + "(?,?,?,"
								+ "?,?,?," + "?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { a.Price, a.totalPric, a.Date, a.projname, a.newcode, a.swatchprice, a.projectAddress,
								a.city, a.purpose, a.mright, a.buildDate, a.buildarea, a.room, a.hall, a.forward, a.currentproj,
								a.floor });
		db.close();
	}

	/**
	 * 分页获取估价历史列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            每页数量
	 * @return
	 */
	public ArrayList<AssessHouseInfo> getOject(int pageIndex, int pageSize) {
		AssessHouseInfo assessInfo = null;
		Cursor cursor = null;
		ArrayList<AssessHouseInfo> list = new ArrayList<AssessHouseInfo>();

		// pageIndex is 1-based: pageIndex 3 with pageSize 10 gives "limit 20,10", which is the
		// 21st to 30th newest rows.
		cursor = db.open().rawQuery(
				" select * from " + TABLE_NAME + "  " + "  a  " + " order by a.Date desc  " + " limit " + (pageIndex - 1)
						* pageSize + "," + pageSize, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				assessInfo = new AssessHouseInfo();
				assessInfo.buildarea = cursor.getString(cursor.getColumnIndex("buildarea"));
				assessInfo.buildDate = cursor.getString(cursor.getColumnIndex("buildDate"));
				assessInfo.currentproj = cursor.getString(cursor.getColumnIndex("currentproj"));
				assessInfo.Date = cursor.getString(cursor.getColumnIndex("Date"));
				assessInfo.floor = cursor.getString(cursor.getColumnIndex("floor"));
				assessInfo.forward = cursor.getString(cursor.getColumnIndex("forward"));
				assessInfo.hall = cursor.getString(cursor.getColumnIndex("hall"));
				assessInfo.mright = cursor.getString(cursor.getColumnIndex("mright"));
				assessInfo.newcode = cursor.getString(cursor.getColumnIndex("newcode"));
				assessInfo.Price = cursor.getString(cursor.getColumnIndex("Price"));
				assessInfo.projectAddress = cursor.getString(cursor.getColumnIndex("projectAddress"));
				assessInfo.city = cursor.getString(cursor.getColumnIndex("city"));
				assessInfo.projname = cursor.getString(cursor.getColumnIndex("projname"));
				assessInfo.purpose = cursor.getString(cursor.getColumnIndex("purpose"));
				assessInfo.room = cursor.getString(cursor.getColumnIndex("room"));
				assessInfo.swatchprice = cursor.getString(cursor.getColumnIndex("swatchprice"));
				assessInfo.totalPric = cursor.getString(cursor.getColumnIndex("totalPric"));
				list.add(assessInfo);
			}
			cursor.close();
			// The database is closed only after all rows are read; when the cursor is null nothing
			// is closed.
			db.close();
		}
		return list;
	}

	/**
	 * 
	 * 获取列表得出总的数量
	 */
	public long getCount() {
		Cursor cursor = null;
		// count(*) always returns one row, so moveToFirst succeeds on an empty table and the
		// result is 0.
		cursor = db.open().rawQuery("select count(*) from " + TABLE_NAME, null);
		cursor.moveToFirst();
		long i = cursor.getLong(0);
		if (cursor != null) {
			cursor.close();
		}
		return i;

	}

}
