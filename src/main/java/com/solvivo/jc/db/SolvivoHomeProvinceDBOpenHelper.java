/*
 * Opens soufunhome_province.db at schema version 1 and creates its province table when the file is
 * first made. getSolvivoHomeDatabase opens or reopens the writable handle lazily and yields null
 * or a closed handle if opening throws.
 */
package com.solvivo.jc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.jc.utils.LogUtils;

/**
 * 省份数据库打开类
 * 
 */

public class SolvivoHomeProvinceDBOpenHelper extends SQLiteOpenHelper {

	private static SolvivoHomeProvinceDBOpenHelper mInstance;
	SQLiteDatabase solvivoHomeDatabase;
	private static final String TAG="SolvivoHomeProvinceDBHelper"; 
	/***
	 * 创建第一个版本，创建省份表
	 * @param context
	 */
	public SolvivoHomeProvinceDBOpenHelper(Context context) {
		super(context, "soufunhome_province.db", null, 1);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		createCityTable(db);
	}

	public static synchronized SolvivoHomeProvinceDBOpenHelper getInstance(
			Context context) {
		if (mInstance == null) {
			mInstance = new SolvivoHomeProvinceDBOpenHelper(context);
		}
		return mInstance;
	}

	/***
	 * 生成省份表
	 * 
	 * @param db
	 */
	private void createCityTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS province (_id integer primary key autoincrement, provinceid varchar(20), cityname varchar(20), pinyincode varchar(20))";
		db.execSQL(sql);
	}
	/**
	 * Empty, so raising the version passed to super would only bump the stored number without
	 * touching the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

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
    
	
	/***
	 * 获取数据库链接
	 */
	public void openDB() {
		if (solvivoHomeDatabase == null || !solvivoHomeDatabase.isOpen()) {
			try {
				LogUtils.debug(TAG, "数据库打开");
				// An exception is swallowed and the field is left unchanged; ProvinceDao then sees
				// null or a closed handle and returns its sentinels.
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
			// Once closed, the next getSolvivoHomeDatabase call reopens the file, but a
			// ProvinceDao holding the old handle keeps the closed one.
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
