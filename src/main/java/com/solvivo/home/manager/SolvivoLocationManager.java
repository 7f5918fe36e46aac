/*
 * Requests a single location fix from the cell location provider and reports the result to a
 * listener through a handler bound to the thread that built this object. Either start method
 * enables the provider, clears info and arms a 30 second timeout. onLocationChanged either stores
 * a LocationInfo, publishes it to UtilsVar and posts LOCATION_SUCCESS, or posts LOCATION_ERROR. It
 * then disables the provider. Both outcomes pass through the internal handler, which forwards them
 * to the SolvivoLocationListener if one is set. When isListener is true, a success also sends the
 * trimmed city name to the handler given to the constructor.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mapbar.android.location.CellLocationProvider;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 定位
 * 
 */
public class SolvivoLocationManager extends Observable implements LocationListener {
	private static final int LOCATION_SUCCESS = 1;
	private static final int LOCATION_ERROR = 2;
	private Context mContext;
	private CellLocationProvider mCellLocationProvider;
	/**
	 * The last successful fix. Each start call resets it to null, and the timeout runnables treat
	 * null as "no fix yet".
	 */
	private LocationInfo info;
	/**
	 * When true, a successful fix also sends the city to mFilterHandler. It is set by both start
	 * methods and by setListener.
	 */
	private boolean isListener;
	/**
	 * May be null; in that case the city message is skipped.
	 */
	private Handler mFilterHandler;
	private SolvivoLocationListener mSolvivoLocationListener;
	
	public SolvivoLocationManager(Context context,Handler handler) {
		mContext = context;
		mCellLocationProvider = new CellLocationProvider(mContext);
		// Registers this object so the provider calls onLocationChanged.
		mCellLocationProvider.addLocationListener(this);
		mFilterHandler=handler;
	}
	
	long startTime;
	private Handler mTimeoutHandler;
	private Runnable mTimeoutRunnable;

	/**
	 * Does nothing before the first start call, while both fields are still null.
	 */
	private void cancelTimeout() {
		if (mTimeoutHandler != null && mTimeoutRunnable != null) {
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		}
	}

	public void startLocation() {
		isListener = false;
		info = null;
		// startTime is the base for the usetime value computed in onLocationChanged.
		startTime=System.currentTimeMillis();
		mCellLocationProvider.enableLocation();
		
		// A 30 second timeout. If no fix has set info by then, LOCATION_ERROR is sent. The
		// runnable is cancelled by stopLocation or a fix without a city, but a later call to
		// startLocation leaves the earlier timer still pending.
		mTimeoutHandler = new Handler();
		mTimeoutHandler.postDelayed(mTimeoutRunnable = new Runnable() {
			
			@Override
			public void run() {
				// A successful fix sets info, so a timer that fires after a success sends nothing,
				// even though the success path does not cancel it.
				if (info == null) {
					if (info == null) {
						// The error goes through the shared handler, so the listener receives it
						// on that handler's thread.
						Message msg = handler.obtainMessage();
						msg.what = LOCATION_ERROR;
						msg.sendToTarget();
						Map<String, String> map = new HashMap<String, String>();
						map.put("messagename", "statisticslocation");
						map.put("usetime", 30000+"");
						map.put("locationway", "mapbar");
						map.put("flag", 0+"");
						map.put("antiusetime", 30000+"");
						map.put("antilocationway", "mapbar");
						map.put("antiflag", 0+"");
					}
				}
			}
		}, 30*1000);
	}
	
	/** Stops the location provider. */
	public void stopLocation() {
		// Cancels the pending timeout first, so stopping before a fix produces no LOCATION_ERROR
		// callback.
		cancelTimeout();
		mCellLocationProvider.disableLocation();
	}

	public void startLocationAndSendMessage(){
		// Same as startLocation except that isListener is set, so a success also notifies
		// mFilterHandler.
		isListener = true;
		info = null;
		startTime=System.currentTimeMillis();
		mCellLocationProvider.enableLocation();
		
		mTimeoutHandler = new Handler();
		mTimeoutHandler.postDelayed(mTimeoutRunnable = new Runnable() {
			
			@Override
			public void run() {
				if (info == null) {
					if (info == null) {
						Message msg = handler.obtainMessage();
						msg.what = LOCATION_ERROR;
						msg.sendToTarget();
						Map<String, String> map = new HashMap<String, String>();
						map.put("messagename", "statisticslocation");
						map.put("usetime", 30*1000+"");
						map.put("locationway", "mapbar");
						map.put("flag", 0+"");
						map.put("antiusetime", 30*1000+"");
						map.put("antilocationway", "mapbar");
						map.put("antiflag", 0+"");
					}
				}
			}
		}, 30*1000);
	}
	
