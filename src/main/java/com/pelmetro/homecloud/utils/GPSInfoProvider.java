/*
 * Gets a single device location through the Baidu location SDK and passes it to a registered
 * listener via a handler. The constructor creates the shared static client only if it is still
 * null. startLocation either posts an error at once when there is no network, or registers the SDK
 * listener and starts the client. The SDK callback stores the position in the static
 * latitude/longitude and in info, posts success or error, then stops the client. Set the listener
 * before starting, because messages that arrive while none is set are dropped.
 */
package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelmetro.homecloud.entity.zxb.LocationInfo;

public class GPSInfoProvider {
	protected static final String TAG = "GPSInfoProvider";
	// 得到刷新移动位置的服务
	String serviceString = Context.LOCATION_SERVICE;
	private static final int LOCAT_SUCCESS = 1;
	private static final int LOCAT_ERROR = 2;

	/**
	 * Start from the UtilsVar defaults; every received location overwrites them for all instances.
	 */
	public static double latitude = Double.parseDouble(UtilsVar.LOCATION_X);// 纬度
	public static double longitude = Double.parseDouble(UtilsVar.LOCATION_Y);// 经度

	public LocationManager locationManager;

	public GPSInfoProvider(Context context){
		mContext=context;
		synchronized (object) {
			if (mLocationClient == null) {
				mLocationClient = new LocationClient(mContext);
				mLocationClient.setLocOption(initLocation());
			}
		}
	}
	
	public void startLocation(){
		// With no network the client is never started, and the listener gets locationError through
		// the handler.
		if(!Utils.isNetConn(mContext)){
			Message msg = handler.obtainMessage();
			msg.what = LOCAT_ERROR;
			msg.sendToTarget();
			return;
		}
		mLocationClient .registerLocationListener(mMyLocationListener);
		mLocationClient.start();
	}
	public void stopLocation(){
		if(mLocationClient!=null){
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
	}
	
	public LocationInfo getLocation(){
		return info;
	}
	
	BLocationListener mListener;
 
	private LocationInfo info;
	private Object object = new Object();
	public static LocationClient mLocationClient;
	private LocationClientOption mOption;
	public Context mContext;
	
	/*** 百度定位监听如果自己创建业务层不建议返回为静态变量，造成泄漏*/
	private BDLocationListener mMyLocationListener = new BDLocationListener() {
		// These keep their values between callbacks and change only on network-type fixes, so a
		// GPS fix reuses the last network address.
		String city = "";
		String address = "";

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					city = location.getCity();
					address = location.getAddrStr();
				}
				
				info = new LocationInfo(latitude, longitude, city, address);
				
				// Success needs a non-empty address; a fix with coordinates but no address still
				// updates info but is reported as an error.
				if(!StringUtils.isNullOrEmpty(address)){
					Message msg = handler.obtainMessage();
					msg.what = LOCAT_SUCCESS;
					msg.sendToTarget();
				}else{
					Message msg = handler.obtainMessage();
					msg.what = LOCAT_ERROR;
					msg.sendToTarget();
				}
			}else{
				Message msg = handler.obtainMessage();
				msg.what = LOCAT_ERROR;
				msg.sendToTarget();
			}
			// Each start yields one callback: the listener is unregistered and the client stopped
			// after it.
			stopLocation();
		}
	};

	private LocationClientOption initLocation() {
		if (mOption == null) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
			option.setOpenGps(true);// 可选，默认false,设置是否使用gps
			option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
			option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
			option.setAddrType("all");// 可选，默认无地址信息，设置地址信息的语义化结果，当isneedaddress为true时，必须设置addrtype为all，才会有地址信息。
			mOption = option;
		}
		return mOption;
	}

	public interface BLocationListener {
		void locationSuccess(LocationInfo info);
		void locationError();
	}

	public void setLocationListener(BLocationListener listener) {
		mListener = listener;
	}

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * listener calls run on that thread.
     */
    private Handler handler = new Handler(){
        /**
         * Subclasses must implement this to receive messages.
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCAT_ERROR:
                    if (mListener != null)
                        mListener.locationError();
                    break;
                case LOCAT_SUCCESS:
                    if (mListener != null)
                        mListener.locationSuccess(info);
                    break;

            }
        }
    };

}
