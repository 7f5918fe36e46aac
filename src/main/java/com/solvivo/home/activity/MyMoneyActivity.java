/*
 * Shows the user's total, frozen and withdrawable balances, which are fetched from the
 * GetUserAccount_V1 service each time the screen resumes. It also runs the withdraw, bank-card,
 * pay-password and real-name actions from the main rows and from a bottom popup menu. Each server
 * call runs in its own AsyncTask, which sends an encrypted parameter string through
 * ApiClient.request and handles the reply on the UI thread. A withdraw tap runs a chain:
 * CityListTask checks that the user's city is listed, PayPasswordStatusTask checks that a pay
 * password is set, and IdCardVerifyTask picks the next screen. The tasks share the progressDialog,
 * paramJson and useableMoney fields, and authAction records which action started the chain so that
 * IdCardVerifyTask can branch on it.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.activity.ShouZhiMingXiActivity;
import com.solvivo.jc.activity.SetPayPasswordActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.CityItem;
import com.solvivo.jc.entity.Citys;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.MyMoneyResult;
import com.solvivo.jc.entity.ResultMyMoneyCount;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.Analytics;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的钱界面
 */
public class MyMoneyActivity extends BaseActivity {
	private LinearLayout layoutSetting, layoutWithdraw, layoutSzmx;
	private TextView tvBalance, tvFreeze, tvUseable, tvBack;
	/**
	 * paramJson is overwritten by both getUserParam and getAccreditParam. useableMoney holds the
	 * withdrawable amount as displayed, or "?" after a failed load; the withdraw click reads it
	 * and VerifyReChargeActivity receives it.
	 */
	private String paramJson, useableMoney;// 可用余额
	private Dialog progressDialog;
	/**
	 * A new popup is built on every settings tap, and the popup's button cases dismiss it, so
	 * those cases depend on it having been shown first.
	 */
	private MoreMenuPopup morePopup;
	/**
	 * Bottom padding in pixels, written by applyMeizuPadding; it stays 0 on other brands.
	 */
	private int popupPaddingBottom;
	/**
	 * Set just before a task chain starts and read later in handleIdCardVerified, so a newer tap
	 * overwrites the action an earlier chain will see.
	 */
	private int authAction;// 1：实名认证，2：银行卡，3：提现。

	/**
	 * initViews must run before bindClickListeners, because the binding dereferences the view
	 * fields that initViews fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题
		// 注意，必须放在setContentView之前，否则有可能会出错
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setView(R.layout.mymoney);
		closeTitle();
		initViews();
		bindClickListeners();
		Analytics.AnalyticsTracker.trackPageView(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "我的钱");
	}

	private void bindClickListeners() {
		layoutSzmx.setOnClickListener(clickListener);
		layoutWithdraw.setOnClickListener(clickListener);
		layoutSetting.setOnClickListener(clickListener);
		tvBack.setOnClickListener(clickListener);
	}

	private void initViews() {
		layoutSetting = (LinearLayout) findViewById(R.id.ll_setting);
		tvBack = (TextView) findViewById(R.id.tv_back);
		layoutWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		layoutSzmx = (LinearLayout) findViewById(R.id.ll_szmx);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		tvUseable = (TextView) findViewById(R.id.tv_useable);
		tvFreeze = (TextView) findViewById(R.id.tv_freeze);
	}

	/**
	 * Reloads the balances whenever the screen becomes visible, so coming back from the withdraw
	 * or password screens shows fresh figures.
	 */
	@Override
	protected void onResume() {
		new UserAccountTask().execute();
		super.onResume();
	}

