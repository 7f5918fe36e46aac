/*
 * Shows the current user's customer recommendation history as a list and opens a chat for entries
 * that have been answered. Each onResume, and each reload() call, starts a LoadRecommendsTask. The
 * task fetches the list through CustomerManager.getRecommends off the UI thread, then either shows
 * the empty view or stores the list in recommendList and binds a new RecommendHistoryAdapter to
 * it. The item click handler reads recommendList by position, so it relies on that list being the
 * same one the adapter shows.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.CustomerManager;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerRecommendHistoryActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;

	/**
	 * Set only by a load that returns a non-empty result, and to the same list object that is
	 * handed to the adapter, so click positions line up with adapter rows.
	 */
	private List<RecommendCustomer> recommendList;
	
	public static Activity activityRef = new Activity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customer_recommend_history);
		setTitle("推荐历史");
		initViews();
		setListeners();
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.version + "-" + "A-列表-" + "潜客-潜客推荐历史列表页");
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.customer_recommend_history_lv);
		emptyView = (TextView) findViewById(R.id.no_num);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into recommendList, which holds the same list the
				// adapter draws, so row and item match.
				RecommendCustomer item = recommendList.get(position);
				// Only answered entries (msgstate "1") open a chat. This matches the "已回应，去聊天"
				// label the adapter shows. Other rows ignore the tap.
				if (item.msgstate != null && item.msgstate.equals("1")) {
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.version + "-" + "A-" + "潜客-推荐历史列表页", "点击", "去聊天");
					Intent intent = new Intent(CustomerRecommendHistoryActivity.this, ChatActivity.class);
					UserInfo user = mApp.getUserInfo2();
					TelviVel chatmessage = new TelviVel();
					// The sender gets the "h:" prefix and the recipient the "dl:" prefix. The user
					// key joins the two. For example, soufunname "abc" and username "xyz" give
					// user_key "h:abc_dl:xyzchat_".
					chatmessage.form = "h:" + user.soufunname;
					chatmessage.sendto = "dl:" + item.username;
					chatmessage.nickname = item.username;
					chatmessage.username = chatmessage.form;
					chatmessage.tousername = chatmessage.sendto;
					chatmessage.user_key = chatmessage.username + "_" + chatmessage.tousername + "chat_";
					chatmessage.command = "chat";
					// A fresh random key is made on each tap, so two chats opened from the same
					// row never share a messagekey.
					chatmessage.messagekey = UUID.randomUUID().toString();
					chatmessage.agentcity = user.cityname;
					chatmessage.agentId = user.soufunid;
					chatmessage.type = "home";
					chatmessage.clienttype = "phone";
					// The constant is on the left, so a null type falls to realname instead of
					// throwing. Accounts typed "1" show the company name, and all others show the
					// person's real name.
					if("1".equals(user.getIs4s_type())){
						chatmessage.agentname = user.companyname;
					}else{
						chatmessage.agentname = user.realname;
					}
					
					intent.putExtra("chat", chatmessage);
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * onPreExecute builds the progress dialog and the manager on the UI thread. doInBackground
	 * only calls loadData. onPostExecute hands the result to showResult, which then does all of
	 * its view work on the UI thread.
	 */
	public class LoadRecommendsTask extends AsyncTask<Void, Void, ArrayList<RecommendCustomer>> {

		private Dialog progressDialog = null;
		private CustomerManager customerManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the dialog cannot be created, the exception is dropped and progressDialog stays
			// null. showResult then skips the dismiss step.
			try {
				progressDialog = ToastUtils2.createProgressDialog(mContext, null);
			} catch (Exception e) {
			}
			customerManager = new CustomerManager(CustomerRecommendHistoryActivity.this);
		}

		@Override
		protected ArrayList<RecommendCustomer> doInBackground(Void... params) {
			return loadData(params);
		}

		@Override
		protected void onPostExecute(ArrayList<RecommendCustomer> result) {
			showResult(result);
		}

		protected ArrayList<RecommendCustomer> loadData(Void... params) {
			return customerManager.getRecommends();
		}

		protected void showResult(ArrayList<RecommendCustomer> result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null result and an empty list are handled the same way: the list is hidden, the
			// empty text is shown, and recommendList keeps its earlier value.
			if (result == null || result.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			recommendList = result;
			for (int i = 0; i < recommendList.size(); i++) {
				LogUtils.debug("ly", i + "====" + recommendList.get(i).toString());
			}
			// Every load builds a new adapter, replacing the one from the previous load.
			RecommendHistoryAdapter adapter = new RecommendHistoryAdapter(CustomerRecommendHistoryActivity.this, result);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Binds RecommendCustomer rows to the history item layout. The scroll callbacks do nothing.
	 * The items are kept in a local field so getItemView can read them by position.
	 */
	public class RecommendHistoryAdapter extends BaseListAdapter<RecommendCustomer> implements AbsListView.OnScrollListener {

		/**
		 * One holder field is shared by all rows and is reassigned on every getItemView call. It
		 * only stays valid within that call.
		 */
		private ViewHolder holder;
		private Context context;
		private List<RecommendCustomer> items;

		public RecommendHistoryAdapter(Context context, List<RecommendCustomer> items) {
			super(context, items);
			this.context = context;
			this.items = items;
		}

		public class ViewHolder {
			public TextView idText;

			public TextView replyText;

			public TextView timeText;

			public TextView stateText;

			public ImageView iconView;

		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

		@Override
		protected View getItemView(View convertView, final int position) {
			// A recycled row already carries its holder as the tag. Only new rows are inflated and
			// have their child views looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CustomerRecommendHistoryActivity.this).inflate(R.layout.customer_recommend_history_item,
						null);
				holder.idText = (TextView) convertView.findViewById(R.id.customer_recommend_history_item_id);
				holder.replyText = (TextView) convertView.findViewById(R.id.customer_recommend_history_item_re);
				holder.timeText = (TextView) convertView.findViewById(R.id.customer_recommend_history_item_time);
				holder.stateText = (TextView) convertView.findViewById(R.id.customer_recommend_history_item_state);
				holder.iconView = (ImageView) convertView.findViewById(R.id.customer_recommend_history_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, projname "A", purpose null, room "2", and the other fields null give
			// "推荐房源： A 2居 ".
			RecommendCustomer item = items.get(position);
			// Only "cs" and "cz" add a type prefix. Any other type shows the name alone.
			if (item.housetype != null && item.housetype.equals("cs")) {
				holder.idText.setText("二手房" + item.username);
			} else if (item.housetype != null && item.housetype.equals("cz")) {
				holder.idText.setText("租房" + item.username);
			} else {
				holder.idText.setText(item.username);
			}
			
			// Each part is added only when its field is non-null. purpose is printed in brackets
			// only when it is set, as long as projname is set.
			holder.replyText.setText("推荐房源： " + (item.projname != null ? item.projname + (item.purpose != null ? "【" + item.purpose + "】" : "") + " " : "")
					+ (item.room != null ? item.room + "居 " : "")
					+ (item.bulidingarea != null ? item.bulidingarea + "m² " : "")
					+ (item.pricemin != null ? "价格为" + item.pricemin + "的房源" : ""));
			holder.timeText.setText(item.recommenttime);
			
			// Any msgstate other than "1", including null, counts as waiting for a reply.
			if (item.msgstate != null && item.msgstate.equals("1")) {
				holder.stateText.setText("已回应，去聊天");
				holder.iconView.setBackgroundResource(R.drawable.qk_yes_chat);
			} else {
				holder.stateText.setText("等待回应");
				holder.iconView.setBackgroundResource(R.drawable.qk_no_chat);
			}
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onCreate does not load, this is also the first load. It runs again each time the
		// screen returns to the foreground, for example after coming back from a chat.
		new LoadRecommendsTask().execute();
	}

	public void reload() {
		new LoadRecommendsTask().execute();
	}
}
