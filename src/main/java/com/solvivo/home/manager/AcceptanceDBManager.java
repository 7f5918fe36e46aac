package com.solvivo.home.manager;

import android.content.Context;

import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.AgentApp;
import com.solvivo.jc.db.Acceptance;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * H's local store of the acceptance checklists a steward fills in (CheckTempletActivity): one row
 * per user, order and audit id, in the app's FinalDb.
 */
public class AcceptanceDBManager {
	private FinalDb db;

	public AcceptanceDBManager(Context context) {
		db = new FinalDbHelper(context).getFinalDb(context);
	}

	/** Saves the checklist, replacing the user's earlier row for the same order and audit id. */
	public void insert(Acceptance acceptance) {
		if (acceptance.getOrderid() != null) {
			db.deleteByWhere(Acceptance.class, where(acceptance.getOrderid(), acceptance.getConstructauditid()));
		}
		db.save(acceptance);
	}

	/** The current user's checklist for the order and audit id, or null. */
	public Acceptance query(String orderid, int cid) {
		List<Acceptance> list = db.findAllByWhere(Acceptance.class, where(orderid, cid));
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	private static String where(String orderid, int cid) {
		return "soufunid='" + quote(AgentApp.getInstance().getUserInfo().soufunid) + "' and orderid='" + quote(orderid)
				+ "' and constructauditid='" + cid + "'";
	}

	/** Doubles single quotes, so a value stays inside its SQL string literal. */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
