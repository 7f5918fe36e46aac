/*
 * Copies lists of city, province and per-province city entities into three SQLite tables and reads
 * them back as fresh entity lists. One shared instance from getCityDao opens the database handle
 * once in its constructor, and every method works through that handle. Each table has an insert, a
 * read, a count and a delete-all. Inserts only add rows, so a refresh means calling the matching
 * delete first.
 */
package com.solvivo.home.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.jc.db.SolvivoHomeCityDBOpenHelper;
import com.solvivo.jc.entity.GetCityList_V1;
import com.solvivo.jc.entity.GetProvinceAndCity_V1;
import com.solvivo.jc.entity.GetProvinceCity_V1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO over the city, province and city-list tables in the database returned by
 * SolvivoHomeCityDBOpenHelper.
 */
public class MoneyDBDao {
	private SolvivoHomeCityDBOpenHelper helper;
	private SQLiteDatabase db;
	/**
	 * The shared instance returned by getCityDao; once set, it stays for as long as the class is
	 * loaded.
	 */
	private static MoneyDBDao mInstanceDao;
	public MoneyDBDao(Context context) {
		helper = new SolvivoHomeCityDBOpenHelper(context);
		db = helper.getSolvivoHomeDatabase();
	}

	/**
	 * 获取MoneyDB的实例
	 */
	public synchronized static MoneyDBDao getCityDao(Context context) {
		// synchronized stops two threads from both seeing null and building two instances; once
		// one exists, the context passed in later calls is ignored.
		if (mInstanceDao == null) {
			mInstanceDao = new MoneyDBDao(context);
		}
		return mInstanceDao;
	}

	// 插入cityList---CityList表
	public void insertCityList(List<GetCityList_V1> list) {
		// A null list throws NullPointerException and an empty one writes nothing; the handle is
		// checked per item, so items are skipped without error while it is null or closed.
		for (GetCityList_V1 item : list) {
			if ((db != null) && (db.isOpen())) {
				ContentValues values = new ContentValues();
				values.put("id", item.id);
				values.put("code", item.code);
				values.put("name", item.name);
				values.put("zone", item.zone);
				// Rows are stamped with the current time as text in this pattern, in the device's
				// default time zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				values.put("lastModifyTime", df.format(new Date()));
				// insert signals a failed row by returning -1 rather than throwing, so the loop
				// moves on to the next item.
				db.insert("CityList", null, values);
			}
		}
	}

	// 查询cityList--CityList表
	public List<GetCityList_V1> findGetCityList_V1() {
		List<GetCityList_V1> list = new ArrayList<GetCityList_V1>();
		// A null or closed handle gives an empty list, never null, so callers can iterate without
		// checking.
		if ((db == null) || (db.isOpen() == false))
			return list;
		Cursor c = db.query("CityList", null, null, null, null, null, null);
		GetCityList_V1 cpc;
		while (c.moveToNext()) {
			cpc = new GetCityList_V1();
			cpc.id = c.getString(c.getColumnIndex("id"));
			cpc.code = c.getString(c.getColumnIndex("code"));
			cpc.name = c.getString(c.getColumnIndex("name"));
			cpc.zone = c.getString(c.getColumnIndex("zone"));
			list.add(cpc);
		}
		c.close();
		return list;
	}

	public long getCityListCount() {
		// count(*) always yields one row, so moveToFirst succeeds even on an empty table and the
		// count is 0; this method has no catch, so database errors reach the caller.
		Cursor cursor = db.rawQuery("select count(*) from CityList", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	public void deleteCityList() {
		// A null where clause removes every row.
		db.delete("CityList", null, null);
	}

	/**
	 * 全部的省份的table
	 */
	public void insertAllProvince(List<GetProvinceAndCity_V1> list) {
		// 插入数据
		for (GetProvinceAndCity_V1 item : list) {
			if ((db != null) && (db.isOpen())) {
				ContentValues values = new ContentValues();
				values.put("id", item.id);
				values.put("code", item.code);
				values.put("provinceName", item.provincename);
				values.put("zone", item.zone);
				db.insert("AllProvince", null, values);
			}
		}
	}

	/**
	 * 全部的省份的table
	 */
	public List<GetProvinceAndCity_V1> findAllProvince() {
		List<GetProvinceAndCity_V1> list = new ArrayList<GetProvinceAndCity_V1>();
		if ((db == null) || (db.isOpen() == false))
			return list;
		Cursor c = db.query("AllProvince", null, null, null, null, null, null);
		GetProvinceAndCity_V1 cpc;
		while (c.moveToNext()) {
			cpc = new GetProvinceAndCity_V1();
			cpc.id = c.getString(c.getColumnIndex("id"));
			cpc.code = c.getString(c.getColumnIndex("code"));
			cpc.provincename = c.getString(c
					.getColumnIndex("provincename"));
			cpc.citys = c.getString(c.getColumnIndex("citys"));
			cpc.zone = c.getString(c.getColumnIndex("zone"));
			cpc.lastmodifytime = c.getString(c
					.getColumnIndex("lastmodifytime"));
			list.add(cpc);
		}
		c.close();
		return list;
	}

	public void deleteAllProvince() {
		db.delete("AllProvince", null, null);
	}

	public long getAllProvinceCount() {
		long count = 0;
		try {
			// Any exception, a null handle included, becomes a count of 0, so 0 here does not
			// prove the table is empty.
			Cursor cursor = db.rawQuery("select count(*) from AllProvince",
					null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	/**
	 * 全部的城市的table
	 */
	public void insertAllCitys(List<GetProvinceCity_V1> list) {
		// 插入数据
		for (GetProvinceCity_V1 item : list) {
			if ((db != null) && (db.isOpen())) {
				ContentValues values = new ContentValues();
				values.put("provinceid", item.provinceid);
				values.put("id", item.id);
				values.put("Name", item.name);
				values.put("ActualName", item.actualname);
				values.put("Code", item.code);
				values.put("State", item.state);
				db.insert("AllCitys", null, values);
			}
		}
	}

	/**
	 * 全部的城市的table
	 */
	public List<GetProvinceCity_V1> findAllCitysByProvinceid(String provinceID) {
		List<GetProvinceCity_V1> list = new ArrayList<GetProvinceCity_V1>();
		if ((db == null) || (db.isOpen() == false))
			return list;
		// SQLite column names ignore case, so provinceID matches the provinceid column that
		// insertAllCitys writes; String.valueOf turns a null argument into the text "null".
		Cursor c = db.query("AllCitys", null, "provinceID=?",
				new String[] { String.valueOf(provinceID) }, null, null, null);
		GetProvinceCity_V1 cpc;
		while (c.moveToNext()) {
			cpc = new GetProvinceCity_V1();
			cpc.provinceid = provinceID;
			cpc.id = c.getString(c.getColumnIndex("id"));
			cpc.code = c.getString(c.getColumnIndex("code"));
			cpc.name = c.getString(c.getColumnIndex("name"));
			cpc.actualname = c.getString(c.getColumnIndex("actualname"));
			cpc.state = c.getString(c.getColumnIndex("state"));
			list.add(cpc);
		}
		c.close();
		return list;
	}

	public void deleteAllCitys() {
		db.delete("AllCitys", null, null);
	}

	public long getAllCitysCount() {
		long count = 0;
		try {
			Cursor cursor = db.rawQuery("select count(*) from AllCitys", null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}
}
