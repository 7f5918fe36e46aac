/*
 * Shows a QR code for inviting downloads. onCreate builds the screen and starts QrCodeTask. Its
 * background step asks ApiClient for a GjTwoCode message using the logged-in user's soufunid and
 * cityname, and its UI-thread step loads the returned image URL into qrCodeView. A failed or
 * unsuccessful request leaves the view unchanged.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.TwocodeInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请下载页
 */
public class InvitationActivity extends BaseActivity {

	private ImageView qrCodeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.invitationactivity_layout);
		qrCodeView = (ImageView) findViewById(R.id.iv_code);
		setHeaderTitle("邀请下载");
		setLeft1("返回");
		new QrCodeTask().execute();
	}

	/**
	 * 网络请求
	 */
	private class QrCodeTask extends AsyncTask<String, Void, TwocodeInfo> {

		@Override
		protected TwocodeInfo doInBackground(String... params) {
			TwocodeInfo info = requestQrCode(params);
			return info;
		}

		@Override
		protected void onPostExecute(TwocodeInfo result) {
			showQrCode(result);
		}
		/**
		 * 获取二维码接口
		 */
		protected TwocodeInfo requestQrCode(String... params) {
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("messagename", "GjTwoCode");
			// getUserInfo() must return non-null here, since both fields are read from it on the
			// background thread.
			parames.put("soufunid", mApp.getUserInfo().soufunid);
			parames.put("cityname", mApp.getUserInfo().cityname);
			
			TwocodeInfo info;
			try {
				// Any exception from the request becomes a null result.
				info = ApiClient.request(parames, TwocodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				info = null;
			}

			return info;
		}

		/**
		 * 显示二维码图片
		 */
		protected void showQrCode(TwocodeInfo result) {
			// Nothing is shown unless issuccess is exactly the string "1" and twocode is
			// non-empty; twocode is used as the image URI.
			if (result != null && "1".equals(result.issuccess)) {
				if (!StringUtils.isNullOrEmpty(result.twocode)) {
					ImageLoader.getInstance().displayImage(result.twocode, qrCodeView);
				}
			}
		}
	}
}
