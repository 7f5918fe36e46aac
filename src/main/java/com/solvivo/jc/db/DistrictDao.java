/*
 * Reads and writes rows of the district table in the city database, mapping each row to a District
 * with the four text columns districtid, districtname, firstchar and cityid. A single shared
 * instance comes from getDistrictDao, and its constructor takes one database handle from a new
 * SolvivoHomeCityDBOpenHelper and keeps it. Every method first checks that this handle exists and
 * is open. If not, it returns a sentinel: -2 for insert, -1 for delete, update and queryCount, and
 * null for the queries. Lists come back empty, not null, when the database is open but no row
 * matches.
 */
package com.solvivo.jc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区表操作类
 */

public class DistrictDao {
	/**
	 * Created on the first getDistrictDao call; later calls return it and ignore their Context
	 * argument.
	 */
	private static DistrictDao mInstanceDao;
	private SolvivoHomeCityDBOpenHelper helper;
	private SQLiteDatabase db;

	/**
	 * 不直接调用此方法，可以使用{@link #getDistrictDao(Context)}
	 * 
	 * @param context
	 */
	public DistrictDao(Context context) {
		helper = new SolvivoHomeCityDBOpenHelper(context);
		// The handle is fetched only here, so if opening failed and this is null, every method
		// keeps returning its sentinel for the life of this object.
		db = helper.getSolvivoHomeDatabase();
	}

	/**
	 * 单例
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized DistrictDao getDistrictDao(Context context) {
		if (mInstanceDao == null) {
			mInstanceDao = new DistrictDao(context);
		}
		return mInstanceDao;
	}

	/**
	 * 插入一条数据到district表，错误时返回 - 2
	 * 
	 * @param dist
	 * @return
	 */
	public long insert(District dist) {
		long result;
		if (db == null || !db.isOpen()) {
			// -2 keeps this apart from the -1 that SQLiteDatabase.insert returns when the insert
			// itself fails.
			result = -2;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("districtid", dist.districtid);
			cv.put("districtname", dist.districtname);
			cv.put("firstchar", dist.firstchar);
			cv.put("cityid", dist.cityid);
			result = db.insert("district", null, cv);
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
			// Returns the number of rows removed; the int id is bound as a string and compared
			// against the varchar districtid column.
			result = db.delete("district", "districtid=?",
					new String[] { String.valueOf(cid) });
		}
		return result;
	}

	/**
	 * 更新一条数据
	 * 
	 * @param dist
	 * @return
	 */
	public int update(District dist) {
		int result;
		if (db == null || !db.isOpen()) {
			result = -1;
		} else {
			ContentValues cv = new ContentValues();
			cv.put("districtid", dist.districtid);
			cv.put("districtname", dist.districtname);
			cv.put("firstchar", dist.firstchar);
			cv.put("cityid", dist.cityid);
			// Rows are matched by the district's own districtid, so this rewrites the other
			// columns but cannot change which id a row has; it returns rows changed, 0 when none
			// match.
			result = db.update("district", cv, "districtid=?",
					new String[] { String.valueOf(dist.districtid) });
		}
		return result;
	}

	/**
	 * 查询指定id的行政区信息
	 * 
	 * @param districtId
	 * @return
	 */
	public District query(int districtId) {
		District dist = null;
		if (db != null && db.isOpen()) {
			Cursor c = db.query("district", new String[] {
					"districtid", "districtname", "firstchar",
					"cityid"}, "districtid=?",
					new String[] { String.valueOf(districtId) }, null,
					null, null);
			// Only the first match is read.
			if (c.moveToNext()) {
				String distId = c.getString(c
						.getColumnIndex("districtid"));
				String distName = c
						.getString(c.getColumnIndex("districtname"));
				String districtPinyin = c.getString(c
						.getColumnIndex("firstchar"));
				String districtCityid = c.getString(c.getColumnIndex("cityid"));
				dist = new District(distId, distName, districtPinyin, districtCityid);
			}
			c.close();
		}
		return dist;
	}

	public List<District> queryAll() {
		List<District> dist = null;
		if (db != null && db.isOpen()) {
			// Ordered by districtid, a varchar column, so ids sort as text: "10" comes before "9".
			Cursor c = db.query("district", null, null, null, null, null, "districtid");
			dist = new ArrayList<District>();
			while (c.moveToNext()) {
				District d = new District();
				d.districtid = c.getString(c.getColumnIndex("districtid"));
				d.districtname = c.getString(c.getColumnIndex("districtname"));
				d.firstchar = c.getString(c.getColumnIndex("firstchar"));
				d.cityid = c.getString(c.getColumnIndex("cityid"));
					dist.add(d);
			}
			c.close();
		}
		return dist;
	}
	
	public List<District> queryAll(String cityId) {
		List<District> dist = null;
		if (db != null && db.isOpen()) {
			// Only districts whose cityid text equals the given value are returned, sorted by
			// districtid as text.
			Cursor c = db.query("district", null, "cityid=?",
					new String[] { cityId }, null, null, "districtid");
			dist = new ArrayList<District>();
			while (c.moveToNext()) {
				District d = new District();
				d.districtid = c.getString(c.getColumnIndex("districtid"));
				d.districtname = c.getString(c.getColumnIndex("districtname"));
				d.firstchar = c.getString(c.getColumnIndex("firstchar"));
				d.cityid = c.getString(c.getColumnIndex("cityid"));
					dist.add(d);
			}
			c.close();
		}
		return dist;
	}

	public List<District> queryPage(int pageCount, int curPage) {
		List<District> cities = null;
		// curPage counts from 1: pageCount 10 and curPage 3 give offset 20, and the limit string
		// "20,10" returns rows 21 to 30.
		String startPage = (curPage - 1) * pageCount + "";
		String limitPage = String.valueOf(pageCount);
		if (db != null && db.isOpen()) {
			Cursor c = db.query("district", null, null, null,
					null, null, null, startPage + "," + limitPage);
			cities = new ArrayList<District>();
			while (c.moveToNext()) {
				District city = new District();
				city.districtid = c.getString(c.getColumnIndex("districtid"));
				city.districtname = c
						.getString(c.getColumnIndex("districtname"));
				city.firstchar = c.getString(c
						.getColumnIndex("firstchar"));
				city.cityid = c
						.getString(c.getColumnIndex("cityid"));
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
			Cursor c = db.query("district", new String[] { "COUNT(*)" },
					null, null, null, null, null);
			// COUNT(*) yields exactly one row even on an empty table, so that row can be read
			// without checking what moveToNext returned.
			c.moveToNext();
			ret = c.getInt(0);
			c.close();
		}
		return ret;
	}
}
