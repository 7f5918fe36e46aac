/*
 * Lists the customers to whom listings were recommended, read from the local database, and opens a
 * chat with those who answered. Every onResume, and every reloadHistory call, starts a new
 * HistoryLoadTask. The task shows a loading dialog and reads the rows off the UI thread. It then
 * either shows the empty view or stores the rows in customers and binds a HistoryAdapter. The item
 * click listener reads that same customers list, so a tap can only be handled after a non-empty
 * load has stored it.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.home.manager.CustomerRecommendDbManager;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.telvivel.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomerRecommendHistoryActivity extends BaseActivity {
	private ListView listView;
	private TextView emptyView;
	private List<RecommendCustomer> customers;
	public static Activity instance = new Activity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customer_recommend_history);
		setHeaderTitle("推荐历史");
		initViews();
		setItemClickListener();
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-A-列表-潜客-潜客推荐历史列表页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task is created each time because an AsyncTask instance can execute only once.
		new HistoryLoadTask().execute();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.customer_recommend_history_lv);
		emptyView = (TextView) findViewById(R.id.no_num);
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendCustomer item = customers.get(position);
				// Only rows whose msgstate is "1" open a chat; taps on other rows do nothing.
				if (item.msgstate != null && item.msgstate.equals("1")) {
					AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-A-潜客-推荐历史列表页", "点击", "去聊天", 1);
					Intent intent = new Intent(CustomerRecommendHistoryActivity.this, ChatActivity.class);
					// The "form" extra carries the "客户" prefix: username "A12" becomes "客户A12",
					// while a name that already contains "客户" anywhere passes unchanged. username
					// must be non-null.
					if (item.username.contains("客户")) {
						intent.putExtra("form", item.username);
					} else {
						intent.putExtra("form", "客户" + item.username);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Reads history rows in the background and binds them on the UI thread, dismissing its dialog
	 * before the result is shown.
	 */
	public class HistoryLoadTask extends AsyncTask<Void, Void, ArrayList<RecommendCustomer>> {
		private Dialog progressDialog;
		private CustomerRecommendDbManager manager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If the dialog cannot be created, the task carries on without one; showHistory
				// checks for null before dismissing.
				progressDialog = ToastUtils.showLoadingDialog(mContext, null);
			} catch (Exception e) {
				progressDialog = null;
			}
			manager = new CustomerRecommendDbManager(CustomerRecommendHistoryActivity.this);
		}

		@Override
		protected ArrayList<RecommendCustomer> doInBackground(Void... params) {
			// Runs off the UI thread; a null result and an empty result are both shown as no
			// history.
			return manager.selectHistoryRecommend();
		}

		@Override
		protected void onPostExecute(ArrayList<RecommendCustomer> result) {
			showHistory(result);
		}

		protected void showHistory(ArrayList<RecommendCustomer> result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == null || result.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Stored only for a non-empty result, so after an empty load the previous rows, if
				// any, stay in the field while the list is hidden.
				customers = result;
				for (int i = 0; i < customers.size(); i++) {
					LogUtils.debug("dev", i + "====" + customers.get(i).toString());
				}
				listView.setAdapter(new HistoryAdapter(CustomerRecommendHistoryActivity.this, result));
			}
		}
	}

	public class HistoryAdapter extends com.solvivo.home.adapter.BaseListAdapter2<RecommendCustomer> implements
			AbsListView.OnScrollListener {
		/**
		 * Shared across rows: getItemView reassigns it before binding each row.
		 */
		private HistoryViewHolder holder;
		private Context context;
		private List<RecommendCustomer> items;

		public HistoryAdapter(Context context, List<RecommendCustomer> values) {
			super(context, values);
			this.context = context;
			this.items = values;
		}

		public class HistoryViewHolder {
			public TextView idView;
			public TextView reView;
			public TextView timeView;
			public TextView stateView;
			public ImageView stateImage;
		}

		@Override
		protected View getItemView(View v, int position) {
			if (v == null) {
				holder = new HistoryViewHolder();
				v = LayoutInflater.from(CustomerRecommendHistoryActivity.this).inflate(
						R.layout.customer_recommend_history_item, null);
				holder.idView = (TextView) v.findViewById(R.id.customer_recommend_history_item_id);
				holder.reView = (TextView) v.findViewById(R.id.customer_recommend_history_item_re);
				holder.timeView = (TextView) v.findViewById(R.id.customer_recommend_history_item_time);
				holder.stateView = (TextView) v.findViewById(R.id.customer_recommend_history_item_state);
				holder.stateImage = (ImageView) v.findViewById(R.id.customer_recommend_history_item_iv);
				v.setTag(holder);
			} else {
				holder = (HistoryViewHolder) v.getTag();
			}
			// Each field of the summary below is dropped when null. Example: projname "P", purpose
			// null, room "3", bulidingarea "89" and pricemin null give "推荐房源： P 3居 89m² ".
			RecommendCustomer customer = items.get(position);
			// Only "cs" and "cz" add a type prefix. Any other type shows the name alone.
			if (customer.housetype != null && customer.housetype.equals("cs")) {
				holder.idView.setText("二手房" + customer.username);
			} else if (customer.housetype != null && customer.housetype.equals("cz")) {
				holder.idView.setText("租房" + customer.username);
			} else {
				holder.idView.setText(customer.username);
			}
			// A null field drops its part. The purpose is put in brackets only when it is set.
			holder.reView.setText("推荐房源： "
					+ (customer.projname != null ? customer.projname + (customer.purpose != null ? "【" + customer.purpose + "】" : "") + " " : "")
					+ (customer.room != null ? customer.room + "居" + " " : "")
					+ (customer.bulidingarea != null ? customer.bulidingarea + "m²" + " " : "")
					+ (customer.pricemin != null ? "价格为" + customer.pricemin + "的房源" : ""));
			holder.timeView.setText(customer.recommenttime);

			// The label and icon follow the same rule as the click handler: msgstate "1" is the
			// only state shown as answered and the only one that opens a chat.
			if (customer.msgstate != null && customer.msgstate.equals("1")) {
				holder.stateView.setText("已回应，去聊天");
				holder.stateImage.setBackgroundResource(R.drawable.qk_yes_chat);
			} else {
				holder.stateView.setText("等待回应");
				holder.stateImage.setBackgroundResource(R.drawable.qk_no_chat);
			}
			return v;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Refreshes the list outside onResume; each call starts its own task, so overlapping calls
	 * each bind their own adapter in turn.
	 */
	public void reloadHistory() {
		new HistoryLoadTask().execute();
	}
}
