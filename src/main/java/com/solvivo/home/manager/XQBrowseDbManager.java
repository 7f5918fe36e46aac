/*
 * Keeps a capped, per-type history of XQInfo records in the XQInfoBrowse table and reads it back
 * newest first. insertXQ first removes any row with the same newcode, type and city, then inserts
 * a fresh row. Once a type holds more than maxNum rows, it drops that type's row with the lowest
 * _id. Every method opens the shared DatabaseManager on entry and closes it in finally, so nested
 * calls such as deleteXQ inside insertXQ close it before the next open(). Failures are printed or
 * swallowed and turn into defaults: false, zero or the list built so far.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.database.Cursor;

import com.solvivo.home.entity.XQInfo;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class XQBrowseDbManager {
	/**
	 * Shared handle from DatabaseManager.getInstance; each method here pairs open() with close()
	 * on it.
	 */
	private DatabaseManager mDBManager;
	private final String XQTableName = "XQInfoBrowse";
	/**
	 * Per-type cap: a type may hold maxNum rows, and the insert that brings it to maxNum + 1
	 * removes one.
	 */
	private final int maxNum = 100;

	public XQBrowseDbManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}

	/**
	 * Adds or refreshes one record. Binding is positional, so the column list, the placeholders
	 * and the value array must keep the same order; a new column needs its value at the same
	 * place.
	 */
	public void insertXQ(XQInfo xq) {

		try {
			// Deleting the old copy first keeps one row per newcode, type and city, and stores the
			// record as a new row rather than updating it in place.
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

			// Only one row is removed per insert. The count is taken per type, and the oldest row
			// of that same type is picked by the smallest _id.
			if (getCountByType(xq.type) > maxNum) {
				// Example: a type already holding 100 rows gets one more, the count reads 101 >
				// 100, and one row is deleted, leaving 100.
				Cursor cursor = mDBManager.open().rawQuery(
						"select min(_id) from " + XQTableName + " where type=?",
						new String[] { String.valueOf(xq.type) });
				int minId;
				try {
					cursor.moveToFirst();
					// The count above is over maxNum, so min(_id) has a value to read here.
					minId = cursor.getInt(0);
				} finally {
					cursor.close();
				}
				// Goes through the _id overload, which binds the number as a string.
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
		
		// The query fixes type to '1' and matches newCode and city; any count above zero gives
		// true, and a failed query leaves false.
		boolean isCollect = false;
		Cursor cursor = null;
		try {
			cursor = mDBManager
					.open()
					.rawQuery(
							"SELECT COUNT(*) FROM " + XQTableName
									+ " WHERE type='1' AND newcode = ? AND city = ?",
							new String[] { newCode,city });
			cursor.moveToFirst();
			if (cursor.getLong(0) > 0) {
				isCollect = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBManager.close();
		}

		return isCollect;
	}
	
	/**
	 * Reads every row, newest _ID first, but fills only _ID, newcode, projname, address,
	 * swatchprice, coord_x, coord_y, city and type; other fields are not read.
	 */
	public ArrayList<XQInfo> getOject(List<XQInfo> ListOject) {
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
					// contains compares with XQInfo.equals, so which rows are skipped depends on
					// that class; a null ListOject throws here and the rows gathered so far are
					// returned.
					if(!ListOject.contains(quInfo)){
						collectList.add(quInfo);
					}
				}
				cursor.close();
				mDBManager.close();
			}
		} catch (Exception e) {
		} finally {
			// Also runs after the close above; the list is returned in every case, empty or
			// partial on failure.
			if (cursor != null) {
				cursor.close();
			}
			mDBManager.close();
		}

		return collectList;
	}
	/**
	 * Same read as the overload above without filtering, so rows of all types are returned.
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
			mDBManager.close();
		}

		return collectList;
	}

	/* 删除浏览记录 */
	public void deleteXQ(String newcode, String type,String city) {
		try {
			// Values are bound in placeholder order type, newcode, city, not in parameter order.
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
			// Removes the rows whose _ID equals id; an id matching no row changes nothing.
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
			// A null or empty filter counts the whole table; text without the lowercase word where
			// gets it prefixed, so "type='1'" becomes "select count(1) from XQInfoBrowse where
			// type='1'". The filter is concatenated, not bound.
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
			// A null type is bound as the text "null" by String.valueOf. A failed count returns 0,
			// so insertXQ then skips pruning.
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
