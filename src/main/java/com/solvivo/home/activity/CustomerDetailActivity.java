/*
 * Shows one customer's order details to the logged-in agent and sends taps on its rows to
 * follow-up screens. onCreate binds the views, registers the listeners, and reads the order id
 * from the intent and the user's intype. Each onResume starts an ObtainAsyncTask, which sends a
 * gjuserdetail request through AgentApi, parses the XML reply into detail, paylist and sglist, and
 * fills the views. The three onPageLoad methods switch between the loading, content and error
 * layers. onClick uses detail and the user type to pick the next screen and its extras, and
 * onActivityResult closes this screen for some result codes.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.EbsSignDesigner;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.PaytypeList;
import com.solvivo.home.entity.ShigongTypeName;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen's state is held in fields. onResume refreshes detail, paylist and sglist on every
 * visit, so values read in onClick come from the latest successful load.
 */
public class CustomerDetailActivity extends BaseActivity {
	private RelativeLayout rl_khxq;
	private RelativeLayout rl_ddh;
	private RelativeLayout rl_dqzfjd;
	private RelativeLayout rl_gjxq;
	private RelativeLayout rl_tip;

	private ImageView iv_head;
	private ImageView iv_tip;

	private TextView tv_name;
	private TextView tv_sjs;
	private TextView tv_gz;
	private TextView tv_jl;
	private TextView tv_phone;
	private TextView tv_site;
	private TextView tv_paystate, tv_change;
	private TextView tv_tip;
	private LinearLayout ll_sjs;
	private LinearLayout ll_gz;
	private LinearLayout ll_jl;
	private LinearLayout ll_ddh;
	private LinearLayout ll_site;
	private LinearLayout ll_time;
	private LinearLayout ll_zfjd;
	private LinearLayout ll_customer;
	private LinearLayout ll_view;

	private RelativeLayout rl_pageloading;
	private RelativeLayout rl_change;
	private ImageView iv_clickReloadLayer;
	private ProgressBar pb_progress;
	private TextView tv_time;
	private TextView tv_id;
	private TextView tv_amount;
	private TextView tv_ddh;
	private TextView tv_zfjd;
	private TextView tv_gj;
	private TextView tv_count;
	private TextView tv_state;
	private TextView tv_count1;
	private TextView tv_state1;

	/**
	 * Parsed reply for the current order. It is assigned only in ObtainAsyncTask.onPostExecute,
	 * and every onClick branch except the reload image reads from it.
	 */
	private GjUserDetail detail;

	/**
	 * Payment types from the reply, cut down in onPostExecute to entries whose numeric paytypeid
	 * is below 4. The list is passed as a parcelable extra to the payment screens.
	 */
	private ArrayList<PaytypeList> paylist;

