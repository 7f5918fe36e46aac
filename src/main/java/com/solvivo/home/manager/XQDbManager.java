/*
 * Stores XQInfo records in the XQInfo table, one row per newcode, type and city, and reads them
 * back newest first. insertXQ replaces any existing copy, then trims the lowest-_id row of the
 * same type once that type exceeds maxNum rows. Each method opens the shared DatabaseManager and
 * closes it in finally. Errors are printed or swallowed, so callers get false, zero or a possibly
 * partial list.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.home.entity.XQInfo;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;

public class XQDbManager {
	/**
	 * Shared handle from DatabaseManager.getInstance; each call opens it and closes it again.
	 */
	private DatabaseManager mDBManager;
	private final String XQTableName = "XQInfo";
	/**
	 * Per-type cap checked after each insert.
	 */
	private final int maxNum = 100;

	public XQDbManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}

	/**
	 * The column list, placeholders and value array are matched by position and must change
	 * together.
	 */
	public void insertXQ(XQInfo xq) {

		try {
			// Removing the old copy first keeps one row per newcode, type and city, so a repeated
			// insert does not add a duplicate.
			deleteXQ(xq.newcode, xq.type,xq.city);
			mDBManager.open().execSQL(
					"INSERT INTO " + XQTableName+ "(newcode,HouseFeature,PROPERTYADDITION,PartTotalDoor,Round_oracle,TotalDoor,address,"
							+ "buildcategory ,bustext ,carinfo ,college ,comarea ,coord_x ,coord_y ,createtime ,developer ,dimension ,district ,"
							+ "erjutuUrl ,groundArea ,highschool ,hospital ,market ,nurseryschool ,other ,postoffice ,projdesc ,projname ,projtype ,"
							+ "property ,item,buildingDes,layout,propertymanage ,purposeArea ,qitatuUrl ,sanjutuUrl ,sijutuUrl ,swatchprice ,"
							+ "virescencerate ,wujutuUrl ,yijutuUrl,type,city) VALUES("
							+ "?,?,?,?,?,?,?,? ,? ,?,? ,? ,? ,? ,? ,? ,? ,? ,? ,?,? ,?,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?,?)"
							,
					new Object[] { xq.newcode, xq.HouseFeature, xq.PROPERTYADDITION ,xq.PartTotalDoor,xq.Round_oracle,xq.TotalDoor,xq.address,
							xq.buildcategory ,xq.bustext ,xq.carinfo ,xq.college ,xq.comarea ,xq.coord_x ,xq.coord_y ,xq.createtime ,xq.developer ,xq.dimension ,xq.district ,
							xq.erjutuurl ,xq.groundArea ,xq.highschool ,xq.hospital ,xq.market ,xq.nurseryschool ,xq.other ,xq.postoffice ,xq.projdesc ,xq.projname ,xq.projtype ,
							xq.property ,xq.item,xq.buildingdes,xq.layout,xq.propertymanage ,xq.purposeArea ,xq.qitatuurl ,xq.sanjutuurl ,xq.sijutuurl ,xq.swatchprice ,
							xq.virescencerate ,xq.wujutuurl ,xq.yijutuurl,xq.type,xq.city});

			// The count is per type, and min(_id) is taken within that type, so the oldest row
			// of that type is the one removed. Only one row goes per insert.
			if (getCountByType(xq.type) > maxNum) {
				// Example: with 100 rows of this type, the insert makes 101, and the smallest _id
				// of that type is deleted, leaving 100.
				Cursor cursor = mDBManager.open().rawQuery(
						"select min(_id) from " + XQTableName + " where type=?",
						new String[] { String.valueOf(xq.type) });
				cursor.moveToFirst();
				// The count exceeded maxNum, so min(_id) returns a row.
				int minId = cursor.getInt(0);
				cursor.close();
				deleteXQ(minId + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	/* 判断是否收藏过 */
	public boolean isCollect(String newCode, String type,String city) {
		
		// Matches type '1' together with newCode and city; true when the count is above zero,
		// false if the query throws.
		boolean isCollect = false;
		try {
			Cursor cursor = mDBManager
					.open()
					.rawQuery(
							"SELECT COUNT(*) FROM " + XQTableName
									+ " WHERE type='1' AND newcode = ? AND city = ?",
							new String[] { newCode ,city});
			cursor.moveToFirst();
			if (cursor.getLong(0) > 0) {
				isCollect = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}

		return isCollect;
	}

	/**
	 * Returns all rows, newest _ID first, filling only _ID, newcode, projname, address,
	 * swatchprice, coord_x, coord_y, city and type.
	 */
	public ArrayList<XQInfo> getOject() {
		ArrayList<XQInfo> collectList = null;
		Cursor cursor = null;
		try {
			collectList = new ArrayList<XQInfo>();

			cursor = mDBManager.open().rawQuery(
					"select * from " + XQTableName + " order by _ID DESC", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					XQInfo quInfo = new XQInfo();
					quInfo._ID = cursor.getString(cursor
							.getColumnIndex("_ID"));
					quInfo.newcode = cursor.getString(cursor
							.getColumnIndex("newcode"));
					quInfo.projname= cursor.getString(cursor
							.getColumnIndex("projname"));
					quInfo.address = cursor.getString(cursor
							.getColumnIndex("address"));
					quInfo.swatchprice = cursor.getString(cursor
							.getColumnIndex("swatchprice"));
					quInfo.coord_x = cursor.getString(cursor
							.getColumnIndex("coord_x"));
					quInfo.coord_y = cursor.getString(cursor
							.getColumnIndex("coord_y"));
					quInfo.city = cursor.getString(cursor
							.getColumnIndex("city"));
					quInfo.type = cursor.getString(cursor
							.getColumnIndex("type"));
					collectList.add(quInfo);
				}
				cursor.close();
				mDBManager.close();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The list is returned even after an exception, holding whatever rows were read before
			// it.
			mDBManager.close();
		}

		return collectList;
	}

	/* 删除收藏 */
	public void deleteXQ(String newcode, String type,String city) {
		try {
			// Bound in placeholder order type, newcode, city, which differs from the parameter
			// order.
			mDBManager.open().execSQL(
					"DELETE FROM " + XQTableName
							+ " WHERE type=? AND newcode=? AND city=?",
					new Object[] { type, newcode ,city });
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	/**
	 * 根据_id删除记录
	 */
	public void deleteXQ(String id) {
		try {
			// Deletes by _ID; insertXQ calls it with the smallest _id of the overfull type.
			mDBManager.open().execSQL(
					"DELETE FROM " + XQTableName + " WHERE _ID=? ",
					new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

	/*
	 * 根据where条件查询记录数量 return records 数量
	 */
	public long getCount(String where) {
		long count = 0;
		Cursor cursor = null;
		try {
			// Empty or null counts every row; a filter lacking the lowercase word where gets
			// "where " prefixed, so "city='x'" runs as "select count(1) from XQInfo where
			// city='x'". The text is concatenated into the SQL.
			if (StringUtils.isNullOrEmpty(where)) {
				where = "";
			} else if (where.indexOf("where") == -1) {
				where = "where " + where;
			}
			String sql = "select count(1) from " + XQTableName + " " + where;
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			if(cursor!=null){
				cursor.close();
			}
			mDBManager.close();
		}
		return count;
	}

	private long getCountByType(String type) {
		long count = 0;
		Cursor cursor = null;
		try {
			// Used by insertXQ for the cap check; returning 0 on failure means no row is pruned.
			cursor = mDBManager.open().rawQuery(
					"select count(1) from " + XQTableName + " where type=?",
					new String[] { String.valueOf(type) });
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBManager.close();
		}
		return count;
	}

}
