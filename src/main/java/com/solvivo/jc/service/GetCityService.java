package com.solvivo.jc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GetCityService extends Service {
	CityDao cityDao;
	private Timer timer = new Timer();
	private final String cacheName = "city_info", timeKey = "time";
	/**
	 * Runs every 30 minutes. It imports City.xml from the assets only when the city table is
	 * empty, so the first successful import is kept.
	 */
	private TimerTask cityTask = new TimerTask() {
		@Override
		public void run() {
			if (cityDao == null)
				cityDao = CityDao.getCityDao(getApplicationContext());
			if (cityDao.queryCount() <= 0) {
				InputStream is = null;
				try {
					is = getResources().getAssets().open("City.xml");
					ArrayList<City> list = JsonParser2.parseList(is, "city", City.class);
					for (City city : list) {
						cityDao.insert(city);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
							is = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					String saveDateStr = new DataHelper(getApplicationContext()).getString(cacheName, timeKey);
					if (!StringUtils.isNullOrEmpty(saveDateStr)) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date currentDate = new Date(System.currentTimeMillis());
						Date saveDate = df.parse(saveDateStr);
						// Whole days since the saved time. The int cast is applied before the
						// division, so gaps longer than Integer.MAX_VALUE ms (about 24.8 days)
						// overflow.
						int diff = (int) (currentDate.getTime() - saveDate.getTime()) / (1000 * 60 * 60 * 24);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// First run is immediate (delay 0), then the task repeats every 1,800,000 ms.
		timer.schedule(cityTask, 0l, 1000 * 60 * 30);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
	}
}
