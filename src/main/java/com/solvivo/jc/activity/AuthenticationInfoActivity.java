/*
 * Shows a signed-in user's real-name verification status. onCreate masks the cached account name
 * and phone, picks the header text and button state from the "type" intent extra, and starts
 * LoadAuthInfoTask. On a background thread the task builds an encrypted, timestamped request
 * parameter and sends it through ImageUploader. Back on the UI thread it reads an item element
 * from the reply with the reflective parseXml and fills in the masked real name and ID number. The
 * submit button opens a web page only when the static submitState is 2, and it clears the app's
 * cached user info on every press.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.CryptoUtils;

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
 * 实名认证用户信息
 */
public class AuthenticationInfoActivity extends BaseActivity {
	
	public static final int TYPE_PASSED = 1; //认证通过的状态
	public static final int TYPE_REVIEWING = 2; //认证审核中的状态
	public static final int TYPE_PASSED_LOCKED = 3; //认证通过锁定的状态
	/**
	 * 标识认证状态
	 */
	public static int submitState; 
	
	/**
	 * Filled by bindViews, which onCreate must call before the switch writes to completeView or
	 * the task writes the name and ID views.
	 */
	TextView completeView; 
	TextView userNameView; 
	TextView phoneView; 
	TextView realNameView; 
	TextView userIdView; 
	Button submitButton;
	
	private UserInfo userInfo;
	
	private String realName; //认证中的姓名
	private String userId; //认证中的身份证号
	private int authType; //认证的状态类型，1-认证通过，2-认证提交中，3-认证通过锁定
	private String encryptedParam; //加密后的参数

	private String verifiedName; //以认证通过的姓名
	private String idNumber; //以前通过的身份证号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_info);
		mApp.trackActivity(this);
		setTitle("实名认证");
		setLeft1("返回");
		bindViews();
		bindListeners();
		
		userInfo = mApp.getUserInfo2();
		String name = StringUtils.hide(userInfo.soufunname, 1, 1);
		userNameView.setText(name);
		String phone = StringUtils.hide(userInfo.soufunmobile, 3, 4);
		phoneView.setText(phone);
		// Both extras are read only in the TYPE_REVIEWING branch of handleResult and may be null
		// when the caller did not supply them.
		realName = getIntent().getStringExtra("realName");
		userId = getIntent().getStringExtra("userId");
		//默认为认证通过的状态
		authType = getIntent().getIntExtra("type", 1);
		
		// Types 1 and 2 call closeLeft(true) and keep the submit button visible, type 3 hides the
		// button, and any other value leaves the layout's default header text.
		switch (authType) {
		case TYPE_PASSED:
			closeLeft(true);
			completeView.setText("恭喜您已通过实名认证!");
			break;
		case TYPE_REVIEWING:
			closeLeft(true);
			completeView.setText("您的认证信息正在审核中!");
			break;
		case TYPE_PASSED_LOCKED:
			completeView.setText("恭喜您已通过实名认证!");
			submitButton.setVisibility(View.GONE);//认证过了,不能再认证了
			break;
		default:
			break;
		}
		
