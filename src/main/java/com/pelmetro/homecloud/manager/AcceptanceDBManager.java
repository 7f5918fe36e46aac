/*
 * Stores and reads Acceptance rows through a FinalDb handle, keyed by the current user's soufunid,
 * an order id and a constructauditid. insert first deletes any row with the same key, so each key
 * keeps at most one saved record, and query returns the first match or null.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.db.Acceptance;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AcceptanceDBManager {

	private Context context;
	private FinalDb db;
	private FinalDbHelper fdHelper;

	public AcceptanceDBManager(Context context) {
		this.context = context;
		initDB(context);
	}

	private void initDB(Context context) {
		fdHelper = new FinalDbHelper(context);
		if (null == db) {
			db = fdHelper.getFinalDb(context);
		}
	}

	// Doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * When the acceptance or its order id is null, no delete runs and the object goes straight to
	 * save.
	 */
	public void insert(Acceptance acceptance) {
		if (acceptance != null && acceptance.getOrderid() != null) {
			delete(acceptance.getOrderid(), acceptance.getConstructauditid());
		}
		db.save(acceptance);
	}

	/**
	 * The user's soufunid is read on each call, so rows saved under another user are left
	 * untouched.
	 */
	public void delete(String orderid, int cid) {
		db.deleteByWhere(
				Acceptance.class,
				"soufunid='" + SolviVoApplication.getSelf().getUserInfo().soufunid + "' and orderid='" + escapeSql(orderid)
						+ "' and constructauditid='" + cid + "'");

	}

	public Acceptance query(String orderid, int cid) {
		List<Acceptance> list = new ArrayList<Acceptance>();
		list = db.findAllByWhere(Acceptance.class,
				"soufunid='" + SolviVoApplication.getSelf().getUserInfo().soufunid + "' and orderid='" + escapeSql(orderid)
						+ "' and constructauditid='" + cid + "'");
		// An empty or null result gives null instead of an exception.
		if (null != list && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
