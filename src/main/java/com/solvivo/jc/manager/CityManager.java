package com.solvivo.jc.manager;

import android.content.Context;

import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.CityUpdateUtils;

/**
 * 城市数据: 本地城市表里没有该城市时, 重新从接口取得城市表
 */
public class CityManager {
	private final Context context;

	public CityManager(Context context) {
		this.context = context;
	}

	/** 获取城市数据 */
	public void loadCity(String cityName) {
		if (!CityDao.getCityDao(context).isHaveCity(cityName)) {
			CityUpdateUtils.getCityUpdateUtils(context).updataCity();
		}
	}
}
