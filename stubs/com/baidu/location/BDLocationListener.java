// Stand-in for the Baidu location SDK: receives the results of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	/** location is null when there is no fix. */
	void onReceiveLocation(BDLocation location);
}
