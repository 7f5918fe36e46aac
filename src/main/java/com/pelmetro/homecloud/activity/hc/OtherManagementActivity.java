/*
 * Shows a management dashboard whose sections and request parameters depend on the integer "flag"
 * extra from the launching Intent and on the logged-in user's roleType and identityTypeVosId.
 * onCreate maps flag to a title and a producttype string, then init looks up views and sets their
 * visibility, and onClicker sends every tap to the id switch in onClick. Each onResume resets the
 * date range to the recent-30-days choice and starts four background requests: the purchased-order
 * list, a login call, the content counts and the data counts. The order task fills the shared
 * orderList, which the dropdown PopupWindow and its PopAdapter read, while the show field and
 * mPopWindow together track whether that dropdown is open.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.DataCenterCommonResult;
import com.pelmetro.homecloud.entity.EBSLoginInfo;
import com.pelmetro.homecloud.entity.ManagementDataIMInfo;
import com.pelmetro.homecloud.entity.ManagementDataInfo;
import com.pelmetro.homecloud.entity.ProductOrderListInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.DESLogin;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class OtherManagementActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept so getDataTask can cancel an order request that is still running before it starts a new
	 * one.
	 */
	private GetOrderListAsy getOrderListAsy;
	/**
	 * Kept so startDataCountTask can cancel the previous counts request when the user switches the
	 * date range.
	 */
	private GetDataCountTask getDataCountTask;
	/**
	 * Progress dialog shared with GetOrderListAsy; onPause and that task's onPostExecute both
	 * dismiss it and set it back to null, so the next order request can show a fresh one.
	 */
	private Dialog mProcessDialog;
	private RelativeLayout banben_select_rl;
	private TextView banben_tv;
	private TextView banben_date_tv;
	private ImageView select_img;
	private TextView buy_tv;
	private LinearLayout ll_data_center;
	private TextView tv_interaction_num;
	private TextView tv_vistor_num;
	private TextView customer_management_tv;
	private TextView mycase_tv;// 我的案例
	private TextView jcb_mycustomer_tv;//建材帮我的客户
	private TextView zxb_mycustomer_tv;//装修帮我的客户
	private TextView visitor_tv;
	/**
	 * Anchor view under which showPopWindow drops the order list.
	 */
	private RelativeLayout select_rl;
	private PopupWindow mPopWindow;
	private PopAdapter popAdapter;

	/**
	 * Purchased orders, replaced by the server's list in GetOrderListAsy and read by onClick,
	 * showPopWindow and PopAdapter; a PopAdapter keeps the reference it was built with, and the
	 * next showPopWindow builds a new one from the current list.
	 */
	private List<ProductOrderListInfo.DataInfo.OrderList> orderList = new ArrayList<ProductOrderListInfo.DataInfo.OrderList>();

	/**
	 * Dropdown state: 1 means closed with the arrow pointing down, 0 means open with the arrow up;
	 * each path that dismisses the popup sets it back to 1.
	 */
	private int show = 1;
	/**
	 * Product name and start and end of the order shown in the selector header, set from the first
	 * order on load or from a tapped row.
	 */
	private String banbenStr, startDateStr, endDateStr;

	private ProductOrderListInfo orderInfo;
	private ProductOrderListInfo.DataInfo dataInfo;
	private int totalCount = 0;
	/**
	 * boothorderid of the order last picked in the dropdown; PopAdapter shows the check image only
	 * on the row whose id equals it, so no row is checked until one is tapped.
	 */
	private String orderId = "";
	private int flag = 0;// 2 建材帮　3、4 装修帮　其余为天下优推
	/**
	 * Sent as "producttype" by the order-list request; set once in onCreate from flag.
	 */
	private String producttype;

	private EBSLoginInfo ebsLoginInfo = new EBSLoginInfo();


	// --------------获取数据--------------//
	private LinearLayout content_num_ll;
	private TextView case_num_tv;
	private TextView desigener_num_tv;
	private TextView mendian_num_tv;
	private LinearLayout data_num_ll;
	private TextView num30_tv;
	private TextView allnum_tv;
	private TextView yuyue_num_tv;
	private TextView call_times_tv;
	private TextView im_num_tv;
	private TextView baoguang_num_tv;

	/**
	 * Set by the range taps and by onResume before the counts task starts, then read by that task
	 * in doInBackground to pick dateBegin.
	 */
	private int days = 1;// 0为全部,1为近30天

	/**
	 * Event parameters for the buy tap; the same key is written again on each tap, so the map
	 * never grows past one entry.
	 */
	private HashMap map = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_other_management);
		// Defaults to 0 when the extra is missing, which falls into the last branch below with
		// producttype "2".
		flag = getIntent().getIntExtra("flag", 0);

		// flag picks the title and producttype: 2 gives "2", 3 or 4 give "1", and among other
		// values 0 gives "2" while any other number, such as 1 or 5, gives "1".
		if (flag == 2) {
			setTitle("建材帮");
			producttype = "2";// 建材帮传值为2
		} else if (flag == 3 || flag == 4) {
			setTitle("装修帮");
			producttype = "1";// 装修帮传值为1
		} else {
			setTitle("天下优推");
			if (flag == 0) {
				producttype = "2";
			} else {
				producttype = "1";
			}
		}

		// init must run before onClicker, because onClicker sets listeners on the views that init
		// looks up.
		init();
		onClicker();
	}

	@Override
	public String getPageName() {
		// Only flags 0 and 1 get their own page names; 2, 3, 4 and any other value share the last
		// one.
		if (flag == 0) {
			return "ytjc_sy^qt_jiajuapp";
		} else if (flag == 1) {
			return "ytzx_sy^qt_jiajuapp";
		} else {
			return "jc_sy^qt_jiajuapp";
		}
	}

	private void init() {

		banben_select_rl = (RelativeLayout) findViewById(R.id.other_management_select_banben_rl);

		select_rl = (RelativeLayout) findViewById(R.id.other_management_banben_rl);
		banben_tv = (TextView) findViewById(R.id.other_management_banben_tv);

		banben_date_tv = (TextView) findViewById(R.id.other_management_date_tv);
		select_img = (ImageView) findViewById(R.id.other_management_select_arrow_img);

		buy_tv = (TextView) findViewById(R.id.other_management_buy_tv);
		ll_data_center = (LinearLayout) findViewById(R.id.ll_data_center);
		tv_interaction_num = (TextView) findViewById(R.id.tv_interaction_num);
		tv_vistor_num = (TextView) findViewById(R.id.tv_vistor_num);
		// Stays empty when no user is logged in, and the checks below treat empty the same as role
		// "1".
		String roleType = "" ;

		if (mApp.getUserInfo()!=null){
			roleType = mApp.getUserInfo().roleType;
		}

		// The buy entry shows when roleType is null, empty or "1", and is hidden for any other
		// role.
		if (StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
			buy_tv.setVisibility(View.VISIBLE);

		} else {
			buy_tv.setVisibility(View.GONE);
		}

		customer_management_tv = (TextView) findViewById(R.id.other_management_customer_tv);
		mycase_tv = (TextView) findViewById(R.id.other_management_mycase_tv);
		jcb_mycustomer_tv= (TextView) findViewById(R.id.other_management_jcb_mycustomer_tv);
		zxb_mycustomer_tv= (TextView) findViewById(R.id.other_management_zxb_mycustomer_tv);

		// For identity "8" the case entry and zxb_mycustomer_tv are hidden, and jcb_mycustomer_tv
		// shows only for a role other than empty or "1"; for any other identity mycase_tv shows,
		// jcb_mycustomer_tv hides and zxb_mycustomer_tv follows that same role rule.
		if (mApp.getUserInfo() != null) {
			if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
				mycase_tv.setVisibility(View.GONE);
				if(StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
					jcb_mycustomer_tv.setVisibility(View.GONE);
				}else{
					jcb_mycustomer_tv.setVisibility(View.VISIBLE);
				}
				
				zxb_mycustomer_tv.setVisibility(View.GONE);
			} else {
				mycase_tv.setVisibility(View.VISIBLE);
				jcb_mycustomer_tv.setVisibility(View.GONE);
				
				if(StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
					zxb_mycustomer_tv.setVisibility(View.GONE);
				}else{
					zxb_mycustomer_tv.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With no user, roleType is still empty here, so on this path zxb_mycustomer_tv always
			// ends up hidden.
			mycase_tv.setVisibility(View.VISIBLE);
			jcb_mycustomer_tv.setVisibility(View.GONE);
			
			if(StringUtils.isNullOrEmpty(roleType) || "1".equals(roleType)) {
				zxb_mycustomer_tv.setVisibility(View.GONE);
			}else{
				zxb_mycustomer_tv.setVisibility(View.VISIBLE);
			}
		}

		visitor_tv = (TextView) findViewById(R.id.other_management_visitor_tv);

		content_num_ll = (LinearLayout) findViewById(R.id.other_management_content_num_ll);
		case_num_tv = (TextView) findViewById(R.id.other_management_case_num_tv);
		desigener_num_tv = (TextView) findViewById(R.id.other_management_desigener_num_tv);
		mendian_num_tv = (TextView) findViewById(R.id.other_management_mendian_num_tv);

		data_num_ll = (LinearLayout) findViewById(R.id.other_management_data_num_ll);
		num30_tv = (TextView) findViewById(R.id.other_management_data_num30_tv);
		allnum_tv = (TextView) findViewById(R.id.other_management_data_allnum_tv);

		yuyue_num_tv = (TextView) findViewById(R.id.other_management_yuyue_num_tv);
		call_times_tv = (TextView) findViewById(R.id.other_management_tonghua_num_tv);
		im_num_tv = (TextView) findViewById(R.id.other_management_im_num_tv);
		baoguang_num_tv = (TextView) findViewById(R.id.other_management_baoguang_num_tv);

		// The visitor entry and both count panels are visible only for flag 3 or 4; for other
		// flags the count requests from onResume still run but fill hidden views.
		if (flag == 3 || flag == 4) {
			visitor_tv.setVisibility(View.VISIBLE);
			content_num_ll.setVisibility(View.VISIBLE);
			data_num_ll.setVisibility(View.VISIBLE);
		} else {
			visitor_tv.setVisibility(View.GONE);
			content_num_ll.setVisibility(View.GONE);
			data_num_ll.setVisibility(View.GONE);
		}

	}

	/**
	 * Called after each uncancelled non-null order response; an empty or null list hides the date
	 * and arrow and shows the no-product text, otherwise both are revealed, and the header text
	 * itself comes from GetOrderListAsy when total is positive.
	 */
	private void initData() {
		if (orderList != null && orderList.size() > 0) {

			banben_date_tv.setVisibility(View.VISIBLE);
			select_img.setVisibility(View.VISIBLE);

		} else {
			banben_date_tv.setVisibility(View.GONE);
			select_img.setVisibility(View.GONE);
			banben_tv.setText("暂无购买产品");
		}

	}

	/**
	 * Every listener is this activity, so all of these taps reach onClick and are told apart by
	 * view id.
	 */
	private void onClicker() {
		banben_select_rl.setOnClickListener(this);
		buy_tv.setOnClickListener(this);

		customer_management_tv.setOnClickListener(this);
		mycase_tv.setOnClickListener(this);
		visitor_tv.setOnClickListener(this);
		num30_tv.setOnClickListener(this);
		allnum_tv.setOnClickListener(this);
		jcb_mycustomer_tv.setOnClickListener(this);
		zxb_mycustomer_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the tap first, before the id switch below.
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.other_management_select_banben_rl:
			// With no orders the selector only shows a toast, so the popup is never opened with an
			// empty list.
			if (null != orderList && orderList.size() > 0) {
				// When show is 0 the tap closes the popup, but only if it is still showing; when
				// show is 1 it flips the arrow up, marks it open and builds a new popup.
				if (show == 0) {
					if (mPopWindow != null && mPopWindow.isShowing()) {
						select_img
								.setBackgroundResource(R.drawable.xiangxia_black_arrow);
						mPopWindow.dismiss();
						show = 1;
					}
				} else if (show == 1) {
					select_img
							.setBackgroundResource(R.drawable.xiangshang_black_arrow);
					show = 0;

					showPopWindow();
				}
			} else {
				Utils.toast(mContext, "无订单");
			}

			break;
		case R.id.other_management_buy_tv:
			// If isVistorAndJump returns true nothing else happens here; only a false result goes
			// on to log and open the product detail screen with this flag.
			boolean change = CloundCity.isVistorAndJump(this);
			if (!change) {
				// Only flag 2 logs the buy event, with one product id parameter.
				if (flag == 2) {
					map.put("w.productid", "53");
					FUTAnalytics.onEvent("buy", map);
				}
				// Closing an open dropdown before leaving keeps the arrow image and show in step
				// with the popup when the user comes back.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					select_img
							.setBackgroundResource(R.drawable.xiangxia_black_arrow);
					mPopWindow.dismiss();
					show = 1;
				}
				intent = new Intent(OtherManagementActivity.this,
						TxytProductDetailActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
			break;
		case R.id.other_management_customer_tv:
			if (mPopWindow != null && mPopWindow.isShowing()) {
				select_img.setBackgroundResource(R.drawable.xiangxia_black_arrow);
				mPopWindow.dismiss();
				show = 1;
			}
			Intent intent1 = new Intent(OtherManagementActivity.this,
					NewCustomerListActivity.class);
			// Identity "8" passes this screen's flag on to the list screen, and every other
			// identity passes 1; tag 0 here, against tag 1 in the two my-customer cases, is what
			// tells these launches apart.
			if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
				intent1.putExtra("flag", flag);
			} else {
				intent1.putExtra("flag", 1);
			}
			intent1.putExtra("tag", 0);
			startActivity(intent1);
			break;
			
		case R.id.other_management_jcb_mycustomer_tv://建材帮我的客户：
			if (mPopWindow != null && mPopWindow.isShowing()) {
				select_img.setBackgroundResource(R.drawable.xiangxia_black_arrow);
				mPopWindow.dismiss();
				show = 1;
			}
			Intent intent3 = new Intent(OtherManagementActivity.this,
					NewCustomerListActivity.class);
			if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
				intent3.putExtra("flag", flag);
			} else {
				intent3.putExtra("flag", 1);
			}
			intent3.putExtra("tag", 1);
			startActivity(intent3);
			break;

		case R.id.other_management_mycase_tv:
			if (mPopWindow != null && mPopWindow.isShowing()) {
				select_img.setBackgroundResource(R.drawable.xiangxia_black_arrow);
				mPopWindow.dismiss();
				show = 1;
			}
			Intent intent2 = new Intent(OtherManagementActivity.this,
					MyCaseActivity.class);
			startActivity(intent2);
			break;
		case R.id.other_management_visitor_tv:
			if (mPopWindow != null && mPopWindow.isShowing()) {
				select_img.setBackgroundResource(R.drawable.xiangxia_black_arrow);
				mPopWindow.dismiss();
				show = 1;
			}
			Intent intent4 = new Intent(OtherManagementActivity.this,
					MyVisitorListActivity.class);
			startActivity(intent4);
			break;
			
		case R.id.other_management_zxb_mycustomer_tv:
			Intent intent5 = new Intent(OtherManagementActivity.this,
					NewCustomerListActivity.class);
			// Same launch as the jcb my-customer case: flag chosen by identity, and tag 1.
			if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
				intent5.putExtra("flag", flag);
			} else {
				intent5.putExtra("flag", 1);
			}
			intent5.putExtra("tag", 1);
			startActivity(intent5);
			break;
		case R.id.other_management_data_num30_tv:
			// --------近30天----------//
			num30_tv.setTextColor(Color.parseColor("#ff0875e7"));
			// The chosen range is drawn blue and the other grey; onResume sets the same pair for
			// its 30-day default.
			allnum_tv.setTextColor(Color.parseColor("#ff8d9496"));
			// days must be set before the task starts, because doInBackground reads it on the
			// worker thread.
			days = 1;
			// A new task is started on every tap and the earlier one is cancelled, so only the
			// latest range sets the counts.
			startDataCountTask();
			break;
		case R.id.other_management_data_allnum_tv:
			// --------全部----------//
			num30_tv.setTextColor(Color.parseColor("#ff8d9496"));
			allnum_tv.setTextColor(Color.parseColor("#ff0875e7"));
			// 0 makes GetDataCountTask start the range at its fixed early date, so the counts
			// cover the whole history.
			days = 0;
			startDataCountTask();
			break;
		}
	}

	/**
	 * Cancelling makes AsyncTask run onCancelled instead of onPostExecute for the old task, so its
	 * result never reaches the views.
	 */
	private void startDataCountTask() {
		if (getDataCountTask != null) {
			getDataCountTask.cancel(true);
		}
		getDataCountTask = new GetDataCountTask();
		// THREAD_POOL_EXECUTOR lets this request run alongside the others started in onResume
		// instead of queuing behind them on the serial executor.
		getDataCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Each open builds a new PopupWindow and PopAdapter from the current orderList and drops it
	 * below select_rl at full width.
	 */
	private void showPopWindow() {
		View five_screen_layout = LayoutInflater.from(this).inflate(
				R.layout.activity_home_cloud_select_popwindow, null);
		mPopWindow = new PopupWindow(five_screen_layout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopWindow.setContentView(five_screen_layout);
		// The window is made non-focusable after being created focusable, and outside touches do
		// not close it, so it closes only where the code calls dismiss.
		mPopWindow.setFocusable(false);
		mPopWindow.setOutsideTouchable(false);

		ListView mlistView = (ListView) five_screen_layout
				.findViewById(R.id.home_cloud_select_listview);

		popAdapter = new PopAdapter(orderList, OtherManagementActivity.this);
		mlistView.setAdapter(popAdapter);

		mPopWindow.showAsDropDown(select_rl);
	}

	// 产品名称与起止日期拼成的列表
	public ArrayList<String> getOrderList(List<ProductOrderListInfo.DataInfo.OrderList> lists) {
		// Each entry is one order's productname, a newline, then starttime and endtime joined by a
		// hyphen: name "A", start "s", end "e" gives "A\ns-e". An empty argument gives an empty
		// list.
		ArrayList<String> list = new ArrayList<String>();
		list.clear();
		for (int i = 0; i < lists.size(); i++) {
			String srg = lists.get(i).productname + "\n" + lists.get(i).starttime + "-"
					+ lists.get(i).endtime;
			list.add(srg);
		}
		return list;
	}

	/**
	 * Backs the dropdown: each row shows an order's name and date range, checks the row matching
	 * orderId and, when tapped, copies that order into the header and closes the popup.
	 */
	public class PopAdapter extends BaseAdapter implements ListAdapter {

		private List<ProductOrderListInfo.DataInfo.OrderList> mlist;

		/**
		 * The context argument is not stored; getView inflates rows through the activity's
		 * getLayoutInflater.
		 */
		public PopAdapter(List<ProductOrderListInfo.DataInfo.OrderList> list, Context context) {
			mlist = list;
		}

		/**
		 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public TextView banben_tv, date_tv;
			public ImageView select_img;
			public RelativeLayout item_rl;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_home_cloud_select_item, null);
				holder.item_rl = (RelativeLayout) convertView
						.findViewById(R.id.home_cloud_select_item_rl);
				holder.banben_tv = (TextView) convertView
						.findViewById(R.id.home_cloud_select_item_banben_tv);
				holder.date_tv = (TextView) convertView
						.findViewById(R.id.home_cloud_select_item_date_tv);
				holder.select_img = (ImageView) convertView
						.findViewById(R.id.home_cloud_select_item_gou_img);
				convertView.setTag(holder);// 将Holder存储到convertView中
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Compares each order's boothorderid with the last picked orderId to decide where the
			// check image goes.
			if (orderId.equals(orderList.get(position).boothorderid)) {
				holder.select_img.setVisibility(View.VISIBLE);
			} else {
				holder.select_img.setVisibility(View.GONE);
			}

			holder.banben_tv.setText(mlist.get(position).productname);
			holder.date_tv.setText(mlist.get(position).starttime + "-"
					+ mlist.get(position).endtime);

			// A new listener is set on every bind because it captures position, so a recycled row
			// always acts on the order it shows now.
			holder.item_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header takes the tapped order's name and dates, then orderId is updated
					// so the next popup checks this row.
					if (null != orderList && orderList.size() > 0) {
						banbenStr = orderList.get(position).productname;
						startDateStr = orderList.get(position).starttime;
						endDateStr = orderList.get(position).endtime;
					}
					banben_tv.setText(banbenStr);
					banben_date_tv.setText(startDateStr + "-" + endDateStr);
					orderId = orderList.get(position).boothorderid;

					select_img
							.setBackgroundResource(R.drawable.xiangxia_black_arrow);
					// Resetting show and turning the arrow down lets the next selector tap open a
					// new list.
					show = 1;
					mPopWindow.dismiss();
				}
			});
			return convertView;
		}
	}

	// 获取数据中心数据
	private void getDataCenterTask() {
		// Only flags 0 and 1 reveal the data center block and request its two figures; both tasks
		// use execute, so they run one after the other on the default serial executor.
		if (flag == 0 || flag == 1) {//天下优推
            ll_data_center.setVisibility(View.VISIBLE);
            new GetBidUv().execute();
            new Getmonthinteraction().execute();
        }

	}

	private void getDataTask() {
		// An earlier order request still running is cancelled, so only the newest response fills
		// orderList.
		if (getOrderListAsy != null && !getOrderListAsy.isCancelled()) {
			getOrderListAsy.cancel(true);
		}
		getOrderListAsy = new GetOrderListAsy();
		getOrderListAsy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	// 单点登陆接口
	private void getEbsloginTask() {
		// The login parameters come from the current user: username is PassportUserName, userpwd
		// is computed by DESLogin.encryptpwd from PassportUserName and PassportID, and the two
		// cookie values are added.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("logintype", "2");
		map.put("username", SolviVoApplication.getSelf().getUserInfo().PassportUserName);
		map.put("userpwd", DESLogin.encryptpwd(SolviVoApplication.getSelf().getUserInfo().PassportUserName,
						SolviVoApplication.getSelf().getUserInfo().PassportID));
		map.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
		map.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());
		// Both callbacks only call their super methods, so neither success nor failure changes
		// this screen.
		AfinalHttpApi
				.getmHttpApi()
				.get(VersionUtil.getVersionUtilSelf().getMap("v4.5", true, "EBSLogin", map, true),
						new AjaxCallBack<String>() {
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);

							}
						}, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing and clearing the shared dialog lets the order request of the next onResume
		// create a new one.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
			mProcessDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen resets the range to the recent 30 days before reloading,
		// matching the initial value of days.
		num30_tv.setTextColor(Color.parseColor("#ff0875e7"));
		allnum_tv.setTextColor(Color.parseColor("#ff8d9496"));
		days = 1;
		// All four requests start together here; of these, only the order request shows a progress
		// dialog.
		getDataTask();
		getEbsloginTask();
		new GetContentNumTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		startDataCountTask();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a popup that is still showing before the activity's window goes away.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Fetches a visitor count for the current customerId and writes it to tv_vistor_num, shown as
	 * "-" when the count is "0".
	 */
	class GetBidUv extends AsyncTask<String, Void, DataCenterCommonResult> {
		private boolean isCancel = false;
		/**
		 * This task's own dialog, separate from the activity's mProcessDialog; it is still null
		 * when onPreExecute runs, so each run shows one and onPostExecute closes it.
		 */
		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(mContext,
						"正在获取数据，请稍后...");
			}
		}

		@Override
		protected DataCenterCommonResult doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Without a logged-in user the request is sent with no bid parameter.
			if (mApp.getUserInfo() != null) {
				map.put("bid", mApp.getUserInfo().customerId);
			}

			DataCenterCommonResult mList = null;
			try {
				// Any exception is caught and leaves mList null, which onPostExecute treats as no
				// data and leaves the view unchanged.
				mList = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"/workPlatform/home/getBidUv.do", false, map,
						DataCenterCommonResult.class);
			} catch (Exception e) {
			}
			return mList;
		}

		@Override
		protected void onPostExecute(DataCenterCommonResult result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
				mProcessDialog = null;
			}

			// A null content or an empty uv leaves the previous text in place; "0" becomes "-",
			// any other value is shown as is.
			if (!isCancel) {
				if (result != null) {
					if (result.content != null
							&& !StringUtils.isNullOrEmpty(result.content.uv)) {
						tv_vistor_num.setText(result.content.uv.equals("0") ? "-"
								: result.content.uv);
					}

				}
			}

		}

		@Override
		protected void onCancelled(DataCenterCommonResult result) {
			super.onCancelled(result);
			// Marks the task as cancelled so its result is not shown.
			isCancel = true;
		}

	}

	/**
	 * Same flow as GetBidUv against another path: result.data goes into tv_interaction_num, with
	 * "0" shown as "-" and an empty value leaving the view unchanged.
	 */
	class Getmonthinteraction extends
			AsyncTask<String, Void, DataCenterCommonResult> {
		private boolean isCancel = false;
		private Dialog mProcessDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(mContext,
						"正在获取数据，请稍后...");
			}
		}

		@Override
		protected DataCenterCommonResult doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (mApp.getUserInfo() != null) {
				map.put("bid", mApp.getUserInfo().customerId);
			}

			DataCenterCommonResult mList = null;
			try {
				mList = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"/homeforb/app/getmonthinteraction/", false, map,
						DataCenterCommonResult.class);
			} catch (Exception e) {
			}
			return mList;
		}

		@Override
		protected void onPostExecute(DataCenterCommonResult result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
				mProcessDialog = null;
			}
			if (!isCancel) {
				if (result != null) {
					if (!StringUtils.isNullOrEmpty(result.data)) {
						tv_interaction_num.setText(result.data.equals("0") ? "-"
								: result.data);
					}

				}
			}

		}

		@Override
		protected void onCancelled(DataCenterCommonResult result) {
			super.onCancelled(result);
			isCancel = true;
		}

	}

	// -----------获取已购买产品-------//
	class GetOrderListAsy extends AsyncTask<String, Void, ProductOrderListInfo> {
		/**
		 * Set in onCancelled and checked in onPostExecute before any view or field is touched.
		 */
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the activity-wide dialog rather than its own, and shows one only when none is
			// held.
			if (mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(mContext,
						"正在获取数据，请稍后...");
			}
		}

		@Override
		protected ProductOrderListInfo doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (mApp.getUserInfo() != null) {
				map.put("bid", mApp.getUserInfo().customerId);
			}
			map.put("producttype", producttype);
			map.put("signature", "");
			map.put("timestamp", "");
			map.put("api_key", "");
			ProductOrderListInfo list = null;
			try {
				list = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"homecloudbooth/homecloudorderlist", false, map,
						ProductOrderListInfo.class);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ProductOrderListInfo result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
				mProcessDialog = null;
			}

			if (!isCancel) {
				if (result != null) {
					orderInfo = result;

					// Only result "1" with non-null data replaces orderList; any other answer
					// keeps the previous list and still reaches initData below.
					if (!StringUtils.isNullOrEmpty(orderInfo.result)
							&& orderInfo.result.equals("1")) {
						dataInfo = orderInfo.data;
						if (dataInfo != null) {
							// total arrives as text and decides whether the header is filled: "3"
							// puts the first order's name and dates in it, "0" leaves the header
							// unchanged.
							totalCount = Integer.parseInt(dataInfo.total);
							orderList.clear();
							orderList = dataInfo.list;
							if (totalCount > 0) {
								banbenStr = orderList.get(0).productname;
								startDateStr = orderList.get(0).starttime;
								endDateStr = orderList.get(0).endtime;

								banben_tv.setText(banbenStr);
								banben_date_tv.setText(startDateStr + "-"
										+ endDateStr);
							}
						}
					}
				}

				// Runs on every uncancelled non-null result, including failed responses, so the
				// selector falls back to the "no product" state whenever orderList is empty.
				if (result == null) {
					Utils.toast(mContext, "获取数据失败");
				} else {
					initData();
				}
			}
		}

		@Override
		protected void onCancelled(ProductOrderListInfo result) {
			super.onCancelled(result);
			isCancel = true;
		}

	}

	// 获取案例、设计师、门店数量
	class GetContentNumTask extends AsyncTask<String, Void, ManagementDataInfo> {
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ManagementDataInfo doInBackground(String... params) {

			HashMap<String, String> map = new HashMap<String, String>();
			// Sends the current user's PassportID, customerId and identityTypeVosId along with an
			// operation type of "0".
			map.put("opersoufunid", mApp.getUserInfo().PassportID);// 操作人ID
			map.put("opertype", "0");// 操作类型
			map.put("bid", mApp.getUserInfo().customerId);
			map.put("identity", mApp.getUserInfo().identityTypeVosId);// 个人身份

			ManagementDataInfo result = null;
			try {
				result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"refresh/api/v1/accountpromote/", false, map,
						ManagementDataInfo.class);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(ManagementDataInfo result) {
			super.onPostExecute(result);
			if (!isCancel) {
				if (result != null) {
					// Only code "1" updates the three counts; each null or empty count is shown as
					// "-".
					if ("1".equals(result.code)) {
						if (!StringUtils.isNullOrEmpty(result.casescount)) {
							case_num_tv.setText(result.casescount);
						} else {
							case_num_tv.setText("-");
						}

						if (!StringUtils.isNullOrEmpty(result.designercount)) {
							desigener_num_tv.setText(result.designercount);
						} else {
							desigener_num_tv.setText("-");
						}
						
						if (!StringUtils.isNullOrEmpty(result.companycount)) {
							mendian_num_tv.setText(result.companycount);
						} else {
							mendian_num_tv.setText("-");
						}
					}
				}
			}

		}

		@Override
		protected void onCancelled(ManagementDataInfo result) {
			super.onCancelled(result);
			isCancel = true;
		}
	}

	/**
	 * Fetches booking, call and interaction totals for the range chosen by days and shows them in
	 * the data panel.
	 */
	class GetDataCountTask extends AsyncTask<String, Void, ManagementDataIMInfo> {
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ManagementDataIMInfo doInBackground(String... params) {

			HashMap<String, String> map = new HashMap<String, String>();
			// Both dates are yyyyMMdd strings from StringUtils.getOldDate, with offsets of -30 for
			// the start and -1 for the end; days 0 replaces the start with a fixed early date
			// instead.
			if (days == 0) {// 0为全部
				map.put("dateBegin", "19900101");
			} else {// 1为近30天
				map.put("dateBegin", StringUtils.getOldDate(-30, "yyyyMMdd"));
			}
			map.put("dateEnd", StringUtils.getOldDate(-1, "yyyyMMdd"));// 结束时间默认是当前日期的前一天
			ManagementDataIMInfo result = null;
			try {
				result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
						"ebcenter.new/zxb/yuyue.do", false, map,
						ManagementDataIMInfo.class);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(ManagementDataIMInfo result) {
			super.onPostExecute(result);
			if (!isCancel) {
				if (result != null) {
					// Only status "1" updates the panel; yuyuesum, tonghusum and interactionNum
					// each fall back to "-" when null or empty.
					if ("1".equals(result.status)) {
						if (!StringUtils.isNullOrEmpty(result.yuyuesum)) {
							yuyue_num_tv.setText(result.yuyuesum);
						} else {
							yuyue_num_tv.setText("-");
						}

						if (!StringUtils.isNullOrEmpty(result.tonghusum)) {
							call_times_tv.setText(result.tonghusum);
						} else {
							call_times_tv.setText("-");
						}

						if (!StringUtils.isNullOrEmpty(result.interactionNum)) {
							im_num_tv.setText(result.interactionNum);
						} else {
							im_num_tv.setText("-");
						}
					}
				}
			}

		}

		@Override
		protected void onCancelled(ManagementDataIMInfo result) {
			super.onCancelled(result);
			// Set when startDataCountTask cancels this task in favour of a newer one, and checked
			// before the counts are written.
			isCancel = true;
		}
	}
}