	/**
	 * One listener serves both the screen's rows and the popup's buttons (it is passed into
	 * MoreMenuPopup), so this single switch handles every action.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击返回
				case R.id.tv_back:
				finish();
				break;
			case R.id.ll_szmx:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "我的钱", "点击", "收支明细");
				Intent intent = new Intent(getApplicationContext(),
						ShouZhiMingXiActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_withdraw:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "我的钱", "点击", "提现");
				authAction = 3;
				// Withdrawal is refused only when useableMoney is exactly "0.00" or exactly "?",
				// the failure marker. A null or empty value, such as before the first load ends,
				// still starts CityListTask, and strings like "0" or "0.0" do not match these
				// comparisons.
				if (!StringUtils.isNullOrEmpty(useableMoney) && "0.00".equals(useableMoney)) {
					ToastUtils.showToast(mContext, "无可用现金", Toast.LENGTH_SHORT);
				} else {
					if (!StringUtils.isNullOrEmpty(useableMoney)
							&& "?".equals(useableMoney)) {
						ToastUtils.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
					} else {
						new CityListTask().execute();
					}
				}
				break;
			case R.id.ll_header_right:
				finish();
				break;
			// The popup is anchored to the bottom of the ll_mymoney layout and centred
			// horizontally.
			case R.id.ll_setting:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "我的钱", "点击", "设置");
				morePopup = new MoreMenuPopup(MyMoneyActivity.this, clickListener);
				morePopup.showAtLocation(
						(View) findViewById(R.id.ll_mymoney),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// The bank-card action skips the city and pay-password checks and goes straight to
			// IdCardVerifyTask with authAction 2.
			case R.id.btn_bankcard:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "设置", "点击", "我的银行卡");
				morePopup.dismiss();
				authAction = 2;
				new IdCardVerifyTask().execute();
				break;
			case R.id.btn_password:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "设置", "点击", "管理支付密码");
				morePopup.dismiss();
				// Managing the pay password only needs a network check; no server call is made
				// from here.
				if (ToastUtils.isNetworkAvailable(mContext)) {
					Intent intentpassword = new Intent(MyMoneyActivity.this,SetPayPasswordActivity.class);
					startActivity(intentpassword);
				} else {
					ToastUtils.showToast(mContext, "网络连接有异常，请稍后再试！");
				}
				break;
			case R.id.btn_shiming:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "设置", "点击", "实名认证");
				morePopup.dismiss();
				authAction = 1;
				new IdCardVerifyTask().execute();
				break;
			case R.id.btn_problem:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "设置", "点击", "常见问题");
				morePopup.dismiss();
				// The "type" extra set to "mymoney" is what the reminder screen receives.
				Intent intentweb = new Intent(MyMoneyActivity.this,MyMoneyReminderActivity.class);
				intentweb.putExtra("type","mymoney");
				startActivity(intentweb);
				break;
			case R.id.btn_mymoney_cancel:
				morePopup.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Loads the three balances. onPreExecute shows the progress dialog, and handleUserAccount
	 * dismisses it before updating the views.
	 */
	private class UserAccountTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in onCancelled and checked only once, before the request is built in the worker
		 * thread.
		 */
		private boolean cancelled;

