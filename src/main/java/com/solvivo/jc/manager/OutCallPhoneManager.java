package com.solvivo.jc.manager;

import android.content.Context;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.OutCallPhoneNumber;
import com.solvivo.jc.manager.db.AuthDBHelper;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 外呼用过的电话号码(本地 FinalDb): 每个用户一份, 同一号码只留一条, 最近用的在前。
 */
public class OutCallPhoneManager {

	private final FinalDb db;

	public OutCallPhoneManager(Context context) {
		db = new AuthDBHelper(context).getFinalDb(context);
	}

	/** 保存(同一用户同一号码的旧记录被替换, 时间更新为现在) */
	public void savePhoneNumber(OutCallPhoneNumber number) {
		for (OutCallPhoneNumber old : mine()) {
			if (old.getPhoneNumber() != null && old.getPhoneNumber().equals(number.getPhoneNumber())) {
				db.delete(old);
			}
		}
		OutCallPhoneNumber fresh = new OutCallPhoneNumber();
		fresh.setSoufunid(number.getSoufunid() != null ? number.getSoufunid() : currentUser());
		fresh.setPhoneNumber(number.getPhoneNumber());
		fresh.setModifyTime(new Date());
		db.save(fresh);
	}

	/** 当前用户的号码, 最近用的在前 */
	public List<OutCallPhoneNumber> getPhoneNumbers() {
		List<OutCallPhoneNumber> list = mine();
		Collections.sort(list, new Comparator<OutCallPhoneNumber>() {
			@Override
			public int compare(OutCallPhoneNumber a, OutCallPhoneNumber b) {
				long ta = a.getModifyTime() == null ? 0 : a.getModifyTime().getTime();
				long tb = b.getModifyTime() == null ? 0 : b.getModifyTime().getTime();
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
		return list;
	}

	public void deletePhoneNumber(String phoneNumber) {
		for (OutCallPhoneNumber old : mine()) {
			if (old.getPhoneNumber() != null && old.getPhoneNumber().equals(phoneNumber)) {
				db.delete(old);
			}
		}
	}

	private List<OutCallPhoneNumber> mine() {
		List<OutCallPhoneNumber> out = new ArrayList<OutCallPhoneNumber>();
		String user = currentUser();
		for (OutCallPhoneNumber n : db.findAll(OutCallPhoneNumber.class)) {
			if (String.valueOf(user).equals(n.getSoufunid())) {
				out.add(n);
			}
		}
		return out;
	}

	private static String currentUser() {
		AgentApp app = AgentApp.getInstance();
		return app == null || app.getUserInfo2() == null ? null : app.getUserInfo2().soufunid;
	}
}
