package com.solvivo.home.manager;

import android.content.Context;

/**
 * City information of H: fetches a city's districts and business areas (getcomarea) from the
 * server on a background thread and stores them through CityDbManager.
 */
public class CityManager {
	private final CityDbManager cityDbManager;

	public CityManager(Context context) {
		cityDbManager = new CityDbManager(context);
	}

	public void fetchCityInfo(final String cityName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				cityDbManager.updateNew(cityName);
			}
		}).start();
	}
}
