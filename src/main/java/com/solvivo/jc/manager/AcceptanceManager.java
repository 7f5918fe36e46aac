package com.solvivo.jc.manager;

import android.content.Context;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.Acceptance;
import com.solvivo.jc.manager.db.AuthDBHelper;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * 本地保存的验收单(每个用户、订单、验收阶段一份), 提交成功前可恢复已填的内容。
 */
public class AcceptanceManager {

	private final FinalDb db;

	public AcceptanceManager(Context context) {
		db = new AuthDBHelper(context).getFinalDb(context);
	}

	/** 保存(同一订单同一阶段的旧记录被替换) */
	public void save(Acceptance acceptance) {
		Acceptance old = query(acceptance.getOrderid(), acceptance.getConstructauditid());
		if (old != null) {
			db.delete(old);
		}
		acceptance.setSoufunid(currentUser());
		db.save(acceptance);
	}

	/** 该订单该阶段保存的验收单, 没有为 null */
	public Acceptance query(String orderId, int constructAuditId) {
		List<Acceptance> all = db.findAll(Acceptance.class);
		String user = currentUser();
		for (Acceptance a : all) {
			if (String.valueOf(orderId).equals(a.getOrderid()) && a.getConstructauditid() == constructAuditId
					&& String.valueOf(user).equals(a.getSoufunid())) {
				return a;
			}
		}
		return null;
	}

	/** 验收已提交: 本地保存的这份验收单用完, 删去 */
	public void markCompleted(String orderId, int constructAuditId) {
		Acceptance a = query(orderId, constructAuditId);
		if (a != null) {
			db.delete(a);
		}
	}

	private static String currentUser() {
		AgentApp app = AgentApp.getInstance();
		return app == null || app.getUserInfo2() == null ? null : app.getUserInfo2().soufunid;
	}
}
