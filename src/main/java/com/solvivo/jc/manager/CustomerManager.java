package com.solvivo.jc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.home.manager.DatabaseManager;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.CustomerInfo;
import com.solvivo.jc.entity.RecommendCustomer;

import java.util.ArrayList;
import java.util.Date;

/**
 * 经纪人客户的本地库: 客户表 customer 与需求表 requireDisposition 由 queryCustomers 的 sql 查出,
 * addCustomer 把客户存入客户信息表 customerinfo; getRecommends 读出 RecommendCustomerManager 记下的潜客推荐
 */
public class CustomerManager {
	private final OpenHelper helper;
	private final DatabaseManager recommendDb;

	public CustomerManager(Context context) {
		helper = new OpenHelper(context);
		recommendDb = DatabaseManager.getInstance(context);
	}

	/** 执行查询 sql, 列名对应客户的字段 */
	public ArrayList<CustomerInfo> queryCustomers(String sql) {
		ArrayList<CustomerInfo> list = new ArrayList<CustomerInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				CustomerInfo info = new CustomerInfo();
				info.clientId = string(c, "clientId");
				info.agentId = integer(c, "agentId");
				info.name = string(c, "name");
				info.phone = string(c, "tel");
				info.infoType = integer(c, "infoType");
				info.purpose = string(c, "purpose");
				info.priceRange = string(c, "priceRange");
				info.price = c.getColumnIndex("price") < 0 ? 0 : c.getDouble(c.getColumnIndex("price"));
				info.priceType = string(c, "priceType");
				info.areaRange = string(c, "areaRange");
				info.area = integer(c, "area");
				info.roomNum = integer(c, "room");
				info.hallNum = integer(c, "hall");
				info.toiletNum = integer(c, "toilet");
				info.hireType = integer(c, "rentType");
				int t = c.getColumnIndex("modifyTime");
				info.modifyDate = t < 0 || c.isNull(t) ? null : new Date(c.getLong(t));
				list.add(info);
			}
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	/** 保存一个客户 */
	public void addCustomer(CustomerInfo info) {
		ContentValues v = new ContentValues();
		v.put("clientId", info.clientId);
		v.put("agentId", info.agentId);
		v.put("name", info.name);
		v.put("tel", info.phone);
		v.put("infoType", info.infoType);
		v.put("purpose", info.purpose);
		v.put("priceRange", info.priceRange);
		v.put("price", info.price);
		v.put("priceType", info.priceType);
		v.put("areaRange", info.areaRange);
		v.put("area", info.area);
		v.put("room", info.roomNum);
		v.put("hall", info.hallNum);
		v.put("toilet", info.toiletNum);
		v.put("rentType", info.hireType);
		v.put("modifyTime", info.modifyDate == null ? null : info.modifyDate.getTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.insert("customerinfo", null, v);
		} finally {
			db.close();
		}
	}

	/** 当前用户的潜客推荐 (推荐客户表 recommend), 新的在前 */
	public ArrayList<RecommendCustomer> getRecommends() {
		ArrayList<RecommendCustomer> list = new ArrayList<RecommendCustomer>();
		Cursor c = recommendDb.open().rawQuery("select * from recommend where myusername=? order by _id desc",
				new String[] { AgentApp.getInstance().getUserInfo2().soufunname });
		try {
			while (c.moveToNext()) {
				RecommendCustomer r = new RecommendCustomer();
				r.username = string(c, "username");
				r.housetype = string(c, "houseType");
				r.projname = string(c, "projname");
				r.purpose = string(c, "purpose");
				r.room = string(c, "room");
				r.bulidingarea = string(c, "bulidingarea");
				r.pricemin = string(c, "pricemin");
				r.recommenttime = string(c, "recommentTime");
				r.msgstate = string(c, "msgState");
				list.add(r);
			}
		} finally {
			c.close();
			recommendDb.close();
		}
		return list;
	}

	private static String string(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? null : c.getString(i);
	}

	private static int integer(Cursor c, String col) {
		int i = c.getColumnIndex(col);
		return i < 0 ? 0 : c.getInt(i);
	}

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, "solvivo_jc_customer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS customer (_id integer primary key autoincrement, clientId varchar(50), agentId integer, name varchar(50), tel varchar(30), condition varchar(200), status integer default 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS requireDisposition (_id integer primary key autoincrement, ccId varchar(50), infoType integer, purpose varchar(20), priceRange varchar(30), price real, priceType varchar(20), areaRange varchar(30), area integer, room integer, hall integer, toilet integer, rentType integer, modifyTime integer, status integer default 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS customerinfo (_id integer primary key autoincrement, clientId varchar(50), agentId integer, name varchar(50), tel varchar(30), infoType integer, purpose varchar(20), priceRange varchar(30), price real, priceType varchar(20), areaRange varchar(30), area integer, room integer, hall integer, toilet integer, rentType integer, modifyTime integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
