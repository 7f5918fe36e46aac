/*
 * Reads and writes the province table in soufunhome_province.db, turning each row into a Province
 * built from provinceid, cityname and pinyincode. Those column names are held in the CITY_
 * constants. A single instance comes from getProvinceDao, whose constructor takes one database
 * handle from a new SolvivoHomeProvinceDBOpenHelper and keeps it. Each method checks that handle
 * first and returns -2, -1 or null when it is missing or closed. The list queries differ in
 * ordering, filtering and paging, and queryAllWithFirstChar also adds letter header entries
 * between groups of rows.
 */
package com.solvivo.jc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份表操作类
 */

public class ProvinceDao {
	private static ProvinceDao mInstanceDao;
	private SolvivoHomeProvinceDBOpenHelper helper;
	private SQLiteDatabase db;
	private static final String TAG="ProvinceDao"; 
	/**
	 * Despite the CITY_ prefix, these name the province table's columns and are shared by every
	 * query and write here.
	 */
	public static final String CITY_ID = "provinceid";
	public static final String CITY_NAME = "cityname";
	public static final String CITY_PINYIN = "pinyincode";

	/**
	 * 不直接调用此方法，可以使用{@link #getProvinceDao(Context)}
	 * 
	 * @param context
	 */
	public ProvinceDao(Context context) {
		helper = new SolvivoHomeProvinceDBOpenHelper(context);
		db = helper.getSolvivoHomeDatabase();
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ProvinceDao getProvinceDao(Context context) {
		if (mInstanceDao == null) {
			// Only the first caller's Context is used; later calls return this instance and ignore
			// theirs.
			mInstanceDao = new ProvinceDao(context);
		}
		return mInstanceDao;
	}

	/**
	 * 插入一条数据到province表，错误时返回 - 2
	 * 
	 * @param city
	 * @return
	 */
	public long insert(Province city) {
		long result;
		if (db == null || !db.isOpen()) {
			// -2 stays distinct from the -1 that SQLiteDatabase.insert returns on a failed insert.
			result = -2;
		} else {
			ContentValues cv = new ContentValues();
			cv.put(CITY_ID, city.provinceid);
			cv.put(CITY_NAME, city.cityname);
			cv.put(CITY_PINYIN, city.pinyincode);
			result = db.insert("province", null, cv);
		}
		return result;
	}

	/**
	 * 删除一条数据
	 * 
	 * @param cid
	 * @return
	 */
	public int delete(int cid) {
		int result;
		if (db == null || !db.isOpen()) {
			result = -1;
		} else {
			result = db.delete("province", CITY_ID + "=?",
					new String[] { String.valueOf(cid) });
		}
		return result;
	}

	/**
	 * 更新一条数据
	 * 
	 * @param city
	 * @return
	 */
	public int update(Province city) {
		int result;
		if (db == null || !db.isOpen()) {
			result = -1;
		} else {
			ContentValues cv = new ContentValues();
			cv.put(CITY_ID, city.provinceid);
			cv.put(CITY_NAME, city.cityname);
			cv.put(CITY_PINYIN, city.pinyincode);
			// The WHERE clause matches the object's own provinceid, so the row keeps its id while
			// name and pinyin are overwritten; it returns the number of rows changed.
			result = db.update("province", cv, CITY_ID
					+ "=?", new String[] { String.valueOf(city.provinceid) });
		}
		return result;
	}

	/**
	 * 查询指定id的省份信息
	 * 
	 * @param cityId
	 * @return
	 */
	public Province query(int cityId) {
		Province city = null;
		if (db != null && db.isOpen()) {
			Cursor c = db.query("province", new String[] {
					CITY_ID, CITY_NAME, CITY_PINYIN }, CITY_ID + "=?",
					new String[] { String.valueOf(cityId) }, null, null, null);
			if (c.moveToNext()) {
				String id = c.getString(c
						.getColumnIndex(CITY_ID));
				String name = c
						.getString(c.getColumnIndex(CITY_NAME));
				String pinyinCode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				city = new Province(id, name, pinyinCode);
			}
			c.close();
		}
		return city;
	}

	public List<Province> queryAll() {
		List<Province> cities = null;
		if (db == null || !db.isOpen()) {
			cities = null;
		} else {
			Cursor c = db.query("province", null, null,
					null, null, null, CITY_ID);
			cities = new ArrayList<Province>();
			while (c.moveToNext()) {
				Province city = new Province();
				city.provinceid = c.getString(c
						.getColumnIndex(CITY_ID));
				city.cityname = c
						.getString(c.getColumnIndex(CITY_NAME));
				city.pinyincode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}

	/**
	 * 查询所有省份信息
	 * 
	 * @param orderByColomn
	 *            排序列名
	 * @param reverse
	 *            ：是否倒序
	 * @return
	 */
	public List<Province> queryAll(String orderByColomn,
			boolean reverse) {
		List<Province> cities = null;
		if (db == null || !db.isOpen()) {
			cities = null;
		} else {
			if (reverse) {
				// orderByColomn goes into ORDER BY as written, so it must be a column name;
				// reverse appends desc, turning "pinyincode" into "pinyincode desc".
				orderByColomn = orderByColomn + " desc";
			}
			Cursor c = db.query("province", null,
					null, null, null, null, orderByColomn);
			cities = new ArrayList<Province>();
			while (c.moveToNext()) {
				Province city = new Province();
				city.provinceid = c.getString(c
						.getColumnIndex(CITY_ID));
				city.cityname = c
						.getString(c.getColumnIndex(CITY_NAME));
				city.pinyincode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}
	
	/**
	 * 查询所有省份信息，并在每组拼音首字母前插入一条首字母项
	 * 
	 * @param orderByColomn
	 *            排序列名
	 * @param reverse
	 *            ：是否倒序
	 * @return
	 */
	public List<Province> queryAllWithFirstChar(String orderByColomn,
			boolean reverse) {
		List<Province> cities = null;
		if (db == null || !db.isOpen()) {
			cities = null;
		} else {
			// Headers only group cleanly when the order is by pinyincode; with another order the
			// same letter can get several headers.
			if (reverse) {
				orderByColomn = orderByColomn + " desc";
			}
			Cursor c = db.query("province", null,
					null, null, null, null, orderByColomn);
			cities = new ArrayList<Province>();
			while (c.moveToNext()) {
				Province city = new Province();
				city.provinceid = c.getString(c
						.getColumnIndex(CITY_ID));
				city.cityname = c
						.getString(c.getColumnIndex(CITY_NAME));
				city.pinyincode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				// The header letter is the first character of pinyincode, uppercased; a null or
				// empty pinyincode throws here.
				String thisFirstChar = city.pinyincode.toUpperCase().substring(0, 1);
				// A header entry has provinceid "a" and the letter as both cityname and
				// pinyincode, which sets it apart from real rows. The first row always gets one.
				if (c.isFirst()) {
					cities.add(new Province("a", thisFirstChar, thisFirstChar));
				} else {
					// Steps back to read the previous row's letter, then the moveToNext at the end
					// of this branch returns the cursor to the current row before the loop
					// advances. Example: pinyincodes anhui, aomen, beijing yield A, anhui, aomen,
					// B, beijing.
					c.moveToPrevious();
					String lastFirstChar = c
							.getString(c.getColumnIndex(CITY_PINYIN))
							.toUpperCase().substring(0, 1);
					if (!thisFirstChar.equals(lastFirstChar)) {
						cities.add(new Province("a", thisFirstChar,
								thisFirstChar));
					}
					c.moveToNext();
				}
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}

	/**
	 * 
	 * @param orderByColomn
	 *            排序名
	 * @param reverse
	 *            是否倒序
	 * @param condition
	 *            筛选条件
	 * @return
	 */
	public List<Province> queryByConditions(String orderByColomn,
			boolean reverse, String condition) {
		List<Province> cities = null;
		if (db == null || !db.isOpen()) {
			cities = null;
		} else {
			if (reverse) {
				orderByColomn = orderByColomn + " desc";
			}
			// The search text is wrapped in % and bound as an argument, so "hu" matches any
			// cityname containing hu, and quotes in the text are not parsed as SQL.
			String likeArg = "%" + condition + "%";
			condition = " " + CITY_NAME + " LIKE ?";
			Cursor c = db.query("province", null,
					condition, new String[] { likeArg }, null, null, orderByColomn);
			cities = new ArrayList<Province>();
			while (c.moveToNext()) {
				Province city = new Province();
				city.provinceid = c.getString(c
						.getColumnIndex(CITY_ID));
				city.cityname = c
						.getString(c.getColumnIndex(CITY_NAME));
				city.pinyincode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}

	public List<Province> queryPage(int pageCount, int curPage) {
		List<Province> cities = null;
		// curPage counts from 1: pageCount 5 and curPage 2 give the limit string "5,5", which
		// returns rows 6 to 10.
		String startPage = (curPage - 1) * pageCount + "";
		String limitPage = String.valueOf(pageCount);
		if (db != null && db.isOpen()) {
			Cursor c = db.query("province", null, null, null,
					null, null, null, startPage + "," + limitPage);
			cities = new ArrayList<Province>();
			while (c.moveToNext()) {
				Province city = new Province();
				city.provinceid = c
						.getString(c.getColumnIndex(CITY_ID));
				city.cityname = c.getString(c
						.getColumnIndex(CITY_NAME));
				city.pinyincode = c.getString(c
						.getColumnIndex(CITY_PINYIN));
				cities.add(city);
			}
			c.close();
		}
		return cities;
	}

	public int queryCount() {
		int ret;
		if (db == null || !db.isOpen()) {
			ret = -1;
		} else {
			Cursor c = db.query("province", new String[] { "COUNT(*)" },
					null, null, null, null, null);
			// COUNT(*) always produces one row, so reading column 0 after moveToNext works even on
			// an empty table.
			c.moveToNext();
			ret = c.getInt(0);
			c.close();
		}
		return ret;
	}
}
