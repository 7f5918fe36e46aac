/*
 * Runs a 30-second loop that reads the current coordinates, sends a geocoder request in the
 * background, and stores the returned address and business values in shared preferences. Each
 * start resets the loop on a fresh Handler. The loop's Runnable starts an AsyncTask:
 * doInBackground fetches the response, and onPostExecute parses it and commits both values through
 * the static preferences field opened in onCreate.
 */
package com.solvivo.home.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.solvivo.jc.entity.Geocoder;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

public class AddressService extends Service {
	private Handler handler;
	/**
	 * Copied from GPSInfoProvider on each tick and read by the background task when it builds the
	 * location parameter.
	 */
	double latitude;
	double longitude;
	/**
	 * Set in onCreate; onPostExecute writes the address and business keys through it.
	 */
	public static SharedPreferences mySharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		 mySharedPreferences= getSharedPreferences("dizhi",
		 				MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start request comes here, and getLacation clears earlier callbacks, so repeated
		// starts restart the loop rather than stacking loops.
		getLacation();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		// Removing all pending callbacks stops the loop; a task already running may still finish
		// and write its result.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private boolean biaoji = true;

	private void getLacation() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				// Rescheduling first means the 30-second loop continues even if the lookup below
				// throws; the callback is removed on restart and in onDestroy.
				handler.postDelayed(this, 30000);// 间隔30秒
				// The coordinates are read from GPSInfoProvider's static fields right after one is
				// constructed.
				new GPSInfoProvider(AddressService.this);
				latitude = GPSInfoProvider.latitude;
				longitude = GPSInfoProvider.longitude;
				new GetBusinesAsyncTask().execute();
			}
		};
		handler.post(runable);
	}

	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "geocoder");
			param.put("output", "xml");
			param.put("key", "YOUR_API_KEY");
			// The smaller coordinate always goes first: latitude 31.2 and longitude 121.5 give
			// "31.2,121.5", while 40 and 30 give "30,40".
			if (latitude < longitude)
				param.put("location", latitude + "," + longitude);
			else
				param.put("location", longitude + "," + latitude);
			String s = null;
			// A failed request is printed and null is returned, which onPostExecute skips.
			try {
				s = AgentApi.getString(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any parse or write exception, including one from a null bean, is printed and leaves
			// the stored values unchanged.
			try {
				if (result != null) {
					Geocoder geocoder = XmlParserManager.getBean(result,
							"result", Geocoder.class);
					String address="";
					// A null or empty formatted address is replaced by a fixed fallback string,
					// but business is stored as parsed, possibly null.
					if (!StringUtils.isNullOrEmpty(geocoder.formatted_address)) {
						address=geocoder.formatted_address;
					}else{
						address="当前地点无商圈";
					}
					UtilsLog.i("haha", address);
					mySharedPreferences
							.edit()
							.putString("address",address)
							.putString("business", geocoder.business)
							.commit();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
