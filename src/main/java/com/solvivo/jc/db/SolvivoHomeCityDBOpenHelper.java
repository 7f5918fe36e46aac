/*
 * Opens the soufunhome_city.db SQLite file at schema version 1 and creates its city and district
 * tables when the file is first made. Callers get a handle from getSolvivoHomeDatabase, which
 * opens the writable database lazily and reopens it after closeDB. If opening throws, the error is
 * swallowed and the caller gets null or a closed handle.
 */
package com.solvivo.jc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.jc.utils.LogUtils;

/**
 * 城市数据库打开类
 * 
 */

public class SolvivoHomeCityDBOpenHelper extends SQLiteOpenHelper {

	private static SolvivoHomeCityDBOpenHelper mInstance;
	SQLiteDatabase solvivoHomeDatabase;
	private static final String TAG="SolvivoHomeCityDBHelper"; 
	/***
	 * 创建第一个版本，创建城市表和行政区表
	 * @param context
	 */
	public SolvivoHomeCityDBOpenHelper(Context context) {
		// Raising this version number is what makes SQLiteOpenHelper call onUpgrade on an existing
		// file; a new file runs onCreate instead.
		super(context, "soufunhome_city.db", null, 1);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		createCityTable(db);
	}

	public static synchronized SolvivoHomeCityDBOpenHelper getInstance(
			Context context) {
		// A shared instance for callers that use getInstance; the DAOs construct their own helper
		// instead.
		if (mInstance == null) {
			mInstance = new SolvivoHomeCityDBOpenHelper(context);
		}
		return mInstance;
	}

	/***
	 * 生成城市表和行政区表
	 * 
	 * @param db
	 */
	private void createCityTable(SQLiteDatabase db) {
		// 城市表
		String sql = "CREATE TABLE IF NOT EXISTS city (_id integer primary key autoincrement, cityid varchar(20), cityname varchar(20), pinyincode varchar(20))";
		db.execSQL(sql);
		// 行政区表
		sql = "CREATE TABLE IF NOT EXISTS district (_id integer primary key autoincrement,districtid varchar(20), districtname varchar(20), firstchar varchar(20), cityid varchar(20))";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only on an existing file whose stored version is lower than the one passed to
		// super; every statement uses IF NOT EXISTS, so an existing table raises no error.
		AddMoneyTable(db);
	}


	/**
	 * 生成省份表
	 * 
	 * @param db
	 */
	private void AddProvinceTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS province (_id integer primary key autoincrement, provinceid varchar(20), cityname varchar(20), pinyincode varchar(20))";
		db.execSQL(sql);
	}
    
	private void AddMoneyTable(SQLiteDatabase db)
	{
        db.execSQL("Create table if not exists CityList(id integer primary key,code varchar(50),name varchar(50),zone varchar(50),lastModifyTime datetime);");
        db.execSQL("create table if not exists updateTime(modifyTime datetime)");
        db.execSQL("create table if not exists AllProvince(id integer primary key,code varchar(50),provinceName varchar(50),zone varchar(50));");
        db.execSQL("create table if not exists AllCitys(ProvinceID integer,ID integer,Name varchar(50),ActualName varchar(50),Code varchar(50),State integer);");
	}
	
	/***
	 * 获取数据库链接
	 */
	public void openDB() {
		if (solvivoHomeDatabase == null || !solvivoHomeDatabase.isOpen()) {
			try {
				LogUtils.debug(TAG, "数据库打开");
				// If this throws, the field keeps its old value, so getSolvivoHomeDatabase returns
				// null or a closed handle and the DAOs fall back to their sentinels.
				solvivoHomeDatabase = getWritableDatabase();
			} catch (Exception e) {
				// 打开失败时忽略，数据库保持为空
			}
		}
	}
	
	/**
	 * 数据库断开
	 */
	public void closeDB() {
		if(solvivoHomeDatabase!=null){
			// Afterwards isOpen is false, so the next getSolvivoHomeDatabase call opens a fresh
			// handle; objects that kept the old handle still hold it closed.
			solvivoHomeDatabase.close();
		}
	}
	public SQLiteDatabase getSolvivoHomeDatabase() {
		if (solvivoHomeDatabase == null || !solvivoHomeDatabase.isOpen()) {
			openDB();
		}
		 return solvivoHomeDatabase;
	}
}