		@Override
		protected String doInBackground(String... params) {
			return requestUserAccount(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUserAccount(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the shared field, which the other tasks also dismiss and
			// replace.
			progressDialog = ToastUtils.showProgressDialog(mContext, "正在加载");
		}

		/**
		 * Runs on the worker thread. Any exception, including one from building the parameter or
		 * from the request, is printed and gives null, which the handler treats as a network
		 * failure.
		 */
		protected String requestUserAccount(String... params) {
			try {
				if (!cancelled) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "GetUserAccount_V1");
					map.put("returntype", "2");
					map.put("param", getUserParam());
					return com.solvivo.home.net.ApiClient.request(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs from onPostExecute on the UI thread. Both the null branch and the catch put "?" in
		 * all three views and copy it into useableMoney, so a later withdraw tap shows the network
		 * toast instead of starting the chain.
		 */
		protected void handleUserAccount(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					MyMoneyResult result1 = JsonParser2.getBean(result, MyMoneyResult.class);
					// The fields are read from the XML "content" element. If no field matched,
					// content is null and the catch shows the "?" failure marker.
					Content content = parseXmlToObject(result, "content",Content.class);
					tvBalance.setText(content.balancefortotal);
					tvFreeze.setText(content.balanceforfreeze);
					// The withdrawable amount is kept as the exact text the server sent, so the
					// "0.00" check in the click handler depends on that formatting.
					useableMoney = content.balanceforkiting;
					tvUseable.setText(content.balanceforkiting);
				} catch (Exception e) {
					e.printStackTrace();
					tvBalance.setText("?");
					tvFreeze.setText("?");
					tvUseable.setText("?");
					useableMoney = tvUseable.getText().toString();
				}
			} else {
				tvBalance.setText("?");
				tvFreeze.setText("?");
				tvUseable.setText("?");
				useableMoney = tvUseable.getText().toString();
				ToastUtils.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Builds a JSON string with the accredit id, the user's passport id and the current local time
	 * to the millisecond, then encrypts it. Three tasks call it from worker threads, and each call
	 * also writes the shared paramJson field.
	 */
	public String getUserParam() {
		// A new formatter is made on every call, so concurrent tasks never share one
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String datetime = sDateFormat.format(date);
		String str = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\""+ mApp.getUserInfo().soufunid + "\",\"CallTime\":\"" + datetime + "\"}";
		try {
			// The same CryptoUtils.KEY is passed as both arguments. If encryption throws, the
			// exception is only printed and paramJson keeps its previous value, which may be null.
			paramJson = CryptoUtils.encrypt(str, CryptoUtils.KEY,CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramJson;
	}

	// 获取城市列表
	private class CityListTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;

		@Override
		protected String doInBackground(String... params) {
			return requestCityList(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleCityList(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the success path this dialog stays open into PayPasswordStatusTask, which shows
			// none of its own. Every other exit from handleCityList dismisses it.
			progressDialog = ToastUtils.showProgressDialog(mContext, "正在加载");
		}

		protected String requestCityList(String... params) {
			try {
				if (!cancelled) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "GetCityList_V1");
					map.put("returntype", "2");
					map.put("param", getAccreditParam());
					return com.solvivo.home.net.ApiClient.request(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleCityList(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					Citys citys = JsonParser2.getBean(result, Citys.class);
					ArrayList<CityItem> beanList = JsonParser2.getBeanList(result, "item",CityItem.class);
					Boolean isEffectiveCity = false;
					// Names are compared with case-sensitive equals, and the loop does not stop at
					// the first match; any match sets the flag, and an empty list leaves it false.
					for (CityItem cityItem : beanList) {
						if (mApp.getUserInfo().cityname.equals(cityItem.name)) {
							LogUtils.d("MainActivity", mApp.getUserInfo().cityname);
							isEffectiveCity = true;
						}
					}
					// The dialog is not dismissed here, because the next task relies on it staying
					// up.
					if (isEffectiveCity) {
						new PayPasswordStatusTask().execute();
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "你当前城市未开通提现，请联系客服", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(mContext, "网络连接异常，请稍后重试!", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	// 获取用户支付密码设置状态(GetUserPayPasswordIsSet_V1)
	private class PayPasswordStatusTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;

		@Override
		protected String doInBackground(String... params) {
			return requestPayPasswordStatus(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handlePayPasswordStatus(result);
		}

		/**
		 * No dialog is shown here; the one left open by CityListTask is still visible.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String requestPayPasswordStatus(String... params) {
			try {
				if (!cancelled) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "GetUserPayPasswordIsSet_V1");
					map.put("returntype", "2");
					map.put("param", getUserParam());
					return com.solvivo.home.net.ApiClient.request(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handlePayPasswordStatus(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					ResultMyMoneyCount results = JsonParser2.getBean(result,
							ResultMyMoneyCount.class);
					LogUtils.d("MainActivity", results.toString());
					// "false" means no pay password is set, so the user is sent to set one. "true"
					// continues to the ID check. Any other value shows the server message and
					// dismisses the progress dialog.
					if (results.content.equals("false")) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Intent intent = new Intent(MyMoneyActivity.this,
								SetPayPasswordActivity.class);
						startActivity(intent);
					} else if (results.content.equals("true")) {
						// The dialog is left open so that IdCardVerifyTask's onPreExecute sees it
						// showing and reuses it instead of stacking a second one.
						new IdCardVerifyTask().execute();
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, results.message, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(mContext, "网络连接有异常，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	// 用户是否进行过实名认证(IsUserIdCardVerified_V1)
	private class IdCardVerifyTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;

		@Override
		protected String doInBackground(String... params) {
			return requestIdCardVerified(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleIdCardVerified(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created only when the current one is not showing, so a dialog handed
			// over by the withdraw chain is reused.
			if (!progressDialog.isShowing()) {
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在加载");
			}
		}

		protected String requestIdCardVerified(String... params) {
			try {
				if (!cancelled) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "IsUserIdCardVerified_V1");
					map.put("returntype", "2");
					map.put("param", getUserParam());
					return com.solvivo.home.net.ApiClient.request(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleIdCardVerified(String result) {
			super.onPostExecute(result);
			// Dismissed before any branching, so every outcome of this task closes the dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					ResultMyMoneyCount results = JsonParser2.getBean(result, ResultMyMoneyCount.class);
					LogUtils.d("MainActivity", results.toString());
					// If the user is not verified, a withdraw goes to VerifyReChargeActivity with
					// the withdrawable amount. The bank-card and real-name actions go to
					// AuthenticationIdActivity.
					if (results.content.equals("false")) {
						if (authAction == 3) {
							Intent intent = new Intent(MyMoneyActivity.this,
									VerifyReChargeActivity.class);
							intent.putExtra("useableMoney", useableMoney);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MyMoneyActivity.this,
									AuthenticationIdActivity.class);
							// The state is set as a static field on the class rather than sent in
							// the intent.
							AuthenticationInfoActivity.verifyState = 1;// 去认证
							startActivity(intent);
						}
					} else if (results.content.equals("true")) {
						if (authAction == 1) {
						Intent intent = new Intent(MyMoneyActivity.this,AuthenticationInfoActivity.class);
						intent.putExtra("type",3);
						startActivity(intent);
					} else if (authAction == 2) {
						// The web view is opened only when the stored cookie is non-empty;
						// otherwise the user sees the prompt from the string resource.
						if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().usersfut_cookie)){
							Intent webIntent1 = new Intent(mContext,MyWebViewActivity.class);
							webIntent1.putExtra("isCookie", true);
							CityDao citys = new CityDao(mContext);
							webIntent1.putExtra("url",com.solvivo.jc.ActivityCallback.bankCardUrl+ citys.queryPinyinCodeByName(mApp.getUserInfo().cityname));
							startActivity(webIntent1);
						}else{
							ToastUtils.showToast(mContext, getResources().getString(R.string.usercookienullpompt));
						}
					} else if (authAction == 3) {
						if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().usersfut_cookie)){
							Intent webIntent2 = new Intent(MyMoneyActivity.this,MyWebViewActivity.class);
							webIntent2.putExtra("isCookie", true);
							CityDao citys = new CityDao(mContext);
							webIntent2.putExtra("url",com.solvivo.jc.ActivityCallback.withdrawUrl + citys.queryPinyinCodeByName(mApp.getUserInfo().cityname));
							startActivity(webIntent2);
						}else{
							ToastUtils.showToast(mContext, getResources().getString(R.string.usercookienullpompt));
						}
					}
					} else {
						ToastUtils.showToast(mContext, results.message, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.showToast(mContext, "网络连接有异常，请稍后再试！", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}

	/**
	 * Works like getUserParam but leaves out the passport id, so it never reads the user info.
	 * CityListTask uses it from a worker thread, and it also overwrites the shared paramJson.
	 */
	public String getAccreditParam() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String datetime = sDateFormat.format(date);
		String str = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"CallTime\":\""+ datetime + "\"}";
		try {
			paramJson = CryptoUtils.encrypt(str, CryptoUtils.KEY,CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramJson;
	}

	/**
	 * A full-width bottom sheet whose height fits its content. Four action buttons go to the
	 * activity's clickListener, and a cancel button closes the sheet itself.
	 */
	public class MoreMenuPopup extends PopupWindow {
		private View contentView;
		private Button btnBankcard, btnPassword, btnShiming, btnProblem,
				btnCancel;

		public MoreMenuPopup(Activity context, OnClickListener itemOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.alert_dialog_mymoney, null);
			btnBankcard = (Button) contentView.findViewById(R.id.btn_bankcard);
			btnPassword = (Button) contentView.findViewById(R.id.btn_password);
			btnProblem = (Button) contentView.findViewById(R.id.btn_problem);
			btnShiming = (Button) contentView.findViewById(R.id.btn_shiming);
			btnCancel = (Button) contentView
					.findViewById(R.id.btn_mymoney_cancel);
			// Cancel gets its own listener here, so its taps do not pass through clickListener.
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 添加按钮监听
			btnProblem.setOnClickListener(itemOnClick);
			btnBankcard.setOnClickListener(itemOnClick);
			btnPassword.setOnClickListener(itemOnClick);
			btnShiming.setOnClickListener(itemOnClick);
			setContentView(contentView);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			setFocusable(true);
			// 设置弹入弹出动画这里选择style中的动画
			setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明的黑色
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			// 设置弹出窗体的背景
			setBackgroundDrawable(dw);
			// 点击菜单上方的空白区域时关闭弹窗
			contentView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This is ll_pop's top edge inside contentView, and a release above it is
					// outside the menu panel. For example, with a top of 900, a release at y 400
					// dismisses and a release at y 950 does not.
					int height = contentView.findViewById(R.id.ll_pop).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Returning true consumes every touch that reaches the content view itself,
					// including ACTION_DOWN, which is needed to receive the later ACTION_UP.
					return true;
				}
			});
			// The padding is applied only when the method returns true; the same call also stores
			// the pixel value in popupPaddingBottom.
			if (applyMeizuPadding()) {
				contentView.setPadding(0, 0, 0, popupPaddingBottom);
			}
		}
	}

	/**
	 * 魅族手机：计算弹窗底部留白（48dp）
	 * 
	 * @return 是否为魅族手机
	 */
	public boolean applyMeizuPadding() {
		if (android.os.Build.BRAND.equals("Meizu")) {
			DisplayMetrics metrics = AgentApp.getInstance().getResources()
					.getDisplayMetrics();
			float f = metrics.density;
			popupPaddingBottom = (int) (48 * f + 0.5f);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fills a new instance of clazz from XML. A tag named rootTag creates the object. Each later
	 * start tag is lower-cased and copied into the public field of that name, as a string. Returns
	 * null when no field was matched, even if rootTag was seen. Any parse or reflection failure is
	 * rethrown as SolviVoNetException.
	 */
	public static <T> T parseXmlToObject(String data, String rootTag,
			Class<T> clazz) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(new StringReader(data)); // 设置输入流
			int eventType = parser.getEventType();
			T obj = null;
			int nodecount = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Tags are lower-cased before both the field lookup and the root comparison,
					// so rootTag must be given in lower case; "content" matches both <Content> and
					// <content>.
					name = name.toLowerCase();
					// Fields are filled only after the root tag has been seen. A second root tag
					// replaces obj with a fresh instance, losing the fields set so far, while
					// nodecount keeps its total.
					if (obj != null) {
						try {
							// getField finds only public fields. An unknown tag throws
							// NoSuchFieldException, which the empty catch below swallows, so that
							// tag is skipped.
							Field f = obj.getClass().getField(name);
							if (f != null) {
								nodecount++;
								try {
									// 准备两个方法，分别处理string，和其他的getText
									f.set(obj, parser.nextText());
								} catch (Exception ex) {
									f.set(obj, parser.getText());
								}
							}
						} catch (Exception ex) {
						}
					}
					// This check comes after the field step, so on the first root tag obj is still
					// null and no field lookup happens.
					if (name.equals(rootTag)) {
						obj = clazz.newInstance();
					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			// For example, <content><balancefortotal>1.00</balancefortotal></content> gives
			// nodecount 1 and a Content whose balancefortotal is "1.00".
			return (nodecount == 0 ? null : obj);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SolviVoNetException(ex.getMessage(), ex);
		}
	}
}
