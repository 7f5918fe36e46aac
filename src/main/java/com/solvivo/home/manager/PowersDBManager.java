/*
 * Saves the logged-in account's menu permission tree in two tables, ParentPowers and ChildPowers,
 * and rebuilds it from them. insert first calls delete, so each save replaces the stored tree; it
 * writes each parent row before its children, which are linked to it by pname. getParentList reads
 * the parents and, for each one, the children whose pname equals the parent's name, then passes
 * the result to AgentApp. getParentListfor4s does not use the tables and builds fixed lists by
 * account type.
 */
package com.solvivo.home.manager;

import android.content.Context;

import com.solvivo.home.AgentApp;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.ChildPowers;
import com.solvivo.jc.entity.ParentPowers;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.utils.PowersUtils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PowersDBManager {
	/* ParentPower table's transfer parameter */
	public static final String tableName = "ParentPowers";
	public static final String tableName1 = "ChildPowers";
	private DatabaseManager mDBManager;
	public PowersDBManager(Context context) {
		mDBManager = DatabaseManager.getInstance(context);
	}

	/**
	 * A null or empty list still clears both tables. windowID and menuLogo are stored as strings
	 * by concatenating them with "".
	 */
	public void insert(List<ParentPowers> parentList) {
		delete();// * 每次添加数据之前需要先清空数据
		if (parentList != null && parentList.size() > 0) {
			for (ParentPowers parentPower : parentList) {
				mDBManager
						.open()
						.execSQL(
								"insert into ParentPowers(windowID,name,status,level,description,menuLogo,isRedDone) VALUES(?,?,?,?,?,?,?)",
								new Object[] { parentPower.windowID + "",
										parentPower.name, parentPower.status,
										parentPower.level,
										parentPower.description,
										parentPower.menuLogo + "",
										parentPower.isRedDone });
				if (parentPower.childPowers != null
						&& parentPower.childPowers.size() > 0) {
					for (ChildPowers childPower : parentPower.childPowers) {
						mDBManager
								.open()
								.execSQL(
										"insert into ChildPowers(pname,name,status,level,description) VaLUES(?,?,?,?,?)",
										new Object[] { childPower.pname,
												childPower.name,
												childPower.status,
												childPower.level,
												childPower.description });
					}
				}
			}
		}


	}
	
	 /**
     * 获取 4s 账号的菜单权限，按 is4s_type 区分：2 或 1 一组，4 一组，其余返回 null
     */
    public List<AuthDBInfo> getParentListfor4s(){
    	AgentApp mApp = AgentApp.getInstance();
    	UserInfo userInfo = mApp.getUserInfo();
    	List<AuthDBInfo> list = null;
    	String[] ForeManPowerName = null;
	    String[] DesignPowerName = null;
	    // Types "1" and "2" share one seven-entry list, "4" gets four entries, and any other value
	    // leaves list null. Each name and its number sit at the same index, so both arrays must
	    // change together.
	    if ("2".equals(userInfo.is4s_type) || "1".equals(userInfo.is4s_type)) {
    	    DesignPowerName = new String[] {
                    "潜客推荐", "消息盒子", "我要应标", "我要标点", "客户预约", "管理案例", "我的应标"};
            list = new PowersUtils().buildPowers(DesignPowerName, new int[] { 104, 99, 105, 107, 108, 102, 106 });
	    }else if ("4".equals(userInfo.is4s_type)) {
    		ForeManPowerName = new String[] {
                    "客户预约", "消息盒子", "工地管理", "展示刷新"};
            list = new PowersUtils().buildPowers(ForeManPowerName, new int[] { 108, 99, 109, 112 });
    	}
	    return list;
    }

	/**
	 * Reads the stored menu powers (each with its child rows, joined by pname) and hands them to
	 * AgentApp.setPowers, so the home grid shows them without a new login.
	 */
	public List<ParentPowers> getParentList() {
		List<ParentPowers> list = new ArrayList<ParentPowers>();
		// Columns are read by position, so the order of the select list must match the getInt and
		// getString indexes below.
		Cursor c = mDBManager.open().rawQuery(
				"select windowID,name,status,level,description,menuLogo,isRedDone from ParentPowers", null);
		try {
			while (c.moveToNext()) {
				ParentPowers p = new ParentPowers();
				p.windowID = c.getInt(0);
				p.name = c.getString(1);
				p.status = c.getString(2);
				p.level = c.getString(3);
				p.description = c.getString(4);
				p.menuLogo = c.getInt(5);
				p.isRedDone = c.getInt(6);
				p.childPowers = new ArrayList<ChildPowers>();
				// A null parent name is replaced by "" because Android rejects null string bind
				// arguments; such a parent then gets only children stored with an empty pname.
				Cursor cc = mDBManager.open().rawQuery(
						"select pname,name,status,level,description from ChildPowers where pname=?",
						new String[] { p.name == null ? "" : p.name });
				try {
					while (cc.moveToNext()) {
						ChildPowers cp = new ChildPowers();
						cp.pname = cc.getString(0);
						cp.name = cc.getString(1);
						cp.status = cc.getString(2);
						cp.level = cc.getString(3);
						cp.description = cc.getString(4);
						p.childPowers.add(cp);
					}
				} finally {
					cc.close();
				}
				list.add(p);
			}
		} finally {
			c.close();
		}
		AgentApp.getInstance().setPowers(list);
		return list;
	}

	public void delete() {
		// Both tables are emptied because a child row carries only its parent's name. Clearing
		// only ParentPowers would leave children that a later insert's parents could pick up.
		mDBManager.open().execSQL("delete from ParentPowers");
		mDBManager.open().execSQL("delete from ChildPowers");
	}
}
