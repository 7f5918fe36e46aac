package com.solvivo.home.utils;

import android.content.Context;

import com.solvivo.home.entity.LocationInfo;
import com.solvivo.home.manager.SolvivoLocationManager;

/**
 * H's location lookups (the Application keeps one): startLocation asks SolvivoLocationManager for
 * a fix and hands the result or the failure to the registered callback.
 */
public class LocationHelper implements SolvivoLocationManager.SolvivoLocationListener {
	/** The last fix's coordinates (0 before any fix). */
	public static double latitude;
	public static double longitude;
	private final SolvivoLocationManager locationManager;
	private LocationCallback callback;

	public interface LocationCallback {
		void onLocationSuccess(LocationInfo locationInfo);

		void onLocationFailed();
	}

	public LocationHelper(Context context) {
		locationManager = new SolvivoLocationManager(context, null);
		locationManager.setSolvivoLocationListener(this);
	}

	public void setLocationCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void startLocation() {
		locationManager.startLocation();
	}

	/** Registers the callback, then asks for a fix. */
	public void startLocation(LocationCallback callback) {
		setLocationCallback(callback);
		startLocation();
	}

	/** Stops asking for fixes. */
	public void stopLocation() {
		locationManager.stopLocation();
	}

	@Override
	public void locationSuccess(LocationInfo info) {
		AppSettings.location = info;
		latitude = info.getLatitude();
		longitude = info.getLongitude();
		if (callback != null) {
			callback.onLocationSuccess(info);
		}
	}

	@Override
	public void locationError() {
		if (callback != null) {
			callback.onLocationFailed();
		}
	}
}
