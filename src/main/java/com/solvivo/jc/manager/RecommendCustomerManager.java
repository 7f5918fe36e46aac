package com.solvivo.jc.manager;

import android.content.ContentValues;
import android.content.Context;

import com.solvivo.home.manager.DatabaseManager;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.RecommendCustomer;

/**
 * 潜客推荐记录: TuiJianHouseActivity 把案例推荐给潜客后记下这次推荐, 存在推荐客户表 recommend
 * (solvivo_home.db, 与 H 的 CustomerRecommendDbManager 同表), myusername 为 J 登录用户;
 * CustomerManager.getRecommends 读出
 */
public class RecommendCustomerManager {
	private final DatabaseManager dbManager;

	public RecommendCustomerManager(Context context) {
		dbManager = DatabaseManager.getInstance(context);
	}

	/** 保存一条推荐 */
	public synchronized void insertRecommend(RecommendCustomer entity) {
		ContentValues v = new ContentValues();
		v.put("username", entity.username);
		v.put("houseType", entity.housetype);
		v.put("projname", entity.projname);
		v.put("purpose", entity.purpose);
		v.put("room", entity.room);
		v.put("bulidingarea", entity.bulidingarea);
		v.put("pricemin", entity.pricemin);
		v.put("recommentTime", entity.recommenttime);
		v.put("msgState", entity.msgstate);
		v.put("myusername", AgentApp.getInstance().getUserInfo2().soufunname);
		try {
			dbManager.open().insert("recommend", null, v);
		} finally {
			dbManager.close();
		}
	}
}
