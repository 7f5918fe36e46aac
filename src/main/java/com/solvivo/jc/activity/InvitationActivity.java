/*
 * Shows the user's invitation QR code. On creation it records an analytics event and starts a
 * background task that requests the code using the signed-in user's id and city. When the task
 * finishes, the returned image address is loaded into the view on the main thread. Nothing is
 * shown if the request throws, reports failure or returns an empty address.
 */
package com.solvivo.jc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.TwocodeInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class InvitationActivity extends BaseActivity {

	private ImageView qrCodeView; // 二维码显示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.invitationactivity_layout);
		qrCodeView = (ImageView) findViewById(R.id.iv_code);
		setBaseTitle("邀请下载");
		Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-邀请下载");
		new LoadTwocodeTask().execute();
	}

	private class LoadTwocodeTask extends AsyncTask<String, Void, TwocodeInfo> {

		@Override
		protected TwocodeInfo doInBackground(String... params) {
			return requestTwocode(params);

		}

		@Override
		protected void onPostExecute(TwocodeInfo result) {
			showTwocode(result);
		}

		protected TwocodeInfo requestTwocode(String... params) {
			// The user id and city come from the app's stored user info at the moment the task
			// runs.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("messagename", "GjTwoCode");
			paramsMap.put("soufunid", mApp.getUserInfo2().soufunid);
			paramsMap.put("cityname", mApp.getUserInfo2().cityname);
			TwocodeInfo info = null;
			try {
				// Any exception is printed and leaves info null, which showTwocode treats as no
				// result.
				info = ImageUploader.request(paramsMap, TwocodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		protected void showTwocode(TwocodeInfo result) {
			// The image loads only when issuccess is exactly "1" and twocode is non-empty;
			// otherwise the view keeps what the layout gave it.
			if (result != null && "1".equals(result.issuccess)
					&& !StringUtils.isNullOrEmpty(result.twocode)) {
				ImageLoader2.getInstance().displayImage(mContext,
						result.twocode, qrCodeView);
			}

		}

	}

}
