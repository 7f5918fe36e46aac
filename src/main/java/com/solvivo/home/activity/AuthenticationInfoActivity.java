/*
 * Shows the outcome of a real-name check, together with the masked name and ID number. onCreate
 * reads a type extra to pick the status text and the header and button visibility, then starts
 * LoadInfoTask. That task's background step sends a JSON query built and encrypted by
 * buildRequestParam. The reply is parsed as JSON and through parseXmlToObject; for the pending
 * type, the displayed values come from the intent extras instead. The submit button may open a
 * review web page, and it resets the user info on every click.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.AuthenticationInfoContent;
import com.solvivo.jc.entity.AuthenticationInfoResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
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

public class AuthenticationInfoActivity extends BaseActivity {
	/** 实名认证审核页面, 以城市拼音结尾 (the page J opens too) */
	private static final String webBaseUrl = com.solvivo.jc.ActivityCallback.av;
	TextView completeView;
	TextView userNameView;
	TextView phoneView;
	TextView realNameView;
	TextView idNumberView;
	Button submitButton;
	private UserInfo userInfo;
	private String realName;
	private String idNumber;
	private int type;
	/**
	 * Public and static, starting at 0; only a value of 2 lets the submit button open the review
	 * page.
	 */
	public static int verifyState=0;
	/**
	 * Values of the type extra; any other value leaves the layout's default text and visibility.
	 */
	public static final int TYPE_VERIFIED=1;
	public static final int TYPE_PENDING=2;
	public static final int TYPE_VERIFIED_HIDDEN=3;
	private String encryptedParam;
	private String intentRealName;
	private String intentUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_info);
		mApp.registerActivity(this);
		setTitle("实名认证");
		setLeft1("返回");
		
		bindViews();
		bindListeners();
		userInfo = mApp.getUserInfo();
		String name = StringUtils.hide(userInfo.username, 1, 1);
		userNameView.setText(name);
		String phone = StringUtils.hide(userInfo.soufunmobile, 3, 4);
		phoneView.setText(phone);
		intentRealName = getIntent().getStringExtra("realName");
		intentUserId = getIntent().getStringExtra("userId");
		// A missing type extra defaults to 1, the verified case.
		type = getIntent().getIntExtra("type", 1);
		switch (type) {
		case TYPE_VERIFIED:
			// The header's right part is shown for the verified and pending types; the hidden type
			// keeps it as the layout sets it and removes the submit button instead.
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			completeView.setText("恭喜您已通过实名认证!");
			break;
		case TYPE_PENDING:
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			completeView.setText("您的认证信息正在审核中!");
			break;
		case TYPE_VERIFIED_HIDDEN:
			completeView.setText("恭喜您已通过实名认证!");
			submitButton.setVisibility(View.GONE);
			break;
		}
		// Runs for every type, including pending, whose display ignores the loaded content.
		new LoadInfoTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			// Opening the page needs a non-empty cookie. The URL is webBaseUrl followed by the
			// pinyin code CityDao finds for the user's city name. resetUserInfo below runs after
			// every submit click, whatever verifyState holds.
			if (verifyState == 2) {
				if (StringUtils.isEmpty(mApp.getUserInfo().usersfut_cookie)) {
					ToastUtils.showToast(context, getResources().getString(R.string.usercookienullpompt));
				} else {
					Intent intent = new Intent(context, MyWebViewActivity.class);
					CityDao dao = new CityDao(context);
					intent.putExtra("url", webBaseUrl +dao.queryPinyinCodeByName(mApp.getUserInfo().cityname));
					intent.putExtra("isCookie", true);
					startActivity(intent);
				}
			}
			mApp.resetUserInfo();
			break;

		}
	}

	private void bindViews() {
		completeView = (TextView) findViewById(R.id.tv_complete);
		userNameView = (TextView) findViewById(R.id.tv_userName);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		realNameView = (TextView) findViewById(R.id.tv_realName);
		idNumberView = (TextView) findViewById(R.id.tv_userId);
		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	/**
	 * The dialog is made in the constructor, shown in onPreExecute and dismissed in showResult, so
	 * it covers the whole load.
	 */
	private class LoadInfoTask extends AsyncTask<String, Void, String> {
		Dialog progressDialog;
		private boolean cancelled;

		public LoadInfoTask() {
			super();
			progressDialog = ToastUtils.showProgressDialog(context, "正在加载");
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
					HashMap<String, String> paramsFinal = new HashMap<String, String>();
					// The query carries only AccreditID, CallTime and PassportID. Any exception
					// leaves result null, which ends in the 加载失败 toast.
					paramsFinal.put("messagename", "UserVerifyInfoQuery_V1");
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
					AuthenticationInfoResult temp = JsonParser2.parse(result, AuthenticationInfoResult.class);
					AuthenticationInfoContent content = parseXmlToObject(result, "item", AuthenticationInfoContent.class);
					// Any exception in this block, such as a missing realName extra or a reply
					// without an item, is caught and shown as 加载失败.
					if (type == TYPE_PENDING) {
						realNameView.setText(StringUtils.getStarStr(intentRealName, 1, intentRealName.length() - 1));
						idNumberView.setText(StringUtils.hide(intentUserId, 1, 1));
					} else {
						realName = content.name;
						// The star count follows the name length: for a three-character name,
						// getStarStr gets 1 and 2. The ID number gets the hide counts 4 and 3.
						String real = StringUtils.getStarStr(realName, 1, realName.length() - 1);
						realNameView.setText(real);
						idNumber = content.idnumber;
						String id = StringUtils.hide(idNumber, 4, 3);
						idNumberView.setText(id);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(context, "加载失败");
				}
			} else {
				ToastUtils.showToast(context, "加载失败");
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
	 * Same time format and encryption as the submit request, but it carries no typed input, so
	 * nothing is escaped. A failed encryption returns the earlier encryptedParam value, or null.
	 */
	public String buildRequestParam() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());
		String callTime = dateFormat.format(curDate);
		String jsonString = "{" + "\"AccreditID\":\"" + LogUtils.accreditId + "\"," + "\"CallTime\":\"" + callTime + "\","
				+ "\"PassportID\":\"" + mApp.getUserInfo().soufunid + "\"" + "}";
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

	/**
	 * Creates an mClass instance at each tag equal to nodeName, then fills the public fields named
	 * like the following lowercased tags with their text; the last nodeName element wins. For
	 * AuthenticationInfoContent, showResult reads name and idnumber. Tags without a field are only
	 * logged, and parser errors are rethrown as SolviVoNetException.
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
									// nextText throws for elements with child tags; the fallback
									// stores the parser's current text.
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
		// Null when no field matched, so callers see the same result as when no item was present.
		if (fieldcount == 0) {
			item = null;
		}
		return item;
	}
}
