package com.solvivo.home.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.jc.entity.CustomerInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * Customers in H's database: a customer row (who) joined by ccId to its requireDisposition row
 * (what the customer wants).
 */
public class CustomerManager {
	private final DatabaseManager mDBManager;

	public CustomerManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}

	/** Runs the given query over customer and requireDisposition and reads the selected columns. */
	public ArrayList<CustomerInfo> queryCustomers(String sql) {
		ArrayList<CustomerInfo> list = new ArrayList<CustomerInfo>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CustomerInfo info = new CustomerInfo();
				info.clientId = string(cursor, "clientId");
				info.agentId = integer(cursor, "agentId");
				info.name = string(cursor, "name");
				info.phone = string(cursor, "tel");
				info.infoType = integer(cursor, "infoType");
				info.purpose = string(cursor, "purpose");
				info.priceRange = string(cursor, "priceRange");
				info.price = cursor.getColumnIndex("price") < 0 ? 0 : cursor.getDouble(cursor.getColumnIndex("price"));
				info.priceType = string(cursor, "priceType");
				info.areaRange = string(cursor, "areaRange");
				info.area = integer(cursor, "area");
				info.roomNum = integer(cursor, "room");
				info.hallNum = integer(cursor, "hall");
				info.toiletNum = integer(cursor, "toilet");
				info.hireType = integer(cursor, "rentType");
				if (cursor.getColumnIndex("modifyTime") >= 0) {
					info.modifyDate = new Date(cursor.getLong(cursor.getColumnIndex("modifyTime")));
				}
				list.add(info);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDBManager.close();
		}
		return list;
	}

	/** Saves the customer and its requirement (replacing rows of the same clientId). */
	public void insertCustomer(CustomerInfo info) {
		SQLiteDatabase db = mDBManager.open();
		try {
			long now = info.modifyDate == null ? System.currentTimeMillis() : info.modifyDate.getTime();
			ContentValues customer = new ContentValues();
			customer.put("clientId", info.clientId);
			customer.put("agentId", info.agentId);
			customer.put("name", info.name);
			customer.put("tel", info.phone);
			customer.put("modifyTime", now);
			db.replace("customer", null, customer);
			ContentValues require = new ContentValues();
			require.put("clientId", info.clientId);
			require.put("ccId", info.clientId);
			require.put("agentId", info.agentId);
			require.put("infoType", info.infoType);
			require.put("purpose", info.purpose);
			require.put("priceRange", info.priceRange);
			require.put("price", info.price);
			require.put("priceType", info.priceType);
			require.put("areaRange", info.areaRange);
			require.put("area", info.area);
			require.put("room", info.roomNum);
			require.put("hall", info.hallNum);
			require.put("toilet", info.toiletNum);
			require.put("rentType", info.hireType);
			require.put("modifyTime", now);
			db.replace("requireDisposition", null, require);
		} finally {
			mDBManager.close();
		}
	}

	private static String string(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? null : c.getString(i);
	}

	private static int integer(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? 0 : c.getInt(i);
	}
}
