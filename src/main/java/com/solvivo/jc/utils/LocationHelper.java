package com.solvivo.jc.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvivo.jc.entity.LocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位: 经百度定位取得位置, 结果交给登记的监听者
 */
public class LocationHelper {

	/** 定位结果的监听者 */
	public interface LocationListener {
		void onLocationReceived(LocationInfo locationInfo);

		void onLocationFailed();
	}

	/** 最近一次定位到的坐标 */
	public static double latitude;
	public static double longitude;

	private final LocationClient client;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	/** startLocating(listener) 登记的: 只等下一次结果 (签到、签出各定位一次) */
	private final List<LocationListener> onceListeners = new ArrayList<LocationListener>();

	public LocationHelper(Context context) {
		client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				client.stop();
				List<LocationListener> current = new ArrayList<LocationListener>(listeners);
				listeners.removeAll(onceListeners);
				onceListeners.clear();
				// 没有定位结果算作定位失败
				if (location == null) {
					for (LocationListener l : current) {
						l.onLocationFailed();
					}
					return;
				}
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				LocationInfo info = new LocationInfo(location.getLongitude(), location.getLatitude(),
						location.getCity(), location.getAddrStr());
				CityHolder.location = info;
				for (LocationListener l : current) {
					l.onLocationReceived(info);
				}
			}
		});
	}

	public void addLocationListener(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeLocationListener(LocationListener listener) {
		listeners.remove(listener);
		onceListeners.remove(listener);
	}

	private LocationListener setListener;

	/** 换掉上次 set 的监听者 (addLocationListener 登记的不动) */
	public void setLocationListener(LocationListener listener) {
		listeners.remove(setListener);
		setListener = listener;
		addLocationListener(listener);
	}

	/** 开始定位 */
	public void startLocating() {
		client.start();
	}

	/** 为这一个监听者定位一次: 结果交给它后即去掉 (已登记的监听者不动) */
	public void startLocating(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			onceListeners.add(listener);
		}
		addLocationListener(listener);
		startLocating();
	}

	/** 停止定位 */
	public void stopLocating() {
		client.stop();
	}
}
