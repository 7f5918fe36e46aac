/*
 * Shows a wallet screen that fills the total, frozen and withdrawable amounts from a background
 * request each time the screen resumes, and offers a settings popup and a withdraw row. Both paths
 * run chains of AsyncTasks in which each task starts the next from its result handler: withdraw
 * runs the city list check, then the pay-password check, then ID-card verification. Settings items
 * jump straight to ID-card verification. The last handler picks the next screen from the shared
 * actionType field. All tasks share loadingDialog, so a dialog shown by one task may be dismissed
 * by a later one. Every request parameter is a JSON string with the current time, encrypted by
 * CryptoUtils.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.ActivityCallback;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.CityItem;
import com.solvivo.jc.entity.Citys;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.MyMoneyResult;
import com.solvivo.jc.entity.ResultMyMoneyCount;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;

/**
 *     钱包主界面
 */
public class MyMoneyActivity extends BaseActivity {
	private LinearLayout settingLayout;
	private LinearLayout withdrawLayout;
	private LinearLayout shouzhiMingxiLayout;
	private TextView backText;
	private TextView balanceText;
	private TextView usableText;
	private TextView freezeText;
	/**
	 * Holds the most recent encrypted parameter; both build methods overwrite it, and if
	 * encryption throws, the earlier value, or null on the first call, is returned instead.
	 */
	private String encryptedParam;
	/**
	 * Withdrawable amount exactly as the server sent it, or "?" after a failed balance load; null
	 * until the first balance result arrives. The withdraw click checks it, and it is passed on to
	 * VerifyReChargeActivity.
	 */
	private String usableMoney;
	/**
	 * Shared by all four tasks; each show replaces the reference, and handlers dismiss whatever
	 * dialog it points to at that moment.
	 */
	private Dialog loadingDialog;
	/**
	 * 1 means real-name, 2 bank card and 3 withdraw; it is set on click and read only later, when
	 * the ID-card verification result arrives.
	 */
	private int actionType;
	private MoreOptionsPopup moreOptionsPopup;
	/**
	 * Bottom padding in pixels, set only when applyMeizuPadding detects the brand.
	 */
	private int navBarPadding;
	/**
	 * One listener serves both the page views and the popup buttons, dispatching on view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.ll_header_right:
				finish();
				break;
			case R.id.ll_setting:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "我的钱", "点击", "设置");
				// A new popup is built on every click and given this same listener, so its buttons
				// land in the cases below.
				moreOptionsPopup = new MoreOptionsPopup(MyMoneyActivity.this, clickListener);
				moreOptionsPopup.showAtLocation((View) findViewById(R.id.ll_mymoney), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_shiming:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "设置", "点击", "实名认证");
				moreOptionsPopup.dismiss();
				// Must be set before the task starts, because handleVerifyResult reads it after
				// the network round trip.
				actionType = 1;
				new IdCardVerifyTask().execute(new String[0]);
				break;
			case R.id.btn_bankcard:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "设置", "点击", "我的银行卡");
				moreOptionsPopup.dismiss();
				actionType = 2;
				new IdCardVerifyTask().execute(new String[0]);
				break;
			case R.id.btn_password:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "设置", "点击", "管理支付密码");
				moreOptionsPopup.dismiss();
				// The password screen opens only when a network connection is reported; otherwise
				// a message is shown and nothing starts.
				if (ToastUtils2.isNetworkAvailable(mContext)) {
					Intent intentpassword = new Intent(MyMoneyActivity.this, SetPayPasswordActivity.class);
					startActivity(intentpassword);
				} else {
					ToastUtils2.showMessage(mContext, "网络连接有异常，请稍后再试！");
				}
				break;
			case R.id.btn_problem:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "设置", "点击", "常见问题");
				moreOptionsPopup.dismiss();
				Intent intentweb = new Intent(MyMoneyActivity.this, MyMoneyReminderActivity.class);
				intentweb.putExtra("type", "mymoney");
				startActivity(intentweb);
				break;
			case R.id.btn_mymoney_cancel:
				moreOptionsPopup.dismiss();
				break;
			case R.id.ll_withdraw:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "我的钱", "点击", "提现");
				actionType = 3;
				// An exact "0.00" blocks with a no-cash toast, and "?" marks a failed balance
				// load. Any other value, including null before the first load, starts the chain;
				// for example "12.50" runs CityListTask.
				if (!StringUtils.isNullOrEmpty(usableMoney) && "0.00".equals(usableMoney)) {
					ToastUtils2.showToast(mContext, "无可用现金", Toast.LENGTH_SHORT);
				} else if (!StringUtils.isNullOrEmpty(usableMoney) && "?".equals(usableMoney)) {
					ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
				} else {
					new CityListTask().execute(new String[0]);
				}

				break;
			case R.id.ll_szmx:
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "我的钱", "点击", "收支明细");
				Intent intent = new Intent(getApplicationContext(), ShouZhiMingXiActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mymoney);
		closeTitle();
		// Views must be looked up before listeners are bound, since bindClickListeners
		// dereferences these fields.
		findViews();
		bindClickListeners();
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "我的钱");
	}

	private void bindClickListeners() {
		shouzhiMingxiLayout.setOnClickListener(clickListener);
		withdrawLayout.setOnClickListener(clickListener);
		settingLayout.setOnClickListener(clickListener);
		backText.setOnClickListener(clickListener);
	}

	private void findViews() {
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
		backText = (TextView) findViewById(R.id.tv_back);
		withdrawLayout = (LinearLayout) findViewById(R.id.ll_withdraw);
		shouzhiMingxiLayout = (LinearLayout) findViewById(R.id.ll_szmx);
		balanceText = (TextView) findViewById(R.id.tv_balance);
		usableText = (TextView) findViewById(R.id.tv_useable);
		freezeText = (TextView) findViewById(R.id.tv_freeze);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the amounts refresh after returning from the password or
		// withdraw screens.
		new AccountBalanceTask().execute(new String[0]);
		super.onResume();
	}

	/*
	 * 含授权ID的参数，用于获取城市列表
	 */
	public String buildAccreditParam() {
		// Millisecond timestamp sent as CallTime in the JSON below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date now = new Date(System.currentTimeMillis());
		String time = format.format(now);
		// Builds {"AccreditID":…,"CallTime":…} by concatenation; only CityListTask uses this
		// variant.
		String param = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"CallTime\":\"" + time + "\"}";
		try {
			// CryptoUtils.KEY is passed for both key arguments; on any exception the trace is
			// printed and encryptedParam keeps its previous value.
			encryptedParam = CryptoUtils.encrypt(param, CryptoUtils.KEY, CryptoUtils.KEY);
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
	/*
	 * 包含通行证ID的参数，获取余额，我的银行卡h5，实名认证等
	 */
	public String buildPassportParam() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date now = new Date(System.currentTimeMillis());
		String time = format.format(now);
		// Same as buildAccreditParam but adds PassportID from the current user info; used by the
		// balance, pay-password and ID-card requests.
		String param = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\"" + mApp.getUserInfo2().soufunid + "\",\"CallTime\":\"" + time + "\"}";
		try {
			encryptedParam = CryptoUtils.encrypt(param, CryptoUtils.KEY, CryptoUtils.KEY);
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
	@SuppressLint("NewApi")
	public boolean applyMeizuPadding() {//底部按钮在底栏之上
		boolean meizu = false;
		// Exact, case-sensitive brand match. 48 dp becomes pixels with rounding: at density 3.0,
		// 48*3+0.5 = 144.5, which truncates to 144.
		if (Build.BRAND.equals("Meizu")) {
			float density = AgentApp.getInstance().getResources().getDisplayMetrics().density;
			navBarPadding = (int) (48 * density + 0.5f);
			meizu = true;
		}
		return meizu;
	}
	/**
	 * Bottom sheet of settings choices, shown over a dimmed background.
	 */
	public class MoreOptionsPopup extends PopupWindow {

		private View contentView;
		private Button bankcardButton;
		private Button cancelButton;
		private Button realNameButton;
		private Button passwordButton;
		private Button problemButton;

		@SuppressLint("NewApi")
		public MoreOptionsPopup(Activity context, View.OnClickListener itemOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.alert_dialog_mymoney, null);
			bankcardButton = (Button) contentView.findViewById(R.id.btn_bankcard);
			passwordButton = (Button) contentView.findViewById(R.id.btn_password);
			problemButton = (Button) contentView.findViewById(R.id.btn_problem);
			realNameButton = (Button) contentView.findViewById(R.id.btn_shiming);
			cancelButton = (Button) contentView.findViewById(R.id.btn_mymoney_cancel);
			// Cancel dismisses directly rather than going through itemOnClick.
			cancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});
			problemButton.setOnClickListener(itemOnClick);
			bankcardButton.setOnClickListener(itemOnClick);
			passwordButton.setOnClickListener(itemOnClick);
			realNameButton.setOnClickListener(itemOnClick);
			setContentView(contentView);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable lets the popup receive key events such as back.
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottom);
			// Translucent black fills the area around the sheet, giving the dimmed look.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);
			// On release, a touch above the top of ll_pop counts as outside the sheet and
			// dismisses it; for example, with ll_pop's top at 800 px, releasing at y=300 closes
			// the popup. Returning true consumes every touch on the content view.
			contentView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					int height = contentView.findViewById(R.id.ll_pop).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
			// Lifts the buttons above the on-screen navigation bar on the detected brand.
			if (applyMeizuPadding())
			{
				contentView.setPadding(0, 0, 0, navBarPadding);
			}
		}

	}
	/*
	 *
	 * 异步任务，获取账户余额,冻结金额，可用现金
	 *
	 */
	private class AccountBalanceTask extends AsyncTask {

		/**
		 * Set in onCancelled; fetchAccountBalance skips the request when it is true and returns
		 * null.
		 */
		private boolean cancelled;

		@Override
		protected String doInBackground(Object... params) {
			// Callers pass new String[0], which becomes the varargs array itself, so the cast to
			// String[] succeeds.
			return fetchAccountBalance((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleAccountResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request and dismissed in handleAccountResult.
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
		}

		protected String fetchAccountBalance(String... params) {
			String result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("messagename", "GetUserAccount_V1");
					paramsMap.put("returntype", "2");
					paramsMap.put("param", buildPassportParam());
					// Any exception leaves result null, which the handler treats as a network
					// failure.
					result = ImageUploader.request(paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		protected void handleAccountResult(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					MyMoneyResult list = JsonParser2.parse(result, MyMoneyResult.class);
					// Reads the response as XML and maps the children of <content> onto Content
					// fields. If no field matched, parseXml returns null, the next line throws,
					// and the catch shows "?" for all three amounts.
					Content content = parseXml(result, "content", Content.class);
					balanceText.setText(content.balancefortotal);
					freezeText.setText(content.balanceforfreeze);
					usableMoney = content.balanceforkiting;
					usableText.setText(content.balanceforkiting);
				} catch (Exception e) {
					e.printStackTrace();
					balanceText.setText("?");
					freezeText.setText("?");
					usableText.setText("?");
					// Storing "?" makes a later withdraw click show the network toast instead of
					// starting the chain.
					usableMoney = usableText.getText().toString();
				}
			} else {
				balanceText.setText("?");
				freezeText.setText("?");
				usableText.setText("?");
				usableMoney = usableText.getText().toString();
				ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
			}

		}

		@Override
		protected void onCancelled() {
			// Calls cancel(true) again and raises the flag that the fetch method checks.
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Walks start tags with a pull parser. When a tag whose lowercased name equals root appears,
	 * it creates a bean through the no-argument constructor, and every later start tag whose
	 * lowercased name matches a public field gets the element text. For example,
	 * <content><BalanceForTotal>10.00</BalanceForTotal></content> with root "content" sets
	 * balancefortotal to "10.00" and returns the bean. A second root tag replaces the bean while
	 * nodecount keeps counting.
	 */
	public static <T> T parseXml(String xml, String root, Class<T> clazz) throws Exception {
		T bean = null;
		int nodecount = 0;
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();// 取得事件类型
			while (eventType != XmlPullParser.END_DOCUMENT) {// 如果不到文档末尾
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName().toLowerCase();
					try {
						if (bean != null) {
							// 按小写节点名匹配公有字段
							Field field = bean.getClass().getField(nodeName);
							if (field != null) {
								nodecount++;
								try {
									// Fields are set with a String, so matched fields must accept
									// String values.
									field.set(bean, xmlPullParser.nextText());
								} catch (Exception e1) {
									field.set(bean, xmlPullParser.getText());
								}
							}
						}
					} catch (Exception e) {
						// 没有对应字段的节点被忽略
					}
					// nodeName is lowercased, but root is compared as given, so root must be
					// lowercase to match.
					if (nodeName.equals(root)) {
						bean = clazz.newInstance();
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error is rethrown wrapped in SolviVoNetException with the original as its
			// cause.
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// Returns null when no field was set, even if the root tag was found.
		if (nodecount == 0) {
			return null;
		}

		return bean;
	}
	/*
	 *
	 * 异步任务，获取城市列表
	 */
	private class CityListTask extends AsyncTask {

		private boolean cancelled;

		@Override
		protected String doInBackground(Object... params) {
			return fetchCityList((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleCityListResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog stays open through PayPasswordCheckTask, which shows none of its own,
			// until a later handler dismisses it.
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
		}

		protected String fetchCityList(String... params) {
			String result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("messagename", "GetCityList_V1");
					paramsMap.put("returntype", "2");
					// Uses the accredit-only parameter, with no PassportID.
					paramsMap.put("param", buildAccreditParam());
					result = ImageUploader.request(paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		protected void handleCityListResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					Citys citys = JsonParser2.parse(result, Citys.class);
					// Each "item" entry in the response becomes a CityItem.
					ArrayList<CityItem> citysItems = JsonParser2.parseList(result, "item", CityItem.class);
					Boolean isCurrentCity = false;
					// Scans every item with no early exit; the flag is true if the user's city
					// name equals any item name. A null city name throws and lands in the catch,
					// which shows the network toast.
					for (CityItem cityItem:citysItems ) {
						if (mApp.getUserInfo2().cityname.equals(cityItem.name)) {
							LogUtils.d("MainActivity", mApp.getUserInfo2().cityname);
							isCurrentCity = true;
						}
					}
					// Only for an opened city does the chain continue, and then the loading dialog
					// is left showing.
					if (isCurrentCity) {//在生活开通的城市
						//异步任务，获取是否设置了支付密码
						new PayPasswordCheckTask().execute(new String[0]);
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "你当前城市未开通提现，请联系客服", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
				}
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils2.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}
	/*
	 *
	 * 异步任务，用于判断是否已经设置支付密码
	 */
	private class PayPasswordCheckTask extends AsyncTask {

		private boolean cancelled;

		@Override
		protected String doInBackground(Object... params) {
			return fetchPayPasswordStatus((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePayPasswordResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			// No dialog here; the one from CityListTask stays visible.
			super.onPreExecute();
		}

		protected String fetchPayPasswordStatus(String... params) {
			String result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("messagename", "GetUserPayPasswordIsSet_V1");
					paramsMap.put("returntype", "2");
					paramsMap.put("param", buildPassportParam());
					result = ImageUploader.request(paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		protected void handlePayPasswordResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					ResultMyMoneyCount resultMyMoneyCount = JsonParser2.parse(result, ResultMyMoneyCount.class);
					LogUtils.d("MainActivity", resultMyMoneyCount.toString());
					// "false" opens SetPayPasswordActivity, "true" continues to ID-card
					// verification with the dialog still open, and any other content shows the
					// server message. A null content throws, and the catch only dismisses the
					// dialog.
					if (resultMyMoneyCount.content.equals("false")) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						Intent intent = new Intent(MyMoneyActivity.this, SetPayPasswordActivity.class);
						startActivity(intent);
					} else if (resultMyMoneyCount.content.equals("true")){
						new IdCardVerifyTask().execute(new String[0]);
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, resultMyMoneyCount.message, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！", Toast.LENGTH_SHORT);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}
	/*
	 *
	 * 异步任务，含passportid用于验证身份证
	 */
	private class IdCardVerifyTask extends AsyncTask {

		private boolean cancelled;

		@Override
		protected String doInBackground(Object... params) {
			return fetchIdCardStatus((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleVerifyResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the withdraw chain the dialog is still open and is reused; when coming from the
			// settings popup, the earlier dialog has been dismissed, so a new one is shown.
			if (!loadingDialog.isShowing()) {
				loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
			}
		}

		protected String  fetchIdCardStatus(String... params) {
			String result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("messagename", "IsUserIdCardVerified_V1");
					paramsMap.put("returntype", "2");
					paramsMap.put("param", buildPassportParam());
					result = ImageUploader.request(paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		protected void handleVerifyResult(String result) {
			super.onPostExecute(result);
			// Dismisses whichever dialog is current, ending the loading state for the whole chain.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					ResultMyMoneyCount resultMyMoneyCount = JsonParser2.parse(result, ResultMyMoneyCount.class);
					LogUtils.d("MainActivity", resultMyMoneyCount.toString());
					// When content is "false", withdraw goes to VerifyReChargeActivity with the
					// withdrawable amount, and the other actions go to AuthenticationIdActivity.
					if (resultMyMoneyCount.content.equals("false")) {
						if (actionType == 3) {
							Intent intent = new Intent(MyMoneyActivity.this, VerifyReChargeActivity.class);
							intent.putExtra("useableMoney", usableMoney);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MyMoneyActivity.this, AuthenticationIdActivity.class);
							// A static field is set before starting, so the target activity can
							// read it.
							AuthenticationInfoActivity.submitState = 1;
							startActivity(intent);
						}
					} else if (resultMyMoneyCount.content.equals("true")){
						// When content is "true", action 1 opens the info screen with type 3, and
						// actions 2 and 3 open a cookie-based web page; both web pages need a
						// non-empty user cookie.
						if (actionType == 1) {
							Intent intent = new Intent(MyMoneyActivity.this, AuthenticationInfoActivity.class);
							intent.putExtra("type", 3);
							startActivity(intent);
						} else if (actionType == 2) {
							if (!StringUtils.isNullOrEmpty(mApp.getUserInfo2().usersfut_cookie)) {
								Intent intent = new Intent(mContext, MyWebViewActivity.class);
								intent.putExtra("isCookie", true);
								CityDao dao = new CityDao(mContext);
								// The URL is the bank-card base followed by the pinyin code that
								// CityDao finds for the user's city name.
								intent.putExtra("url", ActivityCallback.bankCardUrl + dao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
								startActivity(intent);
							} else {
								ToastUtils2.showMessage(mContext, getResources().getString(R.string.usercookienullpompt));
							}
						} else if (actionType == 3) {
							if (!StringUtils.isNullOrEmpty(mApp.getUserInfo2().usersfut_cookie)) {
								Intent intent = new Intent(MyMoneyActivity.this, MyWebViewActivity.class);
								intent.putExtra("isCookie", true);
								CityDao dao = new CityDao(mContext);
								// Same as the bank-card case but with the withdraw base URL.
								intent.putExtra("url", ActivityCallback.withdrawUrl + dao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
								startActivity(intent);
							} else {
								ToastUtils2.showMessage(mContext, getResources().getString(R.string.usercookienullpompt));
							}
						}
					} else {
						ToastUtils2.showToast(mContext, resultMyMoneyCount.message, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					// Parse errors only print a trace; the dialog has already been dismissed
					// above, so the user sees nothing.
					e.printStackTrace();
				}
			} else {
				ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！", Toast.LENGTH_SHORT);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

}
