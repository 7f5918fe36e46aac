/*
 * Shows one order's details and its product list. The order arrives as a GjUserDetail intent
 * extra. On every resume, two background requests run using the user's id and the order id. The
 * detail request replaces detalBean and fills the header views. The product request refills
 * parentlist and caps the rows shown. The onPageLoad helpers switch between loading, content and
 * error views. Clicks open the contract, payment or material screens, or show a confirmation
 * dialog whose request updates issendconfirm in place.
 */
package com.solvivo.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.IsSuccessSubmit;
import com.solvivo.home.entity.OrderProducts;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.NetDataString;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面说明：管家订单详情
 */
public class ButlerOrderDetalActivityNew extends BaseActivity implements View.OnClickListener {
	private ListViewInScrollView lv_butlernew;
	private LinearLayout ll_content;
	private LinearLayout ll_money;
	private RelativeLayout rl_butlernew_error;
	private LinearLayout ll_butlernewclick;
	private UserInfo userInfo;
	private GjUserDetail detalBean;
	private TextView agent_name;
	private TextView tv_hetongphoto;
	private TextView tv_butlernew_loupancontent;
	private TextView tv_butlernew_zhuangxiustage;
	private TextView tv_butlernew_zhuangxiustagecontent;
	private TextView tv_butlernewpayZ;
	private TextView tv_butlernewsheji;
	private TextView tv_butlernewshigong;
	private TextView tv_butlernewzhucai;
	private TextView tv_shejiyouhui;
	private TextView tv_shigongyouhui;
	private TextView tv_zhucaiyouhui;
	private TextView tv_changecontent;
	private ProgressBar butlernew_progress;
	private TextView tv_isshow;
	private RelativeLayout rl_payZ;
	private RelativeLayout rl_zhucai;
	private listAdpter adapter;
	/**
	 * getCount returns this value rather than parentlist.size(), so the list shows at most three
	 * rows however many products arrive; getDetallistTask sets it together with parentlist.
	 */
	private int mCount;// 隐藏列表限制条数
	/**
	 * The adapter reads this list directly, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<OrderProducts> parentlist = new ArrayList<OrderProducts>();
	private RelativeLayout rl_change;
	/**
	 * "0" asks to convert the order and "1" cancels a pending request. It is set in onClick just
	 * after the dialog is shown and read only when 是 is tapped, so the value is in place by then.
	 */
	private String changetype = "";
	/**
	 * Created on first use and reused, but each clickshowDialog call resets its title, message and
	 * buttons.
	 */
	SolvivoDialog.Builder builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.butleroderdetailnew_layout);
		setTitle("订单详情");
		setLeft1("返回");
		initView();

		// Both fields must be set here, before onResume starts the tasks that read
		// userInfo.soufunid and detalBean.orderid on a background thread.
		userInfo = mApp.getUserInfo();
		detalBean = (GjUserDetail) getIntent().getSerializableExtra("GjUserDetail");

		// With mCount still 0 the list stays empty until the product request finishes.
		lv_butlernew.setDivider(null);
		adapter = new listAdpter();
		lv_butlernew.setAdapter(adapter);
	};

	protected void onResume() {
		super.onResume();
		// Running both requests on each resume reloads the page after returning from the payment
		// or material screens. The two tasks are independent and may finish in either order.
		new ObtainAsyncTask().execute();
		new getDetallistTask().execute();
	};

	/**
	 * Amounts are shown as the raw server string followed by 元, with no number formatting.
	 */
	private void initData(GjUserDetail detalBean) {
		agent_name.setText(detalBean.ownername);
		tv_butlernew_loupancontent.setText(detalBean.estatename);
		tv_butlernew_zhuangxiustagecontent.setText(detalBean.orderstatename);
		tv_butlernewpayZ.setText(detalBean.ordercontractamount + "元");
		tv_butlernewsheji.setText(detalBean.designeramount + "元");
		tv_butlernewshigong.setText(detalBean.shigongamout + "元");
		tv_butlernewzhucai.setText(detalBean.zhucaiamount + "元");
		tv_shejiyouhui.setText(detalBean.shejiyouhui + "元");
		tv_shigongyouhui.setText(detalBean.shigongyouhui + "元");
		tv_zhucaiyouhui.setText(detalBean.zhucaiyouhui + "元");
		// An isintentuser of "1" hides the contract photo link, and "0" shows it and hides the
		// convert row. Any other value leaves both visibilities as they were.
		if ("1".equals(detalBean.isintentuser)) {
			tv_hetongphoto.setVisibility(View.GONE);
			tv_butlernew_zhuangxiustage.setText("跟进状态:");
		} else if ("0".equals(detalBean.isintentuser)) {
			tv_hetongphoto.setVisibility(View.VISIBLE);
			tv_butlernew_zhuangxiustage.setText("跟进状态:");
			rl_change.setVisibility(View.GONE);
		}
		// Each of "-1", "0" and "1" has its own hint text; any other value keeps the previous
		// text.
		if ("-1".equals(detalBean.issendconfirm)) {
			tv_changecontent.setText("请确认已与业主详情沟通");
		} else if ("0".equals(detalBean.issendconfirm)) {
			tv_changecontent.setText("等待业主确认中");
		} else if ("1".equals(detalBean.issendconfirm)) {
			tv_changecontent.setText("");
		}
	}

	/**
	 * Must run after setView so findViewById searches the inflated layout; the activity itself is
	 * the click listener for each view registered here.
	 */
	private void initView() {
		agent_name = (TextView) findViewById(R.id.agent_name);
		tv_butlernew_loupancontent = (TextView) findViewById(R.id.tv_butlernew_loupancontent);
		tv_butlernew_zhuangxiustage = (TextView) findViewById(R.id.tv_butlernew_zhuangxiustage);
		tv_butlernew_zhuangxiustagecontent = (TextView) findViewById(R.id.tv_butlernew_zhuangxiustagecontent);
		tv_butlernewpayZ = (TextView) findViewById(R.id.tv_butlernewpayZ);
		tv_butlernewsheji = (TextView) findViewById(R.id.tv_butlernewsheji);
		tv_butlernewshigong = (TextView) findViewById(R.id.tv_butlernewshigong);
		tv_butlernewzhucai = (TextView) findViewById(R.id.tv_butlernewzhucai);
		tv_shejiyouhui = (TextView) findViewById(R.id.tv_shejiyouhui);
		tv_shigongyouhui = (TextView) findViewById(R.id.tv_shigongyouhui);
		tv_zhucaiyouhui = (TextView) findViewById(R.id.tv_zhucaiyouhui);
		lv_butlernew = (ListViewInScrollView) findViewById(R.id.lv_butlernew);
		tv_hetongphoto = (TextView) findViewById(R.id.tv_hetongphoto);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		rl_butlernew_error = (RelativeLayout) findViewById(R.id.rl_butlernew_error);
		ll_butlernewclick = (LinearLayout) findViewById(R.id.ll_butlernewclick);
		butlernew_progress = (ProgressBar) findViewById(R.id.butlernew_progress);
		tv_isshow = (TextView) findViewById(R.id.tv_isshow);
		rl_payZ = (RelativeLayout) findViewById(R.id.rl_payZ);
		rl_zhucai = (RelativeLayout) findViewById(R.id.rl_zhucai);
		ll_butlernewclick.setOnClickListener(this);
		rl_payZ.setOnClickListener(this);
		rl_zhucai.setOnClickListener(this);
		tv_hetongphoto.setOnClickListener(this);
		ll_content.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		rl_change = (RelativeLayout) findViewById(R.id.Rl_change_dan);// 转换订单的父容器
		tv_changecontent = (TextView) findViewById(R.id.tv_changecontent);
		rl_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the switch then handles this page's ids.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_hetongphoto:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-预算单详情", "点击", "合同照片");
			Intent intentphoto = new Intent(this, ContractDetailActivity.class);
			intentphoto.putExtra("orderid", detalBean.orderid);
			startActivity(intentphoto);
			break;
		case R.id.ll_money:// 订单费用
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-预算单详情", "点击", "订单费用");
			// Only an islastpay of "0" opens the payment screen, passing the whole detail bean.
			// Any other value, including null, shows a toast.
			if ("0".equals(detalBean.islastpay)) {
				intent = new Intent(this, OrderPayActivity.class);
				intent.putExtra("GjUserDetail", detalBean);
				startActivity(intent);
			} else {
				Utils.toast(this, "不能选择设计费用和施工费用！");
			}
			break;
		case R.id.rl_zhucai:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-预算单详情", "点击", "主材");
			if ("0".equals(detalBean.islastpay)) {
				Intent inte = new Intent(this, MaterialListActivity.class);
				inte.putExtra("orderid", detalBean.orderid);
				startActivity(inte);
			} else {
				Utils.toast(this, "不能选择主材费用！");
			}
			break;
		case R.id.Rl_change_dan:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-预算单详情", "点击", "转成订单");
			// Only "-1" (not sent) and "0" (awaiting the owner) open a dialog. For "1" or anything
			// else the click only records the analytics event.
			if ("-1".equals(detalBean.issendconfirm)) {
				clickshowDialog("业主确认后该客户将成为签约客户，是否继续");
				changetype = "0";
			} else if ("0".equals(detalBean.issendconfirm)) {
				clickshowDialog("正在等待业主确认，是否要取消转为订单");
				changetype = "1";
			}
			break;
		case R.id.ll_butlernewclick:// 点击刷新
			// The retry row reruns both requests, the same as onResume.
			new ObtainAsyncTask().execute();
			new getDetallistTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 转换订单提交的信息
	 * 
	 */
	private void clickshowDialog(String context) {
		if (builder == null) {
			builder = new SolvivoDialog.Builder(this);
		}
		builder.setTitle("提示").setMessage(context).setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The request is built when 是 is tapped. It therefore uses the current changetype
				// and the order id of whichever detail bean is current, which may be the refreshed
				// server copy.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "GjSendConfirmOrder");
				map.put("GjSolvivoID", userInfo.soufunid);
				map.put("OrderID", detalBean.orderid);
				map.put("Type", changetype);
				new NetDataString(mContext, map, new NetDataString.DoInAsyncTask() {

					@Override
					public void doHaveData(String result) {
						IsSuccessSubmit bean;
						try {
							bean = XmlParserManager.getBean(result, IsSuccessSubmit.class);
							// On success the local state is updated instead of reloading the page.
							// Setting issendconfirm keeps the next click in step. For example,
							// after a type "0" success it becomes "0", so the next tap offers
							// cancelling with type "1".
							if ("1".equals(bean.issuccess)) {
								if ("0".equals(changetype)) {
									tv_changecontent.setText("等待业主确认中");
									detalBean.issendconfirm = "0";
									Utils.toast(ButlerOrderDetalActivityNew.this, "操作成功，等待业主确认");
								} else if ("1".equals(changetype)) {
									tv_changecontent.setText("请确认已与业主详情沟通");
									detalBean.issendconfirm = "-1";
									Utils.toast(ButlerOrderDetalActivityNew.this, "操作成功，已取消转为订单");
								}
							} else {
								// A server-side refusal shows the server's own message.
								Utils.toast(ButlerOrderDetalActivityNew.this, bean.errormessage);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.toast(ButlerOrderDetalActivityNew.this, "提交失败");
						}
					}

					@Override
					public void doError() {
						Utils.toast(ButlerOrderDetalActivityNew.this, "提交失败");
					}

					@Override
					public void doBefore() {

					}

				});
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/***************** 加载网络数据 ****************************/
	private class DanChangeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GjSendConfirmOrder");
			map.put("GjSolvivoID", userInfo.soufunid);
			map.put("OrderID", detalBean.orderid);
			map.put("Type", changetype);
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
		}
	}

	/**
	 * Fetches the order detail. Any request exception is printed and leaves the result null, which
	 * onPostExecute turns into the error view.
	 */
	private class ObtainAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the content and shows the progress bar before the request starts.
			onPageLoadBefore();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "gjuserdetail");
			map.put("gjsoufunid", userInfo.soufunid);
			map.put("orderid", detalBean.orderid);
			// The account's ebs_type is sent as the request type alongside the user and order ids.
			map.put("type", userInfo.ebs_type);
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
			GjUserDetail bean;
			if (result != null) {
				try {
					bean = XmlParserManager.getBean(result, GjUserDetail.class);
					if (bean != null) {
						// Replacing the bean means later clicks and requests use the server's
						// values instead of the intent extra.
						detalBean = bean;
						UtilsLog.i("-----------detalBean", detalBean.toString());
						// Shows the content container before filling it. A null parse result shows
						// the error view with the retry row. A parse exception shows the error
						// view as well.
						onPageLoadSuccess();
						initData(bean);
					} else {
						onPageLoadError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}

	/**
	 * 加载网络获取子View
	 * 
	 */
	private class getDetallistTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "orderproducts");
			map.put("gjsoufunid", userInfo.soufunid);
			map.put("orderid", detalBean.orderid);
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
			ArrayList<OrderProducts> parentDataList;
			if (result != null) {
				try {
					// Each product is read from an orderproduct element of the response.
					parentDataList = XmlParserManager.getBeanList(result, "orderproduct", OrderProducts.class);
					if (parentDataList != null) {
						parentlist.clear();
						parentlist.addAll(parentDataList);
						// The row count is the smaller of the list size and 3. For example, five
						// products give 3 rows and two products give 2. An empty list gives 0 rows
						// and shows the empty hint.
						if (parentDataList.size() > 0) {
							if (parentDataList.size() >= 3) {
								mCount = 3;
								adapter.notifyDataSetChanged();
								tv_isshow.setVisibility(View.GONE);
							} else {
								mCount = parentlist.size();
								adapter.notifyDataSetChanged();
								tv_isshow.setVisibility(View.GONE);
							}
						} else {
							mCount = 0;
							adapter.notifyDataSetChanged();
							tv_isshow.setVisibility(View.VISIBLE);
						}
					} else {
						// A null parse result is treated like an empty list.
						tv_isshow.setVisibility(View.VISIBLE);
						parentlist.clear();
						mCount = 0;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 适配器
	 * 
	 */
	private class listAdpter extends BaseAdapter {
		private LayoutInflater inflater;

		public listAdpter() {
			this.inflater = LayoutInflater.from(ButlerOrderDetalActivityNew.this);
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			return parentlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their text views cached in a ViewHolder tag. Recycled
			// rows only rebind text.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.butleroderdetailnewadapter_layout, null);
				holder.tv_butlernewadaptersort = (TextView) convertView.findViewById(R.id.tv_butlernewadaptersort);
				holder.tv_butlernewadaptertoilet = (TextView) convertView.findViewById(R.id.tv_butlernewadaptertoilet);
				holder.tv_butlernewadapterpay = (TextView) convertView.findViewById(R.id.tv_butlernewadapterpay);
				holder.tv_butlernewadaptertag = (TextView) convertView.findViewById(R.id.tv_butlernewadaptertag);
				holder.tv_butlernewadapternum = (TextView) convertView.findViewById(R.id.tv_butlernewadapternum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderProducts orderproducts = parentlist.get(position);
			if (orderproducts != null) {
				// Titles longer than six characters are cut to six plus an ellipsis, so "ABCDEFGH"
				// shows as "ABCDEF...".
				if (orderproducts.title.length() > 6) {
					String title = orderproducts.title.substring(0, 6);
					holder.tv_butlernewadaptersort.setText(title + "...");
				} else {
					holder.tv_butlernewadaptersort.setText(orderproducts.title);
				}
				holder.tv_butlernewadaptertoilet.setText(orderproducts.roomname);
				// The price gets a ￥ prefix and the count an x prefix, so a buycount of 2 shows as
				// "x2".
				holder.tv_butlernewadapterpay.setText("￥" + orderproducts.price);
				holder.tv_butlernewadaptertag.setText(orderproducts.subcagoryname);
				holder.tv_butlernewadapternum.setText("x" + orderproducts.buycount);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_butlernewadaptersort;
			private TextView tv_butlernewadaptertoilet;
			private TextView tv_butlernewadapterpay;
			private TextView tv_butlernewadaptertag;
			private TextView tv_butlernewadapternum;
		}
	}

	/**
	 * Shows the content and the error container together, with the progress bar on and the retry
	 * row hidden. Any exception from these calls is ignored.
	 */
	private void setReloadView() {
		try {
			ll_content.setVisibility(View.VISIBLE);
			rl_butlernew_error.setVisibility(View.VISIBLE);
			ll_butlernewclick.setVisibility(View.GONE);
			butlernew_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * While loading, the content is hidden and the error container is shown with the progress bar,
	 * while the retry row stays hidden.
	 */
	protected void onPageLoadBefore() {
		try {
			ll_content.setVisibility(View.GONE);
			rl_butlernew_error.setVisibility(View.VISIBLE);
			ll_butlernewclick.setVisibility(View.GONE);
			butlernew_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the content and error containers change here; progress and retry visibility stay as
	 * they were.
	 */
	protected void onPageLoadSuccess() {
		try {
			ll_content.setVisibility(View.VISIBLE);
			rl_butlernew_error.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the progress bar for the retry row, whose tap reruns both requests.
	 */
	protected void onPageLoadError() {
		try {
			ll_content.setVisibility(View.GONE);
			rl_butlernew_error.setVisibility(View.VISIBLE);
			ll_butlernewclick.setVisibility(View.VISIBLE);
			butlernew_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
}
