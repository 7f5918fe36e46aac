/*
 * Collects a real name and ID card number, submits them for verification and opens a follow-up
 * screen chosen by the reply. onClick checks both inputs and starts VerifyIdTask. Its background
 * step calls buildRequestParam, which reads the realName and idNumber fields onClick has just set,
 * builds a JSON string and encrypts it. The reply is read twice: as JSON for a message, and
 * through parseXmlToObject for an item whose verifyflag and counter decide the next screen.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.activity.AuthenticationError1Activity;
import com.solvivo.jc.activity.AuthenticationErrorActivity;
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
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 输入身份证信息页
 */
public class AuthenticationIdActivity extends BaseActivity {
	EditText realNameInput;
	EditText idNumberInput;
	Button submitButton;
	TextView userNameView;
	TextView phoneView;
	private UserInfo userInfo;
	private String realName;
	private String idNumber;
	private Dialog dialog;
	private String encryptedParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_id);
		setTitle("实名认证");
		setLeft1("返回");
		userInfo = mApp.getUserInfo();
		mApp.registerActivity(this);
		bindViews();
		bindListeners();
		// The header shows the logged-in account, not the typed input; hide gets the counts 1,1
		// for the name and 3,4 for the phone.
		String name = StringUtils.hide(userInfo.username, 1, 1);
		userNameView.setText(name);
		String phone = StringUtils.hide(userInfo.soufunmobile, 3, 4);
		phoneView.setText(phone);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-实名认证", "点击", "提交");
			// Both inputs are trimmed, so whitespace alone counts as empty; the name is checked
			// first, so with both empty only the name prompt appears. The values stay in fields
			// because buildRequestParam reads them later on the background thread.
			realName = realNameInput.getText().toString().trim();
			idNumber = idNumberInput.getText().toString().trim();
			if (StringUtils.isEmpty(realName) || StringUtils.isEmpty(idNumber)) {
				if (StringUtils.isEmpty(realName)) {
					ToastUtils.showToast(context, "请输入真实姓名");
				} else if (StringUtils.isEmpty(idNumber)) {
					ToastUtils.showToast(context, "请输入身份证号");
				}
			} else {
				new VerifyIdTask().execute();
			}
			break;

		case R.id.et_realName:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-装修帮-3.0.0-实名认证", "点击", "真实姓名");
			break;
		case R.id.et_userId:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-装修帮-3.0.0-实名认证", "点击", "身份证号");
			break;
		}
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	private void bindViews() {
		userNameView = (TextView) findViewById(R.id.tv_userName);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		realNameInput = (EditText) findViewById(R.id.et_realName);
		idNumberInput = (EditText) findViewById(R.id.et_userId);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * The dialog is made in the constructor on the UI thread, shown in onPreExecute and dismissed
	 * in showResult, so it covers the whole request.
	 */
	private class VerifyIdTask extends AsyncTask<String, Void, String> {
		Dialog progressDialog;
		private boolean cancelled;

		public VerifyIdTask() {
			super();
			progressDialog = ToastUtils.showProgressDialog(context, "正在提交...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestInBackground(params);
		}

		protected String requestInBackground(String[] param) {
			String result = null;
			if (!cancelled) {
				try {
					// Any exception here leaves result null, which showResult turns into the 提交失败
					// toast.
					HashMap<String, String> paramsFinal = new HashMap<String, String>();
					paramsFinal.put("messagename", "VerifyIdCardInfo_V1");
					paramsFinal.put("returntype", "2");
					String params = buildRequestParam();
					paramsFinal.put("param", params);
					result = ApiClient.request(paramsFinal);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.debug("MainActivity", result);
					AuthenticationIdResult temp = JsonParser2.parse(result, AuthenticationIdResult.class);
					// A null content means the reply held no item with a matching field, so only
					// the JSON message can be shown.
					AuthenticationContent content = parseXmlToObject(result, "item", AuthenticationContent.class);
					if (content == null) {
						if (temp.message != null) {
							// Keeps the text after the last full-width colon: "提交失败：姓名不符" becomes
							// "姓名不符"; with no colon, lastIndexOf gives -1 and substring(0) keeps
							// the whole message.
							int index = temp.message.lastIndexOf("：");
							String msg = temp.message.substring(index + 1);
							ToastUtils.showToast(context, msg);
						}
					} else {
						// parseBoolean is true only for "true", ignoring case, so null counts as
						// not verified. A missing or non-numeric counter makes parseInt throw
						// before the branch; the catch below logs it and no screen opens, even
						// when verified.
						boolean verifyflag = Boolean.parseBoolean(content.verifyflag);
						int counter = Integer.parseInt(content.counter);
						if(verifyflag){
							Intent intent = new Intent();
							intent.setClass(AuthenticationIdActivity.this, AuthenticationInfoActivity.class);
							intent.putExtra("type", AuthenticationInfoActivity.TYPE_VERIFIED);
							startActivity(intent);
						}else{
							// A counter of 3 or more opens the first error screen without a count;
							// below that, say 2, the count goes to the other error screen under
							// the key counter.
							if(counter >= 3){
								Intent intent = new Intent();
								intent.setClass(AuthenticationIdActivity.this, AuthenticationError1Activity.class);
								startActivity(intent);
							}else{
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
			} else {
				ToastUtils.showToast(context, "提交失败");
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Only RealName and IdCardNumber pass through escapeJson; the other values are concatenated as
	 * they are. The encrypted text is stored in encryptedParam, so a failed encryption returns
	 * whatever that field already held, which is null before any success.
	 */
	public String buildRequestParam() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());
		String callTime = dateFormat.format(curDate);
		String jsonString = "{" + "\"RealName\":\"" + escapeJson(realName) + "\"," + "\"IdCardNumber\":\"" + escapeJson(idNumber) + "\","
				+ "\"AccreditID\":\"" + LogUtils.accreditId + "\"," + "\"CallTime\":\"" + callTime + "\","
				+ "\"PassportID\":\"" + mApp.getUserInfo().soufunid + "\"," + "\"Source\":\"APP\","
				+ "\"CityName\":\"" + mApp.getUserInfo().cityname + "\"," + "\"Title\":\"认证\"" + "}";
		try {
			encryptedParam = CryptoUtils.encrypt(jsonString, CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedParam;
	}

	// 转义用户输入中的反斜杠和引号，避免破坏json结构
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added for a quote would be doubled too. So a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Walks the events once. A start tag equal to nodeName creates a new mClass instance, and each
	 * later start tag, lowercased, is matched to a public field of that name and set to the
	 * element's text. For example, <item><counter>2</counter></item> sets counter to "2". A later
	 * nodeName tag replaces the instance, so the last one wins. Tags with no field are only
	 * logged, and nodeName must be lowercase to match. Parser errors are rethrown as
	 * SolviVoNetException.
	 */
	public static <T> T parseXmlToObject(String xml, String nodeName, Class<T> mClass) throws Exception {
		T item = null;
		int fieldcount = 0;
		try {
			XmlPullParser pull = Xml.newPullParser();
			pull.setInput(new StringReader(xml)); // 传入需要解析的xml字符串

			int event = pull.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = pull.getName().toLowerCase();
					if (item != null) {
						try {
							Field field = item.getClass().getField(tagName);
							if (field != null) {
								fieldcount++;
								try {
									// nextText throws when the element holds child tags; the
									// fallback stores the parser's current text instead.
									field.set(item, pull.nextText());
								} catch (Exception e) {
									field.set(item, pull.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (tagName.equals(nodeName)) {
						item = mClass.newInstance();
					}
					break;
				default:
					break;
				}
				event = pull.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// Null when no field was matched, including when no nodeName tag appeared.
		if (fieldcount == 0) {
			item = null;
		}
		return item;
	}
}
