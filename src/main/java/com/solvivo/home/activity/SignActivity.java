/*
 * Runs a sign-in screen that opens and closes an on-site sign record through three states: pick a
 * site, start signing, or stop signing. Each time the screen resumes, GetSignStateAsyncTask asks
 * the server for the current record, sets signState and signInfo, and then initPageData shows the
 * matching views. In the start and stop states the device position is read and turned into an
 * address by GetAddressAsyncTask, which fills locationAddress. The start, stop and delete tasks
 * then send that address and the record ids to the server. Two flags let a start or stop tap wait
 * for the address lookup and finish the request once the lookup is done.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.home.entity.SignInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.DES;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

/**
 * 签到
 */
public class SignActivity extends BaseActivity implements MainActivity.OnClickRightBtnListener {
	private LinearLayout ll_sign, ll_end_sign_attribute, ll_sign_state_info, ll_can_stop;
	private ImageView iv_reload, iv_location;
	private TextView tv_owner_name, tv_houser_name, tv_flow_state, tv_location;// 机主,楼盘名,客源状态,当前位置信息
	private TextView tv_select_work_site, tv_start_time, tv_start_address;// 选择工地,开始签到时间,开始签到地点,
	private Button bt_delete_sign, bt_start_sign, bt_end_sign;// 删除本次,开始签到,结束本次
	/**
	 * signInfo is the record the start, stop and delete requests read their ids from, and it is
	 * set only in GetSignStateAsyncTask.onPostExecute; signInfoFromPage holds the SignInfo passed
	 * in under the "FORSIGN" extra, if any.
	 */
	private SignInfo signInfo, signInfoFromPage;
	private RelativeLayout rl_dingwei1;
	private ImageButton img_shuaxin;
	/**
	 * Fallback text shown in tv_location whenever the address lookup gives nothing usable; it is
	 * built once in initView.
	 */
	private SpannableString sp;
	private Bundle bundle;

	/**
	 * Progress dialog shared by the start, stop and delete tasks; each assigns it in onPreExecute
	 * and dismisses it in onPostExecute, so only one of them should run at a time.
	 */
	private Dialog dialog;