	/**
	 * Request codes checked in onActivityResult. When either one comes back with a non-cancelled
	 * result, the returned EbsSignDesigner's rename is copied into tv_sjs or tv_gz.
	 */
	private int SELECT_SHEJISHI = 100;
	private int SELECT_GONGZHANG = 101;
	/**
	 * The user's intype, read in onCreate. The value "0" selects one set of order and payment
	 * screens and layouts, and any other value selects the second set.
	 */
	private String type;
	private String orderid;
	/**
	 * Filled from the shigongtype elements of each reply and only stored here.
	 */
	private ArrayList<ShigongTypeName> sglist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetail);
		setLeft1("返回");
		setTitle("客户详情");
		initView();
		setListter();
		// orderid must be set before onResume runs, because doInBackground sends it as the orderid
		// parameter.
		orderid = getIntent().getStringExtra("orderId");
		type = mApp.getUserInfo().intype;
	}

	/**
	 * The same activity listens for all rows and the reload image, and onClick tells them apart by
	 * view id.
	 */
	private void setListter() {
		rl_khxq.setOnClickListener(this);
		rl_ddh.setOnClickListener(this);
		rl_dqzfjd.setOnClickListener(this);
		rl_gjxq.setOnClickListener(this);
		rl_change.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
	}

	private void initView() {
		iv_head = (ImageView) findViewById(R.id.iv_head);

		tv_sjs = (TextView) findViewById(R.id.tv_sjs);
		tv_gz = (TextView) findViewById(R.id.tv_gz);
		tv_jl = (TextView) findViewById(R.id.tv_jl);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_site = (TextView) findViewById(R.id.tv_site);
		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_zfjd = (TextView) findViewById(R.id.tv_zfjd);
		tv_gj = (TextView) findViewById(R.id.tv_gj);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_state = (TextView) findViewById(R.id.tv_state);

		tv_count1 = (TextView) findViewById(R.id.tv_count1);
		tv_state1 = (TextView) findViewById(R.id.tv_state1);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_paystate = (TextView) findViewById(R.id.tv_paystate);
		rl_khxq = (RelativeLayout) findViewById(R.id.rl_khxq);
		rl_ddh = (RelativeLayout) findViewById(R.id.rl_ddh);
		rl_dqzfjd = (RelativeLayout) findViewById(R.id.rl_dqzfjd);
		rl_gjxq = (RelativeLayout) findViewById(R.id.rl_gjxq);
		rl_change = (RelativeLayout) findViewById(R.id.rl_change);
		ll_sjs = (LinearLayout) findViewById(R.id.ll_sjs);
		ll_gz = (LinearLayout) findViewById(R.id.ll_gz);
		ll_jl = (LinearLayout) findViewById(R.id.ll_jl);
		ll_ddh = (LinearLayout) findViewById(R.id.ll_ddh);
		ll_zfjd = (LinearLayout) findViewById(R.id.ll_zfjd);
		ll_site = (LinearLayout) findViewById(R.id.ll_site);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case decides first on detail.isintentuser, where "1" means intent customers and "0"
		// means signed customers, and then on type. It also logs an analytics event before opening
		// the next screen.
		switch (v.getId()) {
		case R.id.rl_khxq:
			// Intent customers get type "1" and open for a result with request code 110. Signed
			// customers get type "2" and open without a result, so only the first path can reach
			// the result-code check in onActivityResult.
			if ("1".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向客户详情", "点击", "客户详情");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ClientDetailActivity.class);
				intent.putExtra("ownersoufunid", detail.ownersoufunid);
				intent.putExtra("orderId", detail.orderid);
				intent.putExtra("clientname", detail.ownername);
				intent.putExtra("clientphone", detail.ownerphone);
				intent.putExtra("originarea", detail.originarea);
				// Missing jf values are replaced with empty strings, so the client detail screen
				// always gets a non-null string extra.
				if (detail.jfdateisedit != null) {
					intent.putExtra("jfdateisedit", detail.jfdateisedit);
				} else {
					intent.putExtra("jfdateisedit", "");
				}
				if (detail.jfdatedduitstate != null) {
					intent.putExtra("jfdatedduitstate", detail.jfdatedduitstate);
				} else {
					intent.putExtra("jfdatedduitstate", "");
				}
				intent.putExtra("type", "1");
				startActivityForResult(intent, 110);
			} else if ("0".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约客户详情", "点击", "客户详情");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ClientDetailActivity.class);
				intent.putExtra("ownersoufunid", detail.ownersoufunid);
				intent.putExtra("orderId", detail.orderid);
				intent.putExtra("clientname", detail.ownername);
				intent.putExtra("clientphone", detail.ownerphone);
				intent.putExtra("originarea", detail.originarea);
				intent.putExtra("type", "2");
				if (detail.jfdateisedit != null) {
					intent.putExtra("jfdateisedit", detail.jfdateisedit);
				} else {
					intent.putExtra("jfdateisedit", "");
				}
				if (detail.jfdatedduitstate != null) {
					intent.putExtra("jfdatedduitstate", detail.jfdatedduitstate);
				} else {
					intent.putExtra("jfdatedduitstate", "");
				}
				startActivity(intent);// 客户详情
			}

			break;
		case R.id.rl_ddh:
			if ("1".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向客户详情", "点击", "预算单号");
			} else if ("0".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约客户详情", "点击", "订单信息");
			}
			// Both paths pass the whole detail object under "GjUserDetail". Only the target screen
			// differs by user type.
			if ("0".equals(type)) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OrderDetailsActivity.class);
				intent.putExtra("GjUserDetail", detail);
				startActivity(intent);// 订单详情
			} else {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ButlerOrderDetalActivityNew.class);
				intent.putExtra("GjUserDetail", detail);
				startActivity(intent);// 订单详情
			}

			break;
		// Opens the deposit-payment screen with the earnest fields copied from detail.
		case R.id.rl_change:
			Intent intent5 = new Intent();
			intent5.setClass(this, GjOderPayDetalActivity.class);
			intent5.putExtra("orderid", detail.orderid);
			intent5.putExtra("earnestmoney", detail.earnestmoney);
			intent5.putExtra("earnesttype", detail.earnesttype);
			intent5.putExtra("earnestdes", detail.earnestdes);
			intent5.putExtra("posnum", detail.posnum);
			startActivity(intent5);

			break;
		case R.id.rl_dqzfjd:
			if ("0".equals(type)) {
				// With type "0", the toast is shown when curpayamount is exactly "0.00", null or
				// empty. For example, "0.00" gives the toast, while "12.50" fails both tests and
				// opens PayDetailMoneyActivity with request code 200.
				if ("0.00".equals(detail.curpayamount) && !(Double.parseDouble(detail.curpayamount) > 0) || StringUtils.isNullOrEmpty(detail.curpayamount)) {
					Utils.toast(mContext, "设计师尚未出报价，无法查看");
				} else {
					Intent intent = new Intent();
					intent.setClass(this, PayDetailMoneyActivity.class);
					intent.putExtra("GjUserDetail", detail);
					startActivityForResult(intent, 200);
				}
			} else {
				// For other user types, a payment can start only if at least one unpaid amount is
				// positive. For example, designer "0", shigong "0" and zhucai "150" pass the check
				// because the third amount is above 0.
				if ("0".equals(detail.isintentuser)) {
					// 所有未付费用都为0时不能发起支付
					if (com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpaydesigneramount) <= 0
							&& com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpayshigongamount) <= 0
							&& com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpayzhucaiamount) <= 0) {
						Utils.toast(mContext, "订单费用为0，不能发起支付");
					} else {
						// When ispayfirst is "0", a new payment is added in GJPayDetailActivity.
						// Otherwise the payment in progress is shown in PayDetailMoneyActivity.
						if ("0".equals(detail.ispayfirst)) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), GJPayDetailActivity.class);
							intent.putExtra("type", "add");
							intent.putExtra("GjUserDetail", detail);
							intent.putExtra("from", "qianyue");
							intent.putParcelableArrayListExtra("paytypelist", paylist);
							startActivityForResult(intent, 200);// 交易详情
						} else {
							Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约客户详情", "点击", "支付详情");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), PayDetailMoneyActivity.class);
							intent.putExtra("GjUserDetail", detail);
							intent.putParcelableArrayListExtra("paytypelist", paylist);
							startActivityForResult(intent, 200);// 支付详情
						}
					}
				} else if ("1".equals(detail.isintentuser)) {
					// Intent customers always go to GJPayDetailActivity to add a payment, once the
					// same unpaid-amount check passes.
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向客户详情", "点击", "发起一笔支付");
					UtilsLog.e("----", detail.toString());
					// 所有未付费用都为0时不能发起支付
					if (com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpaydesigneramount) <= 0
							&& com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpayshigongamount) <= 0
							&& com.pelmetro.homecloud.utils.StringUtils.parseDouble(detail.unpayzhucaiamount) <= 0) {
						Utils.toast(mContext, "订单费用为0，不能发起支付");
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), GJPayDetailActivity.class);
						intent.putExtra("type", "add");
						intent.putExtra("GjUserDetail", detail);
						// The from extra depends on issendconfirm: "-1" sends "yixiang", and every
						// other value, null included, sends "qianyue".
						if ("-1".equals(detail.issendconfirm)) {
							intent.putExtra("from", "yixiang");
						} else {
							intent.putExtra("from", "qianyue");
						}
						intent.putParcelableArrayListExtra("paytypelist", paylist);
						startActivityForResult(intent, 200);// 交易详情
					}
				}
			}

			break;
		// The event label depends on the customer kind, but both kinds open the same follow-up
		// screen with the full detail object.
		case R.id.rl_gjxq:
			if ("1".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-意向客户详情", "点击", "意向跟进");
			} else if ("0".equals(detail.isintentuser)) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-签约客户详情", "点击", "签约跟进");
			}
			Intent intent4 = new Intent();
			intent4.setClass(getApplicationContext(), FollowDetailActivity.class);
			intent4.putExtra("GjUserDetail", detail);
			startActivity(intent4);// 跟进详情
			break;
		// The reload image is visible only after onPageLoadError, and tapping it repeats the same
		// request.
		case R.id.iv_clickReloadLayer:
			new ObtainAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only when the result is not RESULT_CANCELED, and the SearchResult extra is
		// cast to EbsSignDesigner.
		if (requestCode == SELECT_SHEJISHI) {
			if (resultCode != RESULT_CANCELED) {
				EbsSignDesigner edvice = (EbsSignDesigner) data.getSerializableExtra("SearchResult");
				UtilsLog.e("----", edvice.rename);
				tv_sjs.setText(edvice.rename);
			}
		} else if (requestCode == SELECT_GONGZHANG) {
			if (resultCode != RESULT_CANCELED) {
				EbsSignDesigner edvice = (EbsSignDesigner) data.getSerializableExtra("SearchResult");
				tv_gz.setText(edvice.rename);
			}
		} else {
			// For any other request code, including 110 and 200 sent from onClick, this screen
			// finishes when the child returns one of these three result codes. Otherwise onResume
			// reloads the data.
			if (resultCode == 748 || resultCode == 741 || resultCode == 120) {
				finish();
			}
		}
	}

	/**
	 * 页面内容加载之前调用
	 */
	protected void onPageLoadBefore() {
		// The loading layer is shown with its spinner, and the content and tip are hidden.
		// Exceptions thrown while changing visibility are ignored.
		try {
			ll_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 页面内容加载成功时调用
	 */
	protected void onPageLoadSuccess() {

		// The content is shown and the whole loading layer is hidden.
		try {
			ll_customer.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 页面内容加载失败时调用（断网等网络原因）
	 */
	protected void onPageLoadError() {
		// The loading layer stays visible, but the spinner is swapped for the reload image, which
		// is the only way to retry from this state.
		try {
			ll_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Reloading on every resume means changes made in child screens, such as payments or
	 * follow-ups, appear on return without extra result handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new ObtainAsyncTask().execute();
	}

	/**
	 * Runs one gjuserdetail request off the main thread and applies the result on the main thread.
	 * The params argument is not read, so execute() is called without arguments.
	 */
	private class ObtainAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request names the message and sends the agent's soufunid and the order id, and
			// AgentApi.getString returns the raw reply text.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "gjuserdetail");
			map.put("gjsoufunid", mApp.getUserInfo().soufunid);
			map.put("orderid", orderid);
			String result = null;
			// Any failure is printed and turns into a null result, which onPostExecute shows as
			// the error layer.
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
			if (result != null) {
				try {
					// detail and the two lists are parsed from the same reply string. Any
					// exception from parsing or filling the views below, such as a non-numeric
					// paytypeid, lands in the catch block and shows the error layer.
					detail = XmlParserManager.getBean(result, GjUserDetail.class);
					paylist = XmlParserManager.getBeanList(result, "paytype", PaytypeList.class);
					// paylist is copied to mlist and then cleared and refilled in place, so the
					// loop never changes the list it is walking. For example, ids 1, 2, 3 and 5
					// leave 1, 2 and 3.
					if (paylist != null) {
						ArrayList<PaytypeList> mlist = new ArrayList<PaytypeList>();
						mlist.addAll(paylist);
						paylist.clear();
						for (int i = 0; i < mlist.size(); i++) {
							if (Integer.parseInt(mlist.get(i).paytypeid) < 4) {
								paylist.add(mlist.get(i));
							}
						}
					}
					sglist = XmlParserManager.getBeanList(result, "shigongtype", ShigongTypeName.class);
					// The content layer is shown before issuccess is checked. When issuccess is
					// not "1", onPageLoadError hides it again and the server's errormessage is
					// shown as a toast.
					onPageLoadSuccess();
					if ("1".equals(detail.issuccess)) {
						if (!StringUtils.isNullOrEmpty(detail.userlogo)) {
							ImageLoader.getInstance().displayImage(detail.userlogo, iv_head);
						} else {
							iv_head.setBackgroundResource(R.drawable.head_default);
						}
						tv_name.setText(detail.ownername);
						tv_sjs.setText(detail.designerrealname);
						tv_jl.setText(detail.jlrealname);
						tv_gz.setText(detail.gzrealname);
						tv_phone.setText(detail.ownerphone);
						if (!StringUtils.isNullOrEmpty(detail.estatename)) {
							ll_site.setVisibility(View.VISIBLE);
							tv_site.setText(detail.estatename);
						} else {
							ll_site.setVisibility(View.GONE);
						}
						// The first four characters of zxdate are read as a year, and a value
						// starting with 1900 is below 2000, so the time row is hidden. A non-empty
						// value shorter than four characters throws from substring and ends in the
						// error layer.
						if (StringUtils.isNullOrEmpty(detail.zxdate) || Integer.parseInt(detail.zxdate.substring(0, 4)) < 2000) {
							ll_time.setVisibility(View.GONE);
						} else {
							ll_time.setVisibility(View.VISIBLE);
							tv_time.setText(StringUtils.getStringDate(detail.zxdate));
						}
						// With type "0", signed customers see order number, amounts with a 元
						// suffix and the current payment. Intent customers see the budget number
						// and the deposit row instead of the payment row.
						if ("0".equals(type)) {
							if ("0".equals(detail.isintentuser)) {
								tv_ddh.setText("订单号：");
								tv_id.setText(detail.orderid);
								ll_ddh.setVisibility(View.VISIBLE);
								tv_amount.setText(detail.orderamount + "元");
								tv_count.setText(detail.paidamount + "元");
								tv_state.setText(detail.orderstatename);
								// When ispayfirst is "0", the payment label is set but its detail
								// row and pay-state text are hidden. Otherwise both are shown.
								if ("0".equals(detail.ispayfirst)) {
									tv_zfjd.setText("当前支付");
									ll_zfjd.setVisibility(View.GONE);
									tv_paystate.setVisibility(View.GONE);
								} else {
									tv_zfjd.setText("当前支付：");
									ll_zfjd.setVisibility(View.VISIBLE);
									tv_paystate.setVisibility(View.VISIBLE);
								}
								// Empty payment note and state names fall back to "无", so the
								// fields never show blank text.
								tv_paystate.setText(!StringUtils.isNullOrEmpty(detail.curpaynotename) ? detail.curpaynotename : "无");
								tv_count1.setText(detail.curpayamount + "元");
								tv_state1.setText(!StringUtils.isNullOrEmpty(detail.curpaystatename) ? detail.curpaystatename : "无");
								tv_gj.setText("签约跟进");
							} else if ("1".equals(detail.isintentuser)) {
								tv_ddh.setText("预算单号：");
								tv_id.setText(detail.orderid);
								ll_ddh.setVisibility(View.GONE);
								tv_gj.setText("意向跟进");
								// usertype "0" shows the deposit row with its layout text
								// unchanged. usertype "1" sets the label from earnesttype, where
								// "0", "1" and "4" offer a conversion and any other value shows
								// the deposit state.
								if ("0".equals(detail.usertype)) {
									rl_dqzfjd.setVisibility(View.GONE);
									tv_paystate.setVisibility(View.GONE);
									rl_change.setVisibility(View.VISIBLE);
								} else if ("1".equals(detail.usertype)) {
									rl_dqzfjd.setVisibility(View.GONE);
									if ("0".equals(detail.earnesttype) || "1".equals(detail.earnesttype) || "4".equals(detail.earnesttype)) {
										rl_change.setVisibility(View.VISIBLE);
										tv_change.setText("转为定金客户");
									} else {
										rl_change.setVisibility(View.VISIBLE);
										tv_change.setText("定金客户");
									}
								}
							}
						} else {
							// For other user types, the deposit row and pay-state text are always
							// hidden, and only the payment label and detail row change with
							// ispayfirst.
							rl_change.setVisibility(View.GONE);
							tv_paystate.setVisibility(View.GONE);
							if ("0".equals(detail.isintentuser)) {
								tv_ddh.setText("订单号：");
								tv_id.setText(detail.orderid);
								ll_ddh.setVisibility(View.VISIBLE);
								tv_amount.setText(detail.orderamount + "元");
								tv_count.setText(detail.paidamount + "元");
								tv_state.setText(detail.orderstatename);
								if ("0".equals(detail.ispayfirst)) {// 0 未发起，1已发起
									tv_zfjd.setText("发起一笔支付");
									ll_zfjd.setVisibility(View.GONE);
									rl_change.setVisibility(View.GONE);
								} else {
									tv_zfjd.setText("当前支付");
									ll_zfjd.setVisibility(View.VISIBLE);
									rl_change.setVisibility(View.GONE);
								}
								tv_count1.setText(detail.curpayamount + "元");
								tv_state1.setText(detail.curpaystatename);
								tv_gj.setText("签约跟进");
							} else if ("1".equals(detail.isintentuser)) {
								tv_ddh.setText("预算单号：");
								tv_id.setText(detail.orderid);
								ll_ddh.setVisibility(View.GONE);
								tv_zfjd.setText("发起一笔支付");
								ll_zfjd.setVisibility(View.GONE);
								tv_gj.setText("意向跟进");
							}
						}

					} else {
						onPageLoadError();
						Utils.toast(mContext, detail.errormessage);
					}

				} catch (Exception e) {
					// The stack trace is printed and the reload option is offered, so a bad reply
					// never leaves the spinner running.
					e.printStackTrace();
					onPageLoadError();
				}

			} else {
				// A null result comes from a failed or empty request in doInBackground and shows
				// the same error layer.
				onPageLoadError();
			}
		}
	}
}