		new LoadAuthInfoTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			// The web page needs the user's cookie, so without one a toast is shown instead; in
			// either case the cache is cleared below.
			if (submitState == 2){ //提交中,点击后会跳转到提交审核页
				if(!StringUtils.isNullOrEmpty(mApp.getUserInfo2().usersfut_cookie)){
					Intent intent=new Intent(mContext, MyWebViewActivity.class);
					CityDao cityDao = new CityDao(mContext);
					intent.putExtra("url", av+cityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
					intent.putExtra("isCookie", true);
					startActivity(intent);
				}else{
					ToastUtils2.showToast(mContext, getResources().getString(R.string.usercookienullpompt));
				}
			}
			// Runs for every btn_submit press, whether or not the web page was opened.
			mApp.clearUserInfoCache();
			break;
		default:
			break;
		}
	}
	
	private void bindViews() {
		completeView = (TextView)findViewById(R.id.tv_complete);
		userNameView = (TextView)findViewById(R.id.tv_userName);
		phoneView = (TextView)findViewById(R.id.tv_phone);
		realNameView = (TextView)findViewById(R.id.tv_realName);
		userIdView = (TextView)findViewById(R.id.tv_userId);
		submitButton = (Button)findViewById(R.id.btn_submit);
	}
	private void bindListeners() {
		submitButton.setOnClickListener(this);
	}
	
	public String buildEncryptedParam() {
		// Millisecond precision, so two calls in the same second still produce different CallTime
		// values.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String callTime = sdf.format(curDate);
		
		// Values are concatenated into the JSON text as they are, with no escaping.
		String json = new StringBuilder()
				.append("{")
				.append("\"AccreditID\":\"").append(LogUtils.accreditId).append("\"")
				.append(",")
				.append("\"CallTime\":\"").append(callTime).append("\"")
				.append(",")
				.append("\"PassportID\":\"").append(mApp.getUserInfo2().soufunid).append("\"")
				.append("}")
				.toString();
		
		try {
			// CryptoUtils.KEY is passed for both key arguments. On any exception the stack trace
			// is printed and the method returns whatever encryptedParam already held, which is
			// null on the first call.
			encryptedParam = CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY);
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
	
	/**
	 * Walks the start tags. Once a tag equal to beanName appears, each later tag whose lower-cased
	 * name matches a public String field of cls is copied into a fresh instance. beanName is
	 * compared with a lower-cased tag name, so it must be given in lower case. Example:
	 * "<r><item><name>A</name><idnumber>B</idnumber></item></r>" with "item" creates the bean at
	 * item and sets name and idnumber, giving nodecount 2. If no field was set, the result is
	 * null.
	 */
	public static <T> T parseXml(String pullxml, String beanName, Class<T> cls)
			throws Exception {
		try {
			T result = null;
			int nodecount = 0;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(pullxml));
	
			// 获取事件类型
			int eventType = parser.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName().toLowerCase();
	
					// Field lookup runs before the beanName check, so the bean's own tag is never
					// treated as a field of the new instance. A later matching tag replaces the
					// bean with a new one.
					if (result != null) {
						try {
							// getField finds only public fields; unmatched tag names throw
							// NoSuchFieldException, which is printed and skipped.
							Field f = result.getClass().getField(name);
							if (f != null) {
								nodecount++;
								try {
									// nextText moves the parser to the END_TAG; if it fails, the
									// current event's text is used instead.
									f.set(result, parser.nextText());
								} catch (Exception e) {
									f.set(result, parser.getText());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
					if (name.equals(beanName)) {
						result = cls.newInstance();
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return nodecount == 0 ? null : result;
		} catch (Exception e) {
			e.printStackTrace();
			// Every parse failure is rethrown as SolviVoNetException, so callers see a single
			// exception type.
			throw new SolviVoNetException(e.getMessage(), e);
		}
	}	
	
	private class LoadAuthInfoTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Created when the task is constructed, which happens on the UI thread in onCreate.
		 */
		Dialog loadingDialog = ToastUtils2.createLoadingDialog(mContext, "正在加载");
		private boolean cancelled;
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return requestAuthInfo(params);
		}
		
		protected String requestAuthInfo(String[] params) {
			String result = null;
			// The flag is checked once, before the request, so a cancel arriving during the
			// network call does not stop it.
			if (!cancelled) {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("messagename", "UserVerifyInfoQuery_V1");
					param.put("returntype", "2");
					// execute() is called with no arguments, so params is empty and unused; only
					// the encrypted parameter carries user data.
					param.put("param", buildEncryptedParam());
							
					// Any exception leaves result null, which handleResult turns into the
					// load-failure toast.
					result = ImageUploader.request(param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected void handleResult(String json) {
			super.onPostExecute(json);
			// The dialog is dismissed before parsing, so it closes on both success and failure.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (json != null) {
				try {
					LogUtils.debug("MainActivity", json);
					AuthenticationInfoResult o = JsonParser2.parse(json, AuthenticationInfoResult.class);
					AuthenticationInfoContent content = parseXml(json, "item", AuthenticationInfoContent.class);
					
					// While under review the name and id come from the intent extras; otherwise
					// they come from the server response. A null extra or a null content throws
					// and is caught below, which shows a load-failure toast.
					if (authType == TYPE_REVIEWING) { //认证审核中的状态
						String name = StringUtils.hide(realName, 1, 0);
						realNameView.setText(name);
						String id = StringUtils.hide(userId, 1, 1);
						userIdView.setText(id);
					} else { //认证通过的状态
						verifiedName = content.name; //获取认证中的姓名
						String name = StringUtils.hide(verifiedName, 1, 0);
						realNameView.setText(name);
						idNumber = content.idnumber; //获取认证过的身份证号
						// The passed-state ID is masked with (4, 3), while the reviewing branch
						// uses (1, 1) on the intent value.
						String id = StringUtils.hide(idNumber, 4, 3);
						userIdView.setText(id);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils2.showToast(mContext, "加载失败");
				}
			} else {
				ToastUtils2.showToast(mContext, "加载失败");
			}
		}
		
		protected void onCancelled() {
			super.onCancelled();
			// Also sets cancelled so that requestAuthInfo skips the request if it has not started
			// yet.
			this.cancel(true);
			cancelled = true;
		}
	}
}
