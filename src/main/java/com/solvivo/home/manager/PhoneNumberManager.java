package com.solvivo.home.manager;

import android.content.Context;

import com.pelmetro.homecloud.manager.database_zxb.FinalDbHelper;
import com.solvivo.home.AgentApp;
import com.solvivo.jc.db.OutCallPhoneNumber;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The numbers used for outgoing calls (local FinalDb): one list per user, one row per number, the
 * most recently used first.
 */
public class PhoneNumberManager {
	private final FinalDb finalDb;

	public PhoneNumberManager(Context context) {
		finalDb = new FinalDbHelper(context).getFinalDb(context);
	}

	/** The current user's numbers, the most recently used first. */
	public List<OutCallPhoneNumber> queryAll() {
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

	/** Saves the number as used now (an older row of the same number is replaced). */
	public void save(OutCallPhoneNumber number) {
		deleteByPhoneNumber(number.getPhoneNumber());
		OutCallPhoneNumber fresh = new OutCallPhoneNumber();
		fresh.setSoufunid(number.getSoufunid() != null ? number.getSoufunid() : currentUser());
		fresh.setPhoneNumber(number.getPhoneNumber());
		fresh.setModifyTime(new Date());
		finalDb.save(fresh);
	}

	/** Deletes the current user's rows of this number. */
	public void deleteByPhoneNumber(String phoneNumber) {
		for (OutCallPhoneNumber old : mine()) {
			if (old.getPhoneNumber() != null && old.getPhoneNumber().equals(phoneNumber)) {
				finalDb.delete(old);
			}
		}
	}

	private List<OutCallPhoneNumber> mine() {
		List<OutCallPhoneNumber> out = new ArrayList<OutCallPhoneNumber>();
		String user = currentUser();
		for (OutCallPhoneNumber n : finalDb.findAll(OutCallPhoneNumber.class)) {
			if (String.valueOf(user).equals(n.getSoufunid())) {
				out.add(n);
			}
		}
		return out;
	}

	private static String currentUser() {
		AgentApp app = AgentApp.getInstance();
		return app == null || app.getUserInfo() == null ? null : app.getUserInfo().soufunid;
	}
}
