/*
 * Shows income and expense records in two tabs that share one list view and one adapter. Each load
 * runs a RecordLoadTask, which builds an encrypted request for the current tab's page and sends it
 * in the background. It then parses the reply into MyItem objects and replaces or extends that
 * tab's cached list before pointing the adapter at it. Pull-to-refresh resets a tab to page 1 and
 * clears its list, and load-more advances the page. The showProgress flag is cleared by those two
 * gestures and set again after a finished load; it decides whether the full-page loader appears.
 */
package com.solvivo.jc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.MyItem;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

/**
 * Implementing XListViewListener lets the list's pull gestures call onRefresh and onLoadMore;
 * onClick calls the base class before handling this screen's views.
 */
public class ShouZhiMingXiActivity extends BaseActivity implements
		XListView.XListViewListener {
	private TextView backView;
	private Button rechargeButton;
	private Button consumeButton;
	private XListView listView;
	private RelativeLayout emptyLayout;
	private TextView emptyText;
	private RelativeLayout pageLoadingLayout;
	private LinearLayout loadErrorLayout;
	private ProgressBar loadingProgress;
	/**
	 * Holds the last encrypted request between calls, so if encryption throws, buildRequestJson
	 * returns the previous value, or null on the first call.
	 */
	private String encryptedParam;
	private MingXiAdapter recordAdapter;
	/**
	 * Cached rows for tab 1; consumeItems below holds tab 2, and failedItems is never filled, so
	 * showing it blanks the list.
	 */
	private List<MyItem> rechargeItems = new ArrayList<MyItem>();
	private List<MyItem> consumeItems = new ArrayList<MyItem>();
	private List<MyItem> failedItems = new ArrayList<MyItem>();
	/**
	 * Page counters start at 1; page 1 replaces a tab's cache and higher pages append to it.
	 */
	private int rechargePage = 1;
	private int consumePage = 1;
	/**
	 * 1 is the recharge tab and 2 the consume tab; the adapter also reads this when drawing rows
	 * to choose the sign.
	 */
	private int currentTab = 1;
	private boolean showProgress = true;

	private List<MyItem> parsedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouzhimingxi);
		// Views must be bound before setupList and bindListeners use them.
		bindViews();
		setupList();
		bindListeners();
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion
				+ "-收支明细");
	}

	private void setupList() {
		// The adapter starts on the recharge list, matching the initial currentTab of 1; the first
		// load then fetches tab 1 page 1 with the full-page loader, since showProgress starts
		// true.
		recordAdapter = new MingXiAdapter(rechargeItems);
		listView.setAdapter(recordAdapter);

		new RecordLoadTask().execute();

	}

	private void bindListeners() {
		backView.setOnClickListener(this);
		consumeButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		loadErrorLayout.setOnClickListener(this);
	}

	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_back);
		rechargeButton = (Button) findViewById(R.id.btn_rechargerecord);
		consumeButton = (Button) findViewById(R.id.btn_consumerecord);
		listView = (XListView) findViewById(R.id.xlv);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_null);
		emptyText = (TextView) findViewById(R.id.tv_null);
		pageLoadingLayout = (RelativeLayout) findViewById(R.id.rl_pageloading);
		loadErrorLayout = (LinearLayout) findViewById(R.id.ll_loading_error);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
	}

	/**
	 * Builds the request JSON by concatenation, with a page size of 10, a fixed SearchDate and a
	 * millisecond CallTime. For page 2 it contains "PageSize":10,"CurrentPage":2. It then encrypts
	 * the JSON with CryptoUtils.KEY passed as both key arguments.
	 */
	public String buildRequestJson(int pageIndex) {
		String callTime;
		String jsonContent;
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());
		callTime = sdf.format(curDate);
		jsonContent = "{\"AccreditID\":\"" + LogUtils.accreditId
				+ "\",\"PassportID\":\"" + mApp.getUserInfo2().soufunid
				+ "\",\"SearchDate\":\"1900-01-01\",\"PageSize\":" + 10
				+ ",\"CurrentPage\":" + pageIndex + ",\"CallTime\":\""
				+ callTime + "\"}";
		// Every encryption exception is printed and swallowed, so the caller still gets the
		// field's current value.
		try {
			encryptedParam = CryptoUtils.encrypt(jsonContent, CryptoUtils.KEY,
					CryptoUtils.KEY);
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

	private class RecordLoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Only the tab is captured; the page counters are read live in doInBackground and
		 * onPostExecute, so a refresh or load-more that changes them before this task finishes
		 * changes what it requests and how it merges.
		 */
		private final int tab = currentTab;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-page loader appears only for a first-page load with showProgress set.
			// Refresh, load-more and later pages rely on the list's own indicators.
			if (currentTab == 1 && rechargePage == 1 && showProgress) {
				showLoadingState();
			} else if (currentTab == 2 && consumePage == 1 && showProgress) {
				showLoadingState();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The tab is fixed when the task is created, so a tab switch during a load does
				// not change which tab it requests and stores data for. The execute arguments
				// are never read.
				if (tab == 1) {
					map.put("messagename", "GetIncomeList_V1");
					map.put("param", buildRequestJson(rechargePage));
				} else if (tab == 2) {
					map.put("messagename", "GetOutcomeList_V1");
					map.put("param", buildRequestJson(consumePage));
				}
				// The message name picks the income or outcome list. Any exception becomes null,
				// which onPostExecute treats as a failed request.
				map.put("returntype", "2");
				return ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request failed; any other result is parsed.
			if (result != null) {
				hideAllStates();
				try {
					listView.setVisibility(View.VISIBLE);
					parsedItems = JsonParser2.parseList(result,
							"item", MyItem.class);
					// A null parse result is treated as having no records for this page.
					if (parsedItems != null) {
						// Page 1 replaces the tab's cache and later pages append, so after pages 1
						// and 2 with 10 items each, rechargeItems holds 20. The adapter is
						// repointed only if the user is still on this tab, so a late reply for the
						// other tab updates only that tab's cache.
						if (tab == 1) {
							if (rechargePage == 1) {
								rechargeItems.clear();
								rechargeItems.addAll(parsedItems);
							} else if (rechargePage > 1) {
								rechargeItems.addAll(parsedItems);
							}
							if (tab == currentTab) recordAdapter.setItems(rechargeItems);
						} else if (tab == 2) {
							if (consumePage == 1) {
								consumeItems.clear();
								consumeItems.addAll(parsedItems);
							} else if (consumePage > 1) {
								consumeItems.addAll(parsedItems);
							}
							if (tab == currentTab) recordAdapter.setItems(consumeItems);
						}
					} else {
						// With no items, page 1 shows the empty layout and hides the list, while
						// later pages only show a toast. Nothing is shown if the user has moved to
						// the other tab. The page counter keeps its advanced value.
						if (tab == 1 && currentTab == 1) {
							if (rechargePage == 1) {
								recordAdapter.setItems(rechargeItems);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("暂无充值记录");
								listView.setVisibility(View.GONE);
							} else if (rechargePage > 1) {
								ToastUtils2.showToast(ShouZhiMingXiActivity.this,
										"没有更多数据", Toast.LENGTH_SHORT);
							}
						}
						if (tab == 2 && currentTab == 2) {
							if (consumePage == 1) {
								recordAdapter.setItems(consumeItems);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("暂无消费记录");
								listView.setVisibility(View.GONE);
							} else if (consumePage > 1) {
								ToastUtils2.showToast(ShouZhiMingXiActivity.this,
										"没有更多数据", Toast.LENGTH_SHORT);
							}
						}
					}

					stopListRefresh();
					// Restores the full-page loader for the next tab or retry load. On the
					// exception path this line is not reached, so the list
					// indicators keep running and showProgress stays false.
					showProgress = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On failure the list shows the empty failedItems and the error layout appears.
				// Tapping that layout reloads the current tab at its unchanged page counter.
				recordAdapter.setItems(failedItems);
				showErrorState();
				stopListRefresh();
				showProgress = true;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Each of the three state methods swallows any exception from the view calls.
	 */
	protected void showLoadingState() {
		try {
			emptyLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void hideAllStates() {
		try {
			emptyLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Leaves pageLoadingLayout and emptyLayout with whatever visibility they had.
	 */
	protected void showErrorState() {
		try {
			loadingProgress.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_loading_error:
			// Retry shows the full-page loader directly, whatever showProgress is.
			showLoadingState();
			new RecordLoadTask().execute();
			break;
		case R.id.btn_rechargerecord:
			EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-收支明细",
					"点击", "充值记录");
			listView.setVisibility(View.VISIBLE);
			rechargeButton
					.setBackgroundResource(R.drawable.zcmxleftpress);
			rechargeButton.setTextColor(getResources().getColor(R.color.white));
			consumeButton
					.setBackgroundResource(R.drawable.zcmxrightunpress);
			consumeButton.setTextColor(getResources()
					.getColor(R.color.blue_03));
			// currentTab is set before the cache check, so a task started here captures the new
			// tab. A non-empty cache is shown without a request; an empty one loads at the tab's
			// current page counter.
			currentTab = 1;
			if (rechargeItems.isEmpty()) {
				new RecordLoadTask().execute();
			} else {
				emptyLayout.setVisibility(View.GONE);
				recordAdapter.setItems(rechargeItems);
			}
			break;
		case R.id.btn_consumerecord:
			EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-收支明细",
					"点击", "消费记录");
			listView.setVisibility(View.VISIBLE);
			rechargeButton.setBackgroundResource(R.drawable.zcmxleftunpress);
			rechargeButton
					.setTextColor(getResources().getColor(R.color.blue_03));
			consumeButton.setBackgroundResource(R.drawable.zcmxrightpress);
			consumeButton.setTextColor(getResources().getColor(R.color.white));
			currentTab = 2;
			if (consumeItems.isEmpty()) {
				new RecordLoadTask().execute();
			} else {
				emptyLayout.setVisibility(View.GONE);
				recordAdapter.setItems(consumeItems);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Clearing showProgress keeps the full-page loader hidden during the pull. The tab's list
		// is cleared first, and notifyDataSetChanged redraws it empty if the adapter points at it.
		// The string passed to execute is never read.
		showProgress = false;
		emptyLayout.setVisibility(View.GONE);
		if (currentTab == 1) {
			rechargeItems.clear();
			rechargePage = 1;
			new RecordLoadTask().execute("1");
		} else if (currentTab == 2) {
			consumeItems.clear();
			consumePage = 1;
			new RecordLoadTask().execute("2");
		}
		recordAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		showProgress = false;
		if (currentTab == 1) {
			// The page advances before the request; after the first page rechargePage becomes 2,
			// and the reply is appended to rechargeItems.
			rechargePage++;
			new RecordLoadTask().execute("1");
		} else if (currentTab == 2) {
			consumePage++;
			new RecordLoadTask().execute("2");
		}
	}

	private void stopListRefresh() {
		// Both indicators are stopped, whichever gesture started the load.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 自定义明细适配器
	 */
	private class MingXiAdapter extends BaseAdapter {

		private List<MyItem> items;

		/**
		 * Keeps the given list itself, not a copy, so clearing or appending to a tab's cache
		 * changes what the adapter shows once it is notified.
		 */
		public MingXiAdapter(List<MyItem> mList) {
			items = mList;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public boolean isEnabled(int position) {

			// Rows are display-only and never clickable.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			ItemHolder holder;
			// Fresh rows get an ItemHolder stored as the view tag, and recycled rows reuse it to
			// skip repeated findViewById calls.
			if (convertView == null) {
				itemView = LayoutInflater.from(ShouZhiMingXiActivity.this)
						.inflate(R.layout.list_szmx, parent, false);
				holder = new ItemHolder();
				holder.title = (TextView) itemView.findViewById(R.id.list_tv_title);
				holder.moneyQuantity = (TextView) itemView
						.findViewById(R.id.list_tv_moneyquantity);
				holder.createTime = (TextView) itemView
						.findViewById(R.id.list_tv_createtime);
				holder.description = (TextView) itemView
						.findViewById(R.id.list_tv_description);
				holder.moneyFlag = (TextView) itemView.findViewById(R.id.list_tv_moneyquantity_flag);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ItemHolder) itemView.getTag();
			}
			String timeStr = formatTime(items.get(position).createtime);
			String moneyStr = formatMoney(items.get(position).moneyquantity);
			// The sign comes from the tab shown at draw time, not from the row's data.
			if (currentTab == 1) {
				holder.moneyFlag.setText("+");
			} else if (currentTab == 2) {
				holder.moneyFlag.setText("-");
			}
			holder.createTime.setText(timeStr);
			holder.description.setText(items.get(position).description);
			holder.moneyQuantity.setText(moneyStr);
			holder.title.setText(items.get(position).title);
			return itemView;
		}

		private class ItemHolder {
			TextView title;
			TextView moneyQuantity;
			TextView createTime;
			TextView description;
			TextView moneyFlag;
		}

		public String formatTime(String timeStr) {
			// Keeps the text before the second colon, so "12:34:56.789" becomes "12:34". Input
			// without a colon throws.
			String[] strArray = timeStr.split(":");
			return strArray[0] + ":" + strArray[1];
		}

		public String formatMoney(String moneyStr) {
			// Drops the last six characters, so a 10-character string keeps its first 4. Strings
			// shorter than six characters throw.
			return moneyStr.substring(0, moneyStr.length() - 6);
		}

		public void setItems(List<MyItem> items) {
			// Swaps the list reference, then calls both invalidated and changed so the list view
			// rebuilds its rows from the new list.
			this.items = items;
			this.notifyDataSetInvalidated();
			this.notifyDataSetChanged();
		}
	}
}
