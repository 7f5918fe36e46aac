package com.solvivo.home.db;

import android.content.Context;

import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.db.City;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.QueryResult;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Updates H's local city table from the server (CityInfoByXML), with up to 3 requests in all
 * before falling back to the City.xml asset; the same work as J's CityUpdateUtils, through H's
 * own HTTP client.
 */
public class CityUpdateUtils {
	private static CityUpdateUtils mCityUpdateUtils;
	private static final String TAG = "CityUpdateUtils";
	private final Context mContext;
	private final AfinalHttpApi mHttpApi;
	private int mTimes;

	public static CityUpdateUtils getCityUpdateUtils(Context context) {
		if (mCityUpdateUtils == null) {
			mCityUpdateUtils = new CityUpdateUtils(context);
		}
		return mCityUpdateUtils;
	}

	private CityUpdateUtils(Context context) {
		mContext = context;
		mHttpApi = AfinalHttpApi.getInstance();
	}

	/** Asks the server for the city list and replaces the table with it. */
	public void updataCity() {
		LogUtils.log(TAG, "进入网请求");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "CityInfoByXML");
		map.put("version", "v4.1");
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				mTimes += 1;
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					if (!StringUtils.isNullOrEmpty(t)) {
						// H's pull parser matches lower-cased tag names, so the reply's IsSuccess is
						// read into QueryResult.issuccess and each <city> into a City.
						QueryResult<?> info = XmlParserManager.getBean(t, QueryResult.class);
						ArrayList<City> cities = XmlParserManager.getBeanList(t, "city", City.class);
						if (info != null && "1".equals(info.issuccess) && cities != null && cities.size() > 0) {
							CityDao cityDao = CityDao.getCityDao(mContext);
							cityDao.deleteCityTableAll();
							for (City item : cities) {
								cityDao.insert(item);
							}
							LogUtils.log(TAG, "网络请求写入数据库成功:" + cityDao.queryCount());
						} else {
							getcityfrom();
						}
					}
				} catch (Exception e) {
					// 解析或写入失败时忽略
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				getcityfrom();
			}
		});
	}

	/** Asks again while fewer than 3 requests were made, else reads the City.xml asset. */
	public void getcityfrom() {
		if (mTimes < 3) {
			updataCity();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					CityDao cityDao = CityDao.getCityDao(mContext);
					if (cityDao.queryCount() <= 1) {
						InputStream is = null;
						try {
							is = mContext.getResources().getAssets().open("City.xml");
							ArrayList<City> cities = XmlParserManager.getBeanList(is, "city", City.class);
							for (City item : cities) {
								cityDao.insert(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}).start();
		}
	}

	/** Updates every night at 23:00. */
	public void upDateCityOnNiggt() {
		final long oneDay = 24 * 3600 * 1000;
		long initDelay = getTimeMillis("23:00:00") - System.currentTimeMillis();
		initDelay = initDelay > 0 ? initDelay : oneDay + initDelay;
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				updataCity();
			}
		}, initDelay, oneDay, TimeUnit.MILLISECONDS);
	}

	private static long getTimeMillis(String time) {
		long timeM = 0;
		try {
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
			Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);
			timeM = curDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeM;
	}
}
