/*
 * Keeps a table of order ids as AlterInfo rows through a FinalDb handle, looked up by an escaped,
 * quoted orderid, with AddAlterInfo adding at most one row per id. isHasOrderid both checks and
 * records an id, so after a successful save, later calls for that id return false until
 * clearAlterInfoTable empties the table.
 */
package com.pelmetro.homecloud.manager;

import android.content.Context;

import com.pelmetro.homecloud.db.AlterInfo;
import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlterInfoDbManager {
	private Context mContext;
	private FinalDb db;
	private FinalDbHelper fdHelper;

	public AlterInfoDbManager(Context context) {
		mContext = context;
		fdHelper = new FinalDbHelper(mContext);
		if (null == db) {
			db = fdHelper.getFinalDb(mContext);
		}
	}

	// Doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void AddAlterInfo(String  orderid) {
		if (getAlterInfo(orderid) == null) {
			AlterInfo alterInfo = new AlterInfo();
			alterInfo.setOrderid(orderid);
			db.save(alterInfo);
		}

	}

	public AlterInfo getAlterInfo(String orderid) {
		List<AlterInfo> list = db.findAllByWhere(AlterInfo.class, "orderid='" + escapeSql(orderid) + "'");
		if (null != list && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public boolean isHasOrderid(String orderid) {
		// The result is taken before the save: true means no row for this id existed yet.
		boolean isHasOrderid = (getAlterInfo(orderid) == null) ? true : false;
		try {
			// A failed save is only printed, and the earlier result is still returned.
			AddAlterInfo(orderid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHasOrderid;
	}

	public void clearAlterInfoTable() {
		try {
			db.deleteAll(AlterInfo.class);
		} catch (Exception e) {
		}
	}
}