	/**
	 * These three values are the only ones initPageData acts on; the starting -1 matches no case,
	 * so nothing is shown until the state request succeeds.
	 */
	private final int SELECT_WORDK_SITE = 0;// 选工地
	private final int CAN_START = 1;// 签到
	private final int CAN_STOP = 2;// 结束签到
	private int signState = -1;// 默认
	private double latitude, longitude;
	private String locationAddress;
	/**
	 * These flags are set by a start or stop tap while the address is still unknown, and they are
	 * read and cleared in GetAddressAsyncTask.onPostExecute, which then runs the waiting task.
	 */
	private boolean isStopSignAfterInitAddress = false;// 是否获取到地址信息后，直接结束签到
	private boolean isSartSignAfterInitAddress = false;// 是否获取到地址信息后，直接开始签到
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_sign);
		initView();
		setListener();
	}

    /**
     * 获取界面信息
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloading in onResume means that coming back from another screen, such as the site
    	// picker, fetches the server state again and rebuilds the page.
    	initPage();
    }

	/**
	 * 设置所有的view全部不可见
	 */
	private void setAllViewInvisible() {
		iv_reload.setVisibility(View.GONE);
		tv_select_work_site.setVisibility(View.GONE);
		ll_sign.setVisibility(View.GONE);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		iv_reload = (ImageView) findViewById(R.id.iv_sign_reload);
		tv_select_work_site = (TextView) findViewById(R.id.tv_sign_work_site);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_start_address = (TextView) findViewById(R.id.tv_start_address);
		tv_owner_name = (TextView) findViewById(R.id.tv_sign_owner_name);
		tv_houser_name = (TextView) findViewById(R.id.tv_sign_hourse_name);
		tv_flow_state = (TextView) findViewById(R.id.tv_sign_flow_state);
		iv_location = (ImageView) findViewById(R.id.iv_sign_location);
		bt_delete_sign = (Button) findViewById(R.id.bt_sign_delete_state);
		bt_start_sign = (Button) findViewById(R.id.bt_sign_start_state);
		bt_end_sign = (Button) findViewById(R.id.bt_sign_end_state);
		ll_can_stop = (LinearLayout) findViewById(R.id.ll_sign_can_stop);
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_end_sign_attribute = (LinearLayout) findViewById(R.id.ll_end_sign_attribute);
		ll_sign_state_info = (LinearLayout) findViewById(R.id.ll_sign_state_info);
		tv_location = (TextView) findViewById(R.id.tv_location);
		img_shuaxin = (ImageButton) findViewById(R.id.img_shuaxin) ;
      // Index 4 is the full-width exclamation mark, so only that character turns red; the span
      // ends at 5, just before the trailing space.
      sp = new SpannableString("定位失败！ ");
      sp.setSpan(new ForegroundColorSpan(Color.RED), 4, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      rl_dingwei1 =(RelativeLayout) findViewById(R.id.rl_dingwei1);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		tv_select_work_site.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		iv_reload.setOnClickListener(this);
		bt_delete_sign.setOnClickListener(this);
		bt_end_sign.setOnClickListener(this);
		bt_start_sign.setOnClickListener(this);
		img_shuaxin.setOnClickListener(this);
	}

	/**
	 * 初始化页面信息
	 */
	private void initPage() {
	    // Everything is hidden until GetSignStateAsyncTask reports back, so a stale layout from an
	    // earlier state does not show while the request runs.
	    setAllViewInvisible();//隐藏所有view
       	Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理签到");
       	Intent intent = getIntent();
      	Bundle bundle = intent.getExtras();
      	if(bundle != null)
      	{
      		 // When the server reports no open record, this passed-in record is what moves the
      		 // page straight to CAN_START instead of asking for a site.
      		 signInfoFromPage = (SignInfo) bundle.getSerializable("FORSIGN");
      		 setLeft1("返回");
      		 setRight1("我的");
      	}else
      	{
      		closeTitle();
      	}
      	GetSignStateAsyncTask getSignState = new GetSignStateAsyncTask();
      	getSignState.execute();
      	
	}

	/**
	 * 根据信息设置界面
	 */
	private void initPageData() {
		// For CAN_START and CAN_STOP, signInfo must already be non-null, which
		// GetSignStateAsyncTask ensures before calling this; both cases end by starting an address
		// lookup.
		switch (signState) {
		case SELECT_WORDK_SITE:
			iv_reload.setVisibility(View.GONE);
			tv_select_work_site.setVisibility(View.VISIBLE);
			ll_sign.setVisibility(View.GONE);
			setTitle("签到");
			break;
		case CAN_START:
			iv_reload.setVisibility(View.GONE);
			tv_select_work_site.setVisibility(View.GONE);
			//结束签到属性
			ll_end_sign_attribute.setVisibility(View.GONE);
			ll_sign.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) ll_sign_state_info.getLayoutParams();
			// CAN_START hides the end-sign block, so the info block is pushed down 45dp, converted
			// to pixels for the screen density; CAN_STOP sets the margin back to 0.
			layout.topMargin = Utils.dip2px(mContext, 45);
			ll_sign_state_info.setLayoutParams(layout);
			setTitle("签到");
			tv_owner_name.setText(signInfo.ownername);
			tv_houser_name.setText(signInfo.loupanname);
			tv_flow_state.setText(signInfo.genjinstate);
			bt_start_sign.setVisibility(View.VISIBLE);
			ll_can_stop.setVisibility(View.GONE);
			initAddress();
			break;
		case CAN_STOP:
			iv_reload.setVisibility(View.GONE);
			tv_select_work_site.setVisibility(View.GONE);
			ll_end_sign_attribute.setVisibility(View.VISIBLE);
			ll_sign.setVisibility(View.VISIBLE);
			rl_dingwei1.setVisibility(View.GONE);
			layout = (LinearLayout.LayoutParams) ll_sign_state_info.getLayoutParams();
			layout.topMargin = 0;
		    ll_sign_state_info.setLayoutParams(layout);
          
		    setTitle("结束签到");
			tv_start_time.setText(signInfo.begindate);
			tv_start_address.setText(signInfo.beginaddress);
			tv_owner_name.setText(signInfo.ownername);
			tv_houser_name.setText(signInfo.loupanname);
			tv_flow_state.setText(signInfo.genjinstate);
			bt_start_sign.setVisibility(View.GONE);
			ll_can_stop.setVisibility(View.VISIBLE);
			initAddress();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The reload icon is visible only after the state request fails, so tapping it simply
		// retries that request.
		switch (v.getId()) {
		case R.id.iv_sign_reload:
			// 重新获取签到信息
			GetSignStateAsyncTask getSignState = new GetSignStateAsyncTask();
			getSignState.execute();
			break;
		case R.id.tv_sign_work_site:
			// 选择我的工地
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理开始签到",
					"点击", "选择工地");
			Intent intent = new Intent(mContext, MyConstructionSiteActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.img_shuaxin:
			// 地址重新获取
			isStopSignAfterInitAddress = false;
			initAddress();
			break;
		case R.id.bt_sign_delete_state:
			// 取消签到
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理开始签到",
					"点击", "删除");
			showDeleteSignDialog();
			break;
		case R.id.bt_sign_end_state:
			// 结束签到
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理开始签到",
					"点击", "结束");
				// When an address is already known, the request goes out at once. On a device with
				// no GPS, a fixed placeholder address is sent instead. If GPS is present but
				// switched off, the request is refused. Otherwise the lookup runs first and
				// GetAddressAsyncTask sends the request when it ends.
				if (!StringUtils.isNullOrEmpty(locationAddress)) {
					StopSignAsyncTask stopSign = new StopSignAsyncTask();
					stopSign.execute();
				} else {
					// 尚未获取到地址
					if (!Utils.hasGPSDevice(mContext)) {
						locationAddress = "未定位到地点";
						StopSignAsyncTask stopSign = new StopSignAsyncTask();
						stopSign.execute();
					} else {
						if (Utils.isGPSEnable(mContext)) {
							isStopSignAfterInitAddress = true;
							initAddress();
						} else {
							Utils.toast(mContext, "未开启定位服务不允许结束签到");
						}
					}
				}
				
				break;
		case R.id.bt_sign_start_state:
			// 开始签到
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理开始签到",
					"点击", "开始");
				// 已获取到地址
				if (!StringUtils.isNullOrEmpty(locationAddress)) {
					// The start branch follows the same rules as the stop branch above; the start
					// request also carries MyJsonString's encoded token.
					StartSignAsyncTask startSign = new StartSignAsyncTask();
					startSign.execute();
				} else {
					// 尚未获取到地址
					if (!Utils.hasGPSDevice(mContext)) {
						locationAddress = "未定位到地点";
						StartSignAsyncTask startSign = new StartSignAsyncTask();
						startSign.execute();
					} else {
						if (Utils.isGPSEnable(mContext)) {
							isSartSignAfterInitAddress = true;
							initAddress();
						} else {
							Utils.toast(mContext, "未开启定位服务不允许签到");
						}

					}
				}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * The extra "from" = 101 is passed to MainActivity; this method does not finish this activity
	 * itself.
	 */
	private void backToIndexPage() {
		Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "首页", "点击", "管理案例");
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("from", 101);
		startActivity(intent);
	}

	/**
	 * 提示是否取消本次签到
	 */
	private void showDeleteSignDialog() {
		// Only the positive button starts DeleteSignAsyncTask; the negative button just closes the
		// dialog.
		new SolvivoDialog.Builder(this).setTitle("提示")
				.setMessage("是否取消本次签到?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DeleteSignAsyncTask deleteSignAsyncTask = new DeleteSignAsyncTask();
						deleteSignAsyncTask.execute();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 计算签到用时
	 */
	public String getTimeSpace(String str1, String str2) {
		// If either string cannot be parsed, the exception is caught and the empty string is
		// returned.
		String timeSpace = "";
		try {
			Date date1 = StringUtils.changeStr2Date(str1);
			Date date2 = StringUtils.changeStr2Date(str2);
			long diff = date2.getTime() - date1.getTime();
			long days = diff / (1000 * 60 * 60 * 24);

			// hours is the total number of hours, days included, while minutes and seconds come
			// from the part left over. For example, a diff of 93,784,000 ms gives days=1,
			// hours=26, hours2=2, minutes=3 and second=4, so the result is "26小时3分4秒"; days itself
			// is never printed.
			long hours = (diff / (1000 * 60 * 60));
			long hours2 = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours2
					* (1000 * 60 * 60))
					/ (1000 * 60);
			long second = (diff - days * (1000 * 60 * 60 * 24) - hours2
					* (1000 * 60 * 60) - minutes * 1000 * 60) / 1000;

			timeSpace = hours + "小时" + minutes+ "分" + second + "秒";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeSpace;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any child activity that
		// returns result code 3 sends the user back to MainActivity.
		switch (resultCode) {
		case 3:
			// 返回首页
			backToIndexPage();
			break;
		default:
			break;
		}
	}

    public String MyJsonString() {
    	
    	 SimpleDateFormat sdf = new SimpleDateFormat(
     			"yyyy-MM-dd HH:mm:ss.SSS");
     	 java.util.Date currTime = new Date(System.currentTimeMillis());
    	 String   pubTime=sdf.format(currTime);
    	 UtilsLog.e("tag","提交的时间"+pubTime);
    	
		// The plain text is the order id, the user's id and a millisecond timestamp joined by
		// underscores; it needs signInfo and the user info to be set.
		String EncryptString = signInfo.orderid+"_"+mApp.getUserInfo().soufunid +"_"+ pubTime;
		
	  String MyNumber = "";
	  try {
        // DES.password is passed as both the key and the second argument; if any exception is
        // thrown, the stack trace is printed and an empty string is returned, which the start
        // request then sends unchanged.
        MyNumber = DES.encodeDES(EncryptString, DES.password, DES.password);
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    } catch (NoSuchPaddingException e) {
        e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
	
		return MyNumber;
	}
    
	/**
	 * 获取地址信息
	 */
	private void initAddress() {
	// The provider object is not kept; only the static latitude and longitude it exposes are
	// copied, as they are at this moment, into the fields the geocoder and sign requests send.
	new GPSInfoProvider(mContext) ;
	latitude	= GPSInfoProvider.latitude;
	 longitude	=GPSInfoProvider.longitude ;
	GetAddressAsyncTask getAddress = new GetAddressAsyncTask();
	getAddress.execute();
		
	}
	
	
	/**
	 * 获取签到状态的异步任务
	 */
	class GetSignStateAsyncTask extends AsyncTask<Void, Void, SignInfo> {
		/**
		 * ex records a failure from doInBackground, but onPostExecute decides only by whether the
		 * result is null.
		 */
		Exception ex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected SignInfo doInBackground(Void... params) {
			// Any exception, including one from a missing user info, ends with null, and
			// onPostExecute treats null as a network timeout.
			SignInfo signInfo = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("messagename", "MySignSiteDetail");
				hashMap.put("soufunid", mApp.getUserInfo().soufunid);
				signInfo = AgentApi.getBeanByPullXml(hashMap, SignInfo.class);
			} catch (Exception e) {
				ex = e;
				e.printStackTrace();
			}
			return signInfo;
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty orderid in the reply means no record is open. With a passed-in record
				// the page can start signing; without one the user must pick a site. A non-empty
				// orderid means an open record that can only be stopped or deleted.
				if (StringUtils.isNullOrEmpty(result.orderid)) {
					if (signInfoFromPage != null) {
						// 可以开始签到
						signState = CAN_START;
						signInfo = signInfoFromPage;
					} else {
						// 请选择工地
						signState = SELECT_WORDK_SITE;
						signInfo = result;
					}
				} else {
					// 可以停止签到
					signState = CAN_STOP;
					signInfo = result;
				}
				initPageData();
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
				// After a failure only the reload icon is shown, and tapping it runs this task
				// again.
				iv_reload.setVisibility(View.VISIBLE);
				tv_select_work_site.setVisibility(View.GONE);
				ll_sign.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 开始签到
	 */
	class StartSignAsyncTask extends AsyncTask<Void, Void, SignInfo> {
		@Override
		protected SignInfo doInBackground(Void... params) {
			SignInfo signInfo = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("messagename", "MySignSiteBegin");
				hashMap.put("soufunid", mApp.getUserInfo().soufunid);
				// SignActivity.this is needed because the local variable signInfo hides the
				// activity field; the same holds in the stop and delete tasks.
				hashMap.put("orderid",SignActivity.this.signInfo.orderid);
				hashMap.put("Position",locationAddress);
				hashMap.put("PosX", latitude+"");
				hashMap.put("PosY", longitude+"");
				// MyJsonString runs here on the background thread, so its timestamp is taken when
				// the request is built, not when the button was tapped.
				hashMap.put("EncryptStr", MyJsonString());
				signInfo = AgentApi.getBeanByPullXml(hashMap, SignInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在签到，请稍后....");
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// Only the string "1" in issuccess counts as success; otherwise the server's error
				// message is shown when present, or else a generic failure message.
				if ("1".equals(result.issuccess)) {
					Utils.toast(mContext, "签到开始");
					// Result code 3 tells the calling activity that signing started before this
					// screen closes.
					setResult(3);
					finish();
				} else if (!StringUtils.isNullOrEmpty(result.errormessage)) {
					Utils.toast(mContext, result.errormessage);
				} else {
					Utils.toast(mContext, "签到失败");
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 结束签到
	 */
	class StopSignAsyncTask extends AsyncTask<Void, Void, SignInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在停止签到，请稍后....");
		}

		@Override
		protected SignInfo doInBackground(Void... params) {
			SignInfo signInfo = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("messagename", "MySignSiteEnd");
				hashMap.put("soufunid", mApp.getUserInfo().soufunid);
				// Stopping is keyed by signid rather than orderid, and it sends no encoded token.
				hashMap.put("signid",SignActivity.this.signInfo.signid);
			    hashMap.put("Position",locationAddress);
				hashMap.put("PosX", latitude+"");
				hashMap.put("PosY", longitude+"");
				signInfo = AgentApi.getBeanByPullXml(hashMap, SignInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signInfo;
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// After a successful stop the user goes back to MainActivity, and the server's
				// start and end times are formatted by getTimeSpace; an unparsable time gives an
				// empty duration in the toast.
				if ("1".equals(result.issuccess)) {
					backToIndexPage();
					UtilsLog.i("qiandao", getTimeSpace(result.starttime, result.endtime));
					Utils.toast(mContext, "您本次签到共用时"+getTimeSpace(result.starttime, result.endtime));
				} else if (!StringUtils.isNullOrEmpty(result.errormessage)) {
					Utils.toast(mContext, result.errormessage);
				} else {
					Utils.toast(mContext, "结束签到失败");
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 取消签到
	 */
	class DeleteSignAsyncTask extends AsyncTask<Void, Void, SignInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在删除签到，请稍后....");
		}

		@Override
		protected SignInfo doInBackground(Void... params) {
			SignInfo signInfo = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("messagename", "MySignSiteDelete");
				hashMap.put("soufunid", mApp.getUserInfo().soufunid);
				// Deleting sends only the user's id and signid; no position is sent.
				hashMap.put("signid",SignActivity.this.signInfo.signid);
				signInfo = AgentApi.getBeanByPullXml(hashMap, SignInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signInfo;
		}

		@Override
		protected void onPostExecute(SignInfo result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// Success here also returns to MainActivity, just as a successful stop does.
				if ("1".equals(result.issuccess)) {
					backToIndexPage();
				} else if (!StringUtils.isNullOrEmpty(result.errormessage)) {
					Utils.toast(mContext, result.errormessage);
				} else {
					Utils.toast(mContext, "删除签到失败");
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 
	 * @ClassName GetAddressAsyncTask
	 * @Description:定位统一地址获取
	 */
	class GetAddressAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * This dialog belongs to the task and hides the activity's shared dialog, so a lookup
         * running during a start or stop request does not replace that request's progress dialog.
         */
        Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在获取定位...");
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// The coordinates are joined with the smaller value first. For example, latitude 31.2
			// and longitude 121.5 give "31.2,121.5", and if latitude were the larger value the
			// order would be swapped.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// 较小的值放在前面
			if(latitude<longitude){
			map.put("location",latitude + "," + longitude);
			}else{
			map.put("location",longitude + "," + latitude);
			}
			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return result;	
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Every path below dismisses the progress dialog. An empty reply, a missing or empty
			// formatted_address, or a parse failure all leave locationAddress empty, and the first
			// two also show the red fallback text.
			if (!StringUtils.isNullOrEmpty(result)) {
    			try {
    				Geocoder geocoder = XmlParserManager.getBean(result, "result", Geocoder.class);
    				 if(geocoder != null && !StringUtils.isNullOrEmpty(geocoder.formatted_address)){
    				     locationAddress = geocoder.formatted_address;
    				     tv_location.setText(locationAddress);
    				     dialog.dismiss();
    				 }else{
    				     locationAddress = "";
    				     tv_location.setText(sp);
    				     dialog.dismiss();
    				 }
    			} catch (Exception e) {
    				e.printStackTrace();
    				dialog.dismiss();
    			}
			} else{
			    locationAddress = "";
			    tv_location.setText(sp);
			    dialog.dismiss();
			}
			// A pending stop or start is sent even if the lookup failed, with "定位失败！" as the
			// position instead of an empty string.
			if (isStopSignAfterInitAddress) {
				isStopSignAfterInitAddress = false;
				//定位失败就传上去一个顶替的值
				if (StringUtils.isNullOrEmpty(locationAddress)) {
					locationAddress = "定位失败！";
				}
				StopSignAsyncTask stopSign = new StopSignAsyncTask();
				stopSign.execute();
			}
			
			if (isSartSignAfterInitAddress) {
				isSartSignAfterInitAddress = false;
				//定位失败就传上去一个顶替的值
				if (StringUtils.isNullOrEmpty(locationAddress)) {
					locationAddress = "定位失败！";
				}
				StartSignAsyncTask startSign = new StartSignAsyncTask();
				startSign.execute();
			}
		}
	}

	@Override
	public void handlerRightBtn() {
		// This listener callback logs an analytics event before opening NewMySginActivity; the
		// header button handler below opens the same screen without logging.
		Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME +"-"+UtilsLog.version + "-"+ "监理开始签到",
				"点击", "我的");
		Intent intent = new Intent(mContext, NewMySginActivity.class);
		startActivity(intent);
	}

	@Override
	public void handlerRightBtn2() {};
	
	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		Intent intent = new Intent(mContext, NewMySginActivity.class);
		startActivity(intent);
	}
}
