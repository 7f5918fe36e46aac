/*
 * Shows a list of recommended prospective customers fetched from the server, and lets the user
 * send a listing to one of them or open the recommendation history. On a resume with needRefresh
 * set, loadDemands issues a PushCaseNew request. Its callback parses the demand list, switches
 * among the list, the empty-quota layout and the failure view, and binds a new RecommendAdapter.
 * needRefresh is set on every pause and cleared only on return from the history screen (request
 * 102), so that return skips the reload while other resumes fetch again. RecommendLoadTask can
 * instead fill the same views from the local database.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Demands;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.manager.CustomerRecommendDbManager;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class CustomerRecommendActivity extends BaseActivity {
	private TextView divider;
	private Button buyButton;
	private TextView noNetRule;
	private RelativeLayout noNetLayout;
	private RelativeLayout noNumLayout;
	private TextView noNetPower;
	private TextView noNetTel;
	private ListView listView;
	private RecommendAdapter adapter;
	private ArrayList<Demands> demands;
	private ArrayList<Demands> cachedDemands;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the quota-used-up toast when a message whose obj equals "1" arrives; obj must be
		// non-null, since equals is called on it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj.equals("1")) {
					ToastUtils.showToast(mContext, "今日名额你已经用完了，明日再来碰碰运气吧。");
				}

			}
		};
		getIntent().getStringExtra("ishome");
		setView(R.layout.customer_recommend);
		setHeaderTitle("潜客推荐");
		setRight1("返回");
		initViews();
		initListeners();
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-A-列表-潜客-潜客推荐列表页");
	}

	private void initViews() {
		noNumLayout = (RelativeLayout) findViewById(R.id.no_num);
		listView = (ListView) findViewById(R.id.lv_customer_recommend);
		noNetLayout = (RelativeLayout) findViewById(R.id.rl_ws_no);
		noNetPower = (TextView) findViewById(R.id.rl_ws_no_power);
		noNetTel = (TextView) findViewById(R.id.rl_ws_no_tel);
		buyButton = (Button) findViewById(R.id.bt_gobuy);
		noNetRule = (TextView) findViewById(R.id.rl_ws_rule);
		divider = (TextView) findViewById(R.id.xian);
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-A-潜客-潜客推荐列表页", "点击", "推荐历史", 1);
		// Request code 102 is checked in onActivityResult to skip the reload when the history
		// screen closes.
		Intent itent = new Intent(CustomerRecommendActivity.this, CustomerRecommendHistoryActivity.class);
		startActivityForResult(itent, 102);
	}

	private void initListeners() {
		noNetTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number dialled is the second space-separated token of the label text: a
				// label "Tel 12345" dials "12345", and a label with no space throws
				// ArrayIndexOutOfBoundsException.
				IntentUtils2.dial(CustomerRecommendActivity.this, noNetTel.getText().toString().split(" ")[1]);
			}
		});
	}

	/**
	 * Starts true so the first onResume loads from the server; see onActivityResult for the only
	 * place it is cleared.
	 */
	private boolean needRefresh = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			loadDemands();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause so the next resume reloads, unless onActivityResult clears it first;
		// Android delivers a result before onResume.
		needRefresh = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// Back from TuiJianHouseActivity, started by a row's send button: keep the flag set so
			// onResume fetches the list from the server again.
			needRefresh = true;
			break;
		case 102:
			// Back from the history screen: this runs after onPause and before onResume, so false
			// wins and the list stays as it was.
			needRefresh = false;
			break;

		default:
			break;
		}
	}

	/**
	 * 从本地加载推荐数据并显示
	 */

	public class RecommendLoadTask extends AsyncTask<Void, Void, ArrayList<Demands>> {// 加截数据

		/**
		 * state decides the view when the database returns no rows: "error" shows the retry
		 * failure view, "no_num" shows the empty-quota layout, and any other value leaves
		 * visibilities unchanged.
		 */
		public RecommendLoadTask(String state1) {
			state = state1;
		}

		private CustomerRecommendDbManager demandManager;
		private String state;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			noNumLayout.setVisibility(View.GONE);
			demandManager = new CustomerRecommendDbManager(CustomerRecommendActivity.this);
		}

		@Override
		protected ArrayList<Demands> doInBackground(Void... params) {

			// Runs off the UI thread; the rows are also kept in the activity's cachedDemands
			// field.
			cachedDemands = demandManager.selectDemands();
			return cachedDemands;

		}

		@Override
		protected void onPostExecute(ArrayList<Demands> result) {
			showDemands(result);
		}

		protected void showDemands(ArrayList<Demands> result) {
			super.onPostExecute(result);
			loadSuccess();
			if (result == null || result.size() == 0) {
				if ("error".equals(state)) {
					// The retry button reruns loadDemands, which is a server fetch, not this
					// database task.
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadDemands();
						}
					});
					noNumLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
				} else if ("no_num".equals(state)) {
					noNumLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
				}
			} else {
				noNumLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				noNetLayout.setVisibility(View.GONE);
				adapter = new RecommendAdapter(CustomerRecommendActivity.this, result);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 自定义adapter 显示推荐数据
	 * 
	 */
	public class RecommendAdapter extends com.solvivo.home.adapter.BaseListAdapter2<Demands> implements
			AbsListView.OnScrollListener {
		/**
		 * Shared across rows: getItemView reassigns it for every row before use, so it only refers
		 * to the row being bound.
		 */
		private RecommendViewHolder holder;
		private Context context;
		private List<Demands> items;

		public RecommendAdapter(Context context, List<Demands> values) {
			super(context, values);
			this.context = context;
			this.items = values;
		}

		@Override
		protected View getItemView(View v, int position) {
			// One-based position, captured for the click listener and sent to TuiJianHouseActivity
			// as the "position" extra.
			final String positionText = String.valueOf(position + 1);
			if (v == null) {
				holder = new RecommendViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.customer_recommend_item, null);
				holder.titleView = (TextView) v.findViewById(R.id.customer_recommend_item_title);
				holder.typeView1 = (TextView) v.findViewById(R.id.customer_recommend_item_type1);
				holder.typeView2 = (TextView) v.findViewById(R.id.customer_recommend_item_type2);
				holder.rankImage = (ImageView) v.findViewById(R.id.customer_recommend_item_img);
				holder.sendButton = (Button) v.findViewById(R.id.customer_recommend_item_button);
				// The original button background is saved once per inflated row, so a recycled row
				// that was greyed out can get it back when it shows an unsent customer.
				holder.sendBackground = holder.sendButton.getBackground();
				holder.pageView = (TextView) v.findViewById(R.id.customer_recommend_item_page);
				holder.yiyuanView = (TextView) v.findViewById(R.id.customer_recommend_item_yiyuan);
				holder.sfzxView = (TextView) v.findViewById(R.id.customer_recommend_sfzx);
				v.setTag(holder);
			} else {
				holder = (RecommendViewHolder) v.getTag();
			}

			final Demands customer = items.get(position);
			if (!StringUtils.isNullOrEmpty(customer.userid)) {
				holder.titleView.setText(customer.userid);
			} else {
				holder.titleView.setText("");
			}

			// The summary joins style, rooms, area, price and decoration, each only when
			// non-empty. Example: style "ABCDEFG", rooms "3室", area "120.5", price "379000" and
			// decoration "简装" give "ABCDE  3室  120平   37.9万/简装".
			String str = "";

			if (!StringUtils.isNullOrEmpty(customer.casestylename)) {
				if (customer.casestylename.trim().length() > 5) {
					str += customer.casestylename.trim().substring(0, 5) + "  ";
				} else {
					str += customer.casestylename.trim() + "  ";
				}
			}

			if (!StringUtils.isNullOrEmpty(customer.caseroomname)) {
				// The room name is cut to three characters without trimming, unlike the style
				// name.
				if (customer.caseroomname.length() > 3) {
					str += customer.caseroomname.substring(0, 3) + "  ";
				} else {
					str += customer.caseroomname + "  ";
				}

			}

			if (!StringUtils.isNullOrEmpty(customer.area)) {
				if (customer.area.length() > 3) {

					// Area keeps its first three characters and drops a trailing dot: "12.5"
					// becomes "12." and then "12", while "120.5" becomes "120".
					str += trimSuffix(customer.area.trim().substring(0, 3), ".") + "平   ";
				} else {
					str += customer.area + "平   ";
				}

			}

			if (!StringUtils.isNullOrEmpty(customer.price)) {

				// Price is divided by 10000 with at most one decimal, e.g. "379000" becomes
				// "37.9"; a non-numeric price throws NumberFormatException from formatPrice.
				str += formatPrice(customer.price.trim(), 1) + "万";
			}

			if (!StringUtils.isNullOrEmpty(customer.decorationname)) {
				str += "/" + customer.decorationname;
			}

			// When every field is empty, typeView1 is cleared.
			if (!StringUtils.isNullOrEmpty(str)) {
				holder.typeView1.setText(str);
			} else {
				holder.typeView1.setText("");
			}

			if (!StringUtils.isNullOrEmpty(customer.realestate)) {
				// Length is measured after trimming, but the cut keeps the first 17 untrimmed
				// characters plus an ellipsis.
				if (customer.realestate.trim().length() > 17) {
					holder.typeView2.setText(customer.realestate.substring(0, 17) + "...");
				} else {
					holder.typeView2.setText(customer.realestate);
				}
			} else {
				holder.typeView2.setText("");
			}

			// rank must be numeric text. Integer.valueOf throws on anything else, and on null.
			// Values outside 1 to 5 clear the image.
			switch (Integer.valueOf(customer.rank.trim())) {
			case 1:
				holder.rankImage.setBackgroundResource(R.drawable.qk_1);
				break;
			case 2:
				holder.rankImage.setBackgroundResource(R.drawable.qk_2);
				break;
			case 3:
				holder.rankImage.setBackgroundResource(R.drawable.qk_3);
				break;
			case 4:
				holder.rankImage.setBackgroundResource(R.drawable.qk_4);
				break;
			case 5:
				holder.rankImage.setBackgroundResource(R.drawable.qk_5);
				break;
			default:
				holder.rankImage.setBackgroundResource(0);
				break;
			}

			// Row counter: the third of ten rows shows "3/10".
			holder.pageView.setText((position + 1) + "/" + items.size());
			holder.sfzxView.setText(customer.isonline);
			// issend must be non-null. A value of "1" greys out and disables the button; any other
			// value restores its background and enables it.
			if (customer.issend.equals("1")) {
				holder.sendButton.setBackgroundColor(Color.GRAY);
				holder.sendButton.setClickable(false);
				holder.sendButton.setEnabled(false);
			} else {
				holder.sendButton.setBackgroundDrawable(holder.sendBackground);
				holder.sendButton.setClickable(true);
				holder.sendButton.setEnabled(true);
			}
			// A new listener is set on every bind, so a recycled row acts on the customer it now
			// shows.
			holder.sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "客户精选", "点击", "推荐案例");
					if (customer.issend.equals(1)) {
						ToastUtils.showToast(CustomerRecommendActivity.this, "今天已经该用户推送过了!");
					} else {
						// Request code 101 keeps needRefresh true in onActivityResult, so the list
						// is fetched again on return.
						Intent intent = new Intent(CustomerRecommendActivity.this, TuiJianHouseActivity.class);
						intent.putExtra("house", customer);
						intent.putExtra("position", positionText);
						startActivityForResult(intent, 101);
					}
				}
			});
			return v;
		}

		public class RecommendViewHolder {
			public TextView titleView;
			public TextView typeView1;
			public TextView typeView2;
			public TextView pageView;
			public TextView yiyuanView;
			public TextView sfzxView;
			public ImageView rankImage;
			public Button sendButton;
			public Drawable sendBackground;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Removes one trailing suffix. Only the last character is compared, so only a one-character
	 * suffix can match: ("12.", ".") gives "12" and ("12..", ".") gives "12.". Null or empty input
	 * is returned as given, and any exception is printed and the input returned.
	 */
	public String trimSuffix(String trime, String suffix) {
		try {
			if (!StringUtils.isNullOrEmpty(trime) && trime.substring(trime.length() - 1, trime.length()).equals(suffix)) {
				trime = trime.substring(0, trime.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trime;
	}

	/**
	 * 将价格除以10000
	 * 
	 * @param price
	 * @param n
	 *            保留几位小数
	 * @return 例如37.9
	 */
	public String formatPrice(String price, int n) {
		// An empty string comes back unchanged; a null price throws NullPointerException here.
		if (price.length() > 0) {
			double dprice = Double.valueOf(price) / 10000;
			// The default-locale format controls grouping and the decimal mark: "12345678" gives
			// 1234.5678, shown as "1,234.6" in an English locale. There is no minimum fraction
			// digit, so "380000" gives "38", not "38.0".
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(n);
			price = nf.format(dprice);
			return price;
		} else {
			return price;
		}

	}

	/**
	 * 加截客户推荐列表
	 */
	private void loadDemands() {
		// Request parameters are the PushCaseNew message name and the signed-in user's soufunid;
		// mApp.getUserInfo() must be non-null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "PushCaseNew");
		map.put("soufunid", mApp.getUserInfo().soufunid);

		new CustomerRecommendDbManager(CustomerRecommendActivity.this);
		// The request is asynchronous; the callback built by handleAsyncTask updates the views
		// when it completes.
		mHttpApi.get(map, handleAsyncTask(), Boolean.TRUE);
	}

	/**
	 * 获取服务端加截第一页的数据的handler
	 */
	private AjaxCallBack<String> handleAsyncTask() {
		AjaxCallBack<String> asyncTask = new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading state and hides both placeholder layouts while the request
				// runs.
				loadStart();
				noNumLayout.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				handleResponse(t);
			}

			public void handleResponse(String t) {
				loadSuccess();
				QueryResult<Demands> result = null;
				if (t != null) {
					try {
						// A parse exception shows the retry failure view and returns before any
						// list update.
						result = JsonParser2.parseQueryResult(t, "demand", Demands.class);
					} catch (Exception e) {
						e.printStackTrace();
						loadFailure(new View.OnClickListener() {
							public void onClick(View v) {
								loadDemands();
							}
						});
						noNumLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.GONE);
						return;
					}
					if (result != null) {
						// Counts customers already sent to today. getList() must be non-null for
						// this loop, and each issend must be non-null.
						int counts = 0;
						for (Demands demands : result.getList()) {
							if (demands.issend.equals("1")) {
								counts = counts + 1;
							}
						}

						noNumLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						noNetLayout.setVisibility(View.GONE);
						// The parsed list must be an ArrayList, or this cast throws
						// ClassCastException.
						demands = (ArrayList<Demands>) result.getList();
						// An empty list shows the empty-quota layout and skips the toast below,
						// even though counts (0) equals the size.
						if (demands == null || demands.size() == 0) {
							noNumLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							noNetLayout.setVisibility(View.GONE);
						} else {

							adapter = new RecommendAdapter(CustomerRecommendActivity.this, demands);
							listView.setAdapter(adapter);
							// When every customer is already sent, e.g. 3 of 3 with issend "1",
							// the list still shows with all buttons greyed, and a quota-used-up
							// toast follows.
							if (counts == result.getList().size()) {
								ToastUtils.showToast(mContext, "本日运气已用完 请明日再来碰运气");
							}

						}
					} else {
						// A null parse result is treated as no data, not as a failure.
						noNumLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						noNetLayout.setVisibility(View.GONE);
					}

				} else {
					// A null body shows the same retry view as a network failure.
					loadFailure(new View.OnClickListener() {
						public void onClick(View v) {
							loadDemands();
						}
					});
					noNumLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noNetLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 此处界面显示加截第一页数据失败
				super.onFailure(t, errorNo, strMsg);
				// A transport failure shows the retry view; its button calls loadDemands again,
				// which builds a fresh callback.
				loadFailure(new View.OnClickListener() {
					public void onClick(View v) {
						loadDemands();
					}
				});
				noNumLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.GONE);
			}
		};
		return asyncTask;
	}

}