	/**
	 * A field initializer runs before the constructor body, so this handler is bound to the Looper
	 * of the thread constructing the manager. It reads info when the message is delivered, so
	 * locationSuccess gets the value current at that time.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATION_SUCCESS:
				if (mSolvivoLocationListener!=null) {
					mSolvivoLocationListener.locationSuccess(info);
				}
				break;
			case LOCATION_ERROR:
				if (mSolvivoLocationListener!=null) {
					mSolvivoLocationListener.locationError();
				}
				break;
			}
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// endTime minus startTime is the fix time; for example, a start at 1000 ms and a fix at
		// 4500 ms give usetime 3500 and antiusetime 700.
		long endTime=System.currentTimeMillis();
		if (location != null) {
			Bundle bundle = location.getExtras();
			// A non-null location without extras sends nothing here. The timeout later reports
			// LOCATION_ERROR because info is still null.
			if (bundle != null) {
				String city = bundle.getString("city");
				String address = bundle.getString("address");
				double dLat = location.getLatitude();
				double dLon = location.getLongitude();
				Message msg = handler.obtainMessage();
				// A missing city counts as a failure even when coordinates exist. info stays null,
				// so the pending timeout is cancelled to avoid a second LOCATION_ERROR.
				if (city == null) {
					cancelTimeout();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				} else {
					// Cuts the city at the first 市, dropping it and anything after it; a city
					// without 市 is kept whole.
					int index=city.indexOf("市");
					if (index!=-1) {
						city=city.substring(0,index);
					}
					// For the address, everything up to and including the first 市 is dropped; for
					// example, X市Y becomes Y.
					index=address.indexOf("市");
					UtilsLog.i("msg", "comera:"+address);
					if (index!=-1) {
						address=address.substring(index+1,address.length());
					}
					info = new LocationInfo(dLat, dLon, city, address);
					// Published globally: LOCATION_X holds the longitude and LOCATION_Y the
					// latitude.
					UtilsVar.locationInfo=info;
					UtilsVar.LOCATION_X=String.valueOf(UtilsVar.locationInfo.getLongitude());
					UtilsVar.LOCATION_Y=String.valueOf(UtilsVar.locationInfo.getLatitude());
					msg.what = LOCATION_SUCCESS;
					msg.sendToTarget();
					if (isListener&&mFilterHandler!=null) {
						// Sent with what left at 0 and the trimmed city in obj.
						Message msg2 = mFilterHandler.obtainMessage();
						msg2.obj=city;
						msg2.sendToTarget();
					}
				}
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "statisticslocation");
					map.put("usetime", (endTime-startTime)+"");
					map.put("locationway", "mapbar");
					map.put("flag", 1+"");
					map.put("antiusetime", ((endTime-startTime)/5)+"");
					map.put("antilocationway", "mapbar");
					map.put("antiflag", 1+"");
			}
		}else{
			Message msg = handler.obtainMessage();
			msg.what = LOCATION_ERROR;
			msg.sendToTarget();
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "statisticslocation");
			map.put("usetime", (endTime-startTime)+"");
			map.put("locationway", "mapbar");
			map.put("flag", 0+"");
			map.put("antiusetime", (endTime-startTime)/5+"");
			map.put("antilocationway", "mapbar");
			map.put("antiflag", 0+"");
			}
		// Runs on every path, so the provider stops after the first callback; another fix needs a
		// new start call.
		mCellLocationProvider.disableLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	public void setSolvivoLocationListener(SolvivoLocationListener mSolvivoLocationListener) {
		this.mSolvivoLocationListener = mSolvivoLocationListener;
	}

	/**
	 * Lets callers switch city forwarding after a start; the next start method overwrites it.
	 */
	public void setListener(boolean isListener) {
		this.isListener = isListener;
	}
	
	public LocationInfo getInfo() {
		return info;
	}

	/** 定位回调接口 **/
	public interface SolvivoLocationListener {
		void locationSuccess(LocationInfo info);

		void locationError();
	}
}
