package com.solvivo.jc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.jc.db.ShopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 材料购物车: 每个用户、订单、材料类型(1主材/0辅材的来源)各自一份, 存在本地 SQLite 里。
 */
public class ShopItemManager {

	private static final String TABLE = "shop_cart";
	private final Helper helper;

	public ShopItemManager(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	/** 把一批选中的材料(productIds 形如 'a','b')标记进购物车, 返回已在购物车里的种数 */
	public int addSelectedToCart(String soufunid, String orderId, int isZhuCai, String productIds) {
		String[] ids = productIds.split(",");
		StringBuilder marks = new StringBuilder();
		String[] args = new String[3 + ids.length];
		args[0] = String.valueOf(soufunid);
		args[1] = String.valueOf(orderId);
		args[2] = String.valueOf(isZhuCai);
		for (int i = 0; i < ids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[3 + i] = ids[i].replace("'", "").trim();
		}
		Cursor c = helper.getReadableDatabase().rawQuery("select count(*) from " + TABLE
				+ " where soufunid=? and orderid=? and iszhucai=? and productid in (" + marks + ")", args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 该材料是否已在购物车里 */
	public boolean addToCart(String soufunid, String orderId, String productId, int isZhuCai) {
		Cursor c = helper.getReadableDatabase().rawQuery("select 1 from " + TABLE
				+ " where soufunid=? and orderid=? and productid=? and iszhucai=?",
				new String[] { String.valueOf(soufunid), String.valueOf(orderId), productId, String.valueOf(isZhuCai) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** 存入购物车(同一材料再存时覆盖) */
	public void saveShopItems(List<ShopItem> items) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ShopItem item : items) {
				db.delete(TABLE, "soufunid=? and orderid=? and productid=? and iszhucai=?", keyOf(item));
				db.insert(TABLE, null, values(item));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<ShopItem> getShopItems(String soufunid, String orderId, int isZhuCai) {
		return getItems(soufunid, orderId, isZhuCai);
	}

	public List<ShopItem> getItems(String soufunid, String orderId, int isZhuCai) {
		List<ShopItem> list = new ArrayList<ShopItem>();
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "soufunid=? and orderid=? and iszhucai=?",
				new String[] { String.valueOf(soufunid), String.valueOf(orderId), String.valueOf(isZhuCai) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				ShopItem item = new ShopItem();
				item.setSoufunid(str(c, "soufunid"));
				item.setOrderId(str(c, "orderid"));
				item.setProductID(str(c, "productid"));
				item.setProductName(str(c, "productname"));
				item.setBrandName(str(c, "brandname"));
				item.setModel(str(c, "model"));
				item.setStandard(str(c, "standard"));
				item.setUnit(str(c, "unit"));
				item.setPrice(str(c, "price"));
				item.setCount(str(c, "count"));
				item.setPicUrl(str(c, "picurl"));
				item.setWebUrl(str(c, "weburl"));
				item.setAccuracy(c.getInt(c.getColumnIndex("accuracy")));
				item.setIsCanChangeNum(str(c, "iscanchangenum"));
				item.setIsChangeUnit(str(c, "ischangeunit"));
				item.setIsHasPlaceOrder(str(c, "ishasplaceorder"));
				item.setIsZhuCai(c.getInt(c.getColumnIndex("iszhucai")));
				item.setIsChanged(c.getInt(c.getColumnIndex("ischanged")));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void updateShopItems(List<ShopItem> items) {
		for (ShopItem item : items) {
			updateItem(item);
		}
	}

	public void updateItem(ShopItem item) {
		helper.getWritableDatabase().update(TABLE, values(item), "soufunid=? and orderid=? and productid=? and iszhucai=?",
				keyOf(item));
	}

	public void deleteItem(String orderId, String soufunid, String productId, int isZhuCai) {
		helper.getWritableDatabase().delete(TABLE, "soufunid=? and orderid=? and productid=? and iszhucai=?",
				new String[] { String.valueOf(soufunid), String.valueOf(orderId), productId, String.valueOf(isZhuCai) });
	}

	public void clearItems(String orderId, String soufunid, int isZhuCai) {
		helper.getWritableDatabase().delete(TABLE, "soufunid=? and orderid=? and iszhucai=?",
				new String[] { String.valueOf(soufunid), String.valueOf(orderId), String.valueOf(isZhuCai) });
	}

	/** H's names: how many of productIds ('a','b') are in the cart already (addSelectedToCart). */
	public int countInCart(String soufunid, String orderId, int isZhuCai, String productIds) {
		return addSelectedToCart(soufunid, orderId, isZhuCai, productIds);
	}

	/** Whether the material is in the cart (addToCart). */
	public boolean isInCart(String soufunid, String orderId, String productId, int isZhuCai) {
		return addToCart(soufunid, orderId, productId, isZhuCai);
	}

	/** Puts the items into the cart (saveShopItems). */
	public void addItems(List<ShopItem> items) {
		saveShopItems(items);
	}

	private static String[] keyOf(ShopItem item) {
		return new String[] { String.valueOf(item.getSoufunid()), String.valueOf(item.getOrderId()),
				String.valueOf(item.getProductID()), String.valueOf(item.getIsZhuCai()) };
	}

	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private static ContentValues values(ShopItem item) {
		ContentValues v = new ContentValues();
		v.put("soufunid", item.getSoufunid());
		v.put("orderid", item.getOrderId());
		v.put("productid", item.getProductID());
		v.put("productname", item.getProductName());
		v.put("brandname", item.getBrandName());
		v.put("model", item.getModel());
		v.put("standard", item.getStandard());
		v.put("unit", item.getUnit());
		v.put("price", item.getPrice());
		v.put("count", item.getCount());
		v.put("picurl", item.getPicUrl());
		v.put("weburl", item.getWebUrl());
		v.put("accuracy", item.getAccuracy());
		v.put("iscanchangenum", item.getIsCanChangeNum());
		v.put("ischangeunit", item.getIsChangeUnit());
		v.put("ishasplaceorder", item.getIsHasPlaceOrder());
		v.put("iszhucai", item.getIsZhuCai());
		v.put("ischanged", item.getIsChanged());
		return v;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "jc_shop_cart.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, soufunid text, orderid text,"
					+ " productid text, productname text, brandname text, model text, standard text, unit text, price text,"
					+ " count text, picurl text, weburl text, accuracy integer, iscanchangenum text, ischangeunit text,"
					+ " ishasplaceorder text, iszhucai integer, ischanged integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
