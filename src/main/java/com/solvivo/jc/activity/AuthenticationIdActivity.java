/*
 * Collects a real name and an ID card number, sends them encrypted to a verification service from
 * a background task, and opens a success, retry or final-failure screen based on the reply.
 * onClick checks the two inputs and stores them in fields. VerifyTask then calls buildRequestJson
 * off the main thread, which reads those fields, builds and encrypts the JSON, and hands it to
 * ImageUploader.request. onPostExecute reads the reply both with JsonParser2 and with parseXml,
 * and uses the XML item when there is one and the JSON message otherwise.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AuthenticationContent;
import com.solvivo.jc.entity.AuthenticationIdResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;

public class AuthenticationIdActivity extends BaseActivity {
	TextView userNameView;
	TextView phoneView;
	EditText realNameEdit;
	EditText idNumberEdit;
	Button submitButton;
	private UserInfo userInfo;
	private String encryptedParam;
	private String realName;
	private String idCardNumber;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_id);
		setTitle("实名认证");
		setLeft1("返回");
		userInfo = mApp.getUserInfo2();
		mApp.trackActivity(this);
		findViews();
		bindListener();
		
		String name = StringUtils.hide(userInfo.soufunname, 1, 1);
		userNameView.setText(name);
		String phone = StringUtils.hide(userInfo.soufunmobile, 3, 4);
		phoneView.setText(phone);
		
		Analytics.EventTracker.trackPage(LogUtils.appName+"-"+LogUtils.appVersion+"-实名认证");
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-实名认证", "点击", "提交");
			realName =realNameEdit.getText().toString().trim();
			idCardNumber = idNumberEdit.getText().toString().trim();
			// The name is checked first: when both fields are empty only the name prompt appears,
			// and no request is sent until both are filled.
			if(StringUtils.isNullOrEmpty(realName)||StringUtils.isNullOrEmpty(idCardNumber)){
				if(StringUtils.isNullOrEmpty(realName)){
					ToastUtils2.showToast(mContext, "请输入真实姓名");
				}else if(StringUtils.isNullOrEmpty(idCardNumber))
					ToastUtils2.showToast(mContext, "请输入身份证号");
			}else {
				new VerifyTask().execute();
			}
			break;
		case R.id.et_realName:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-建材帮-3.0.0-实名认证", "点击", "真实姓名");
			
			break;
		case R.id.et_userId:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-建材帮-3.0.0-实名认证", "点击", "身份证号");
			
			break;
		default:
			break;
		}
		
	}
	
	private void bindListener() {
		submitButton.setOnClickListener(this);
		
	}

	private void findViews() {
		userNameView = (TextView) findViewById(R.id.tv_userName);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		realNameEdit = (EditText) findViewById(R.id.et_realName);
		idNumberEdit = (EditText) findViewById(R.id.et_userId);
		submitButton = (Button) findViewById(R.id.btn_submit);
		
	}
	
	/**
	 * 拼装请求串,并加密
	 */
	public String buildRequestJson(){
		// CallTime is local time formatted to millisecond precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date currDate = new Date(System.currentTimeMillis());
		String currTime = sdf.format(currDate);
		// Only the two typed values pass through escapeJson, so a quote or backslash in them stays
		// inside its JSON string.
		String jsonStr = "{\"RealName\":\"" + escapeJson(realName) + "\","+
				"\"IdCardNumber\":\"" +escapeJson(idCardNumber)+ "\","+
				"\"AccreditID\":\"" +LogUtils.accreditId+ "\","+
				"\"CallTime\":\"" +currTime+ "\"," +
				"\"PassportID\":\"" +mApp.getUserInfo2().soufunid+ "\"," +
				"\"Source\":\"APP" + "\"," +
				"\"CityName\":\"" +mApp.getUserInfo2().cityname+ "\"," +
				"\"Title\":\"认证\"}";
		// Encryption exceptions are printed and swallowed; encryptedParam then keeps its earlier
		// value, which is null before the first success, and that value is sent.
		try {
			encryptedParam = CryptoUtils.encrypt(jsonStr,CryptoUtils.KEY,CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
					
		return encryptedParam;
		
	}

	/** 转义JSON字符串值中的反斜杠和引号 */
	private static String escapeJson(String value) {
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added for each quote would be doubled too. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/* 实名认证 --- 上传信息 */
	private class VerifyTask extends AsyncTask<String, Void, String> {

		/**
		 * The loading dialog is created when the task is constructed on the main thread, and
		 * onPreExecute shows it.
		 */
		Dialog dialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");

		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestVerify(params);
		}

		protected String requestVerify(String[] params) {
			String json = null;
			try {
				// If the task was already cancelled, no request is made and null is returned, just
				// as after any exception; onPostExecute reports null as a failed submission.
				if (!cancelled) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("messagename", "VerifyIdCardInfo_V1");
					param.put("returntype", "2");
					param.put("param", buildRequestJson());
					json = ImageUploader.request(param);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.debug("MainActivity", String.valueOf(result));
					// String解析为XML
					AuthenticationIdResult authenticationIdResult= JsonParser2.parse(result, AuthenticationIdResult.class);
					// parseXml returns null when no field under an item tag was filled, and that
					// is the signal to fall back to the JSON message.
					AuthenticationContent authenticationId = parseXml(result, "item",AuthenticationContent.class);
					if(authenticationId == null){
						if(authenticationIdResult.message!=null){
							// Only the text after the last full-width colon is shown: for "A：B"
							// the toast reads B. With no such colon, index is -1 and the whole
							// message is shown.
							int index = authenticationIdResult.message.lastIndexOf("：");
							String msg = authenticationIdResult.message.substring(index+1);
							ToastUtils2.showToast(mContext, msg);
						}
						
					}else {
						boolean verifyflag = Boolean.parseBoolean(authenticationId.verifyflag);
						int counter = Integer.parseInt(authenticationId.counter);
						if(verifyflag){
							Intent intent = new Intent();
							intent.setClass(AuthenticationIdActivity.this, AuthenticationInfoActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
						}else {
							// Three or more failed attempts open the screen that offers no retry;
							// fewer pass the count on, so AuthenticationErrorActivity can show 3
							// minus it as the chances left.
							if(counter >=3){
								Intent intent = new Intent();
								intent.setClass(AuthenticationIdActivity.this, AuthenticationError1Activity.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent();
								intent.setClass(AuthenticationIdActivity.this, AuthenticationErrorActivity.class);
								intent.putExtra("counter", counter);
								startActivity(intent);
							}
							
						}
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				ToastUtils2.showToast(mContext, "提交失败");
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// requestVerify checks this flag before it builds the request.
			cancelled = true;
		}
	}
	
	/**
	 * 解析xml
	 */
	public static <T> T parseXml(String xml, String itemName,
			Class<T> clazz) throws Exception {
		// Walks XML pull events and fills public fields of clazz by lowercased tag name, so
		// itemName must be lowercase to match. Each START_TAG first sets a matching field on the
		// current item, and only then, if the tag equals itemName, starts a new instance; if there
		// are several item tags, the last one is returned. Example:
		// <item><counter>2</counter></item> creates the item at <item>, sets counter to "2" and
		// returns it with nodecount 1.
		int nodecount = 0;
		T item = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName().toLowerCase();
					if (item != null) {
						try {
							Field f = item.getClass().getField(nodeName);
							if (f != null) {
								nodecount++;
								try{
									f.set(item, parser.nextText());
								}catch(Exception e){
									f.set(item, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (nodeName.equals(itemName)) {
						item = clazz.newInstance();
					}
					break;
				}

				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		return nodecount == 0 ? null : item;
	}
}
