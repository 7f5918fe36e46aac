/*
 * Shows a paged, searchable list of customer orders from a remote API, with a rank filter picker
 * and per-row call and chat actions. Every load goes through CustomerAsyncTask: callers first set
 * page, rank, keyWord and the progress and isStart flags. The task builds its request from those
 * fields in the background. Its onPostExecute parses the XML reply, merges the rows into mList1,
 * rebuilds the rank names in slist and pushes mList1 to CustomerAdapter. onResume resets the
 * filter and search box and reloads page 1, and the static isEnd flag decides whether onLoadMore
 * may request another page.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.entity.CustomerManage;
import com.solvivo.home.entity.CustomerResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.entity.UserRanks;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 意向客户 列表Activivty
 * 
 */
public class CustomerManageActivity extends BaseActivity implements
		XListView.IXListViewListener, MainActivity.OnClickRightBtnListener {
	LinearLayout ll_call_chat;
	private CustomerAdapter adapter;
	private XListView xlv_customer;
	private Button btn_clean;
	private String changeAfter;
	private TextView tv_tip, tv_btn, tv_cancel;
	RelativeLayout rl_tip, pageloadingContainer;
	LinearLayout  clickReloadLayer;
	ProgressBar progress_xlv;
	/**
	 * Sent unchanged as the "Source" request parameter.
	 */
	private int source = 2;
	private String rank = "";
	/**
	 * Rows asked for per request; page is 1-based, reset to 1 by every fresh query and incremented
	 * only by onLoadMore.
	 */
	private int pagesize = 50;
	private int page = 1;
	/**
	 * Static, so it is shared by every instance of this activity; true means onLoadMore may start
	 * another request.
	 */
	public static boolean isEnd = true;
	/**
	 * When true and page is 1, onPreExecute shows the full-page loading container; pull-refresh
	 * and load-more set it false so only the list's own indicators show.
	 */
	private boolean progress = true;
	/**
	 * Set by onRefresh so onPreExecute keeps the small progress bar hidden behind the pull-refresh
	 * header; doInBackground clears it again.
	 */
	private boolean isStart = false;
	/**
	 * Rows accumulated across pages and shown by the adapter; reslist holds only the rows of the
	 * last parsed reply.
	 */
	private ArrayList<CustomerManage> mList1 = new ArrayList<CustomerManage>();;
	/**
	 * ranks and slist are rebuilt together from each reply and stay in the same order, which getId
	 * relies on to map a name back to its id.
	 */
	private ArrayList<UserRanks> ranks;
	private List<String> slist;
	private ArrayList<CustomerManage> reslist = new ArrayList<CustomerManage>();
	/**
	 * Sent as the "keywords" parameter and updated on each change to the search box.
	 */
	private String keyWord = "";

	private EditText et_search;
	private Chat mChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListter and initData, because both use the views it looks
		// up.
		setContentView(R.layout.customermanage);
		initView();
		setListter();
		initData();

		addEDLisenter();
		tv_btn.setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);
		tv_cancel.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// The adapter starts on reslist, but each finished request hands it mList1 through
		// adapter.update.
		adapter = new CustomerAdapter(mContext, reslist);
		xlv_customer.setAdapter(adapter);
	}

	private void setListter() {
		xlv_customer.setXListViewListener(this);
		xlv_customer.setPullRefreshEnable(true);
		xlv_customer.setPullLoadEnable(true);
		// The activity is the click listener for these views, and onClick dispatches on the view
		// id.
		pageloadingContainer.setOnClickListener(this);
		tv_btn.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		et_search.setOnClickListener(this);

	}

	private void initView() {

		xlv_customer = (XListView) findViewById(R.id.xlv_customer);
		xlv_customer.setDivider(null);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		btn_clean = (Button) findViewById(R.id.btn_clean);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		pageloadingContainer=(RelativeLayout) findViewById(R.id.pageloadingContainer);
		clickReloadLayer=(LinearLayout) findViewById(R.id.clickReloadLayer);
		progress_xlv = (ProgressBar) findViewById(R.id.progress_xlv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pageloadingContainer:
			// Shows the loading container again, then restarts from page 1 with progress set so
			// the full-page loader is used.
			onPageReload();
			setReloadView();
			break;
		case R.id.tv_cancel:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-意向客户列表", "点击", "取消");
			// Only non-blank text is cleared; setting the text fires the search watcher, which
			// starts a new page-1 request.
			if (!StringUtils.isNullOrEmpty(et_search.getText().toString()
					.trim())) {
				et_search.setText("");
				btn_clean.setVisibility(View.GONE);
				et_search.setCursorVisible(false);
			}
			break;
		case R.id.et_search:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-意向客户列表", "点击", "输入框");
			et_search.setCursorVisible(true);
			break;
		case R.id.btn_clean:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-意向客户列表", "点击", "X");
			// Clearing the text fires onTextChanged, so this also reloads from page 1.
			et_search.setText("");
			btn_clean.setVisibility(View.GONE);
			break;
		case R.id.tv_btn:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-意向客户列表", "点击", "下拉框");
			// The picker lists the rank names in slist; choosing one looks up its id and reloads.
			PickerPopWindow popWindow = new PickerPopWindow(this, slist, 0, null) {
				@Override
				public void typeSeleted(String str) {
					changeAfter = str;
					tv_btn.setText(changeAfter);
					// The chosen rank id goes into the next request, which starts again from
					// page 1.
					rank = getId(ranks, slist, str);
					page = 1;
					UtilsLog.e("----", "" + rank);
					new CustomerAsyncTask().execute();
				}
			};
			popWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
			break;
		}
	}

	/**
	 * Maps a rank name to its id by position: the index of str in list selects the matching entry
	 * of mList. With list ["A","B"] and str "B", index 1 gives mList.get(1).rankid, trimmed. str
	 * must be in list, because indexOf returns -1 otherwise and get(-1) throws.
	 */
	private String getId(List<UserRanks> mList, List<String> list, String str) {
		int index = list.indexOf(str);
		String id = mList.get(index).rankid.trim();

		return id;
	}

	// EditText输入的字发生变化实时更新
	private void addEDLisenter() {
		// Each text change resets page to 1 and starts a request, so typing sends one request per
		// edit.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				page = 1;
				if (s != "") {
					keyWord = s.toString();
					btn_clean.setVisibility(View.VISIBLE);
					new CustomerAsyncTask().execute();

				} else {
					btn_clean.setVisibility(View.GONE);
					new CustomerAsyncTask().execute();
				}
				// The clear button's final visibility follows the trimmed text, so whitespace-only
				// input hides it.
				if (StringUtils.isNullOrEmpty(et_search.getText().toString()
						.trim())) {
					btn_clean.setVisibility(View.GONE);
				} else {
					btn_clean.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Scans the text for the first character that is not in the CJK range
				// U+4E00–U+9FA5, an ASCII letter, a digit or an apostrophe. It deletes from that
				// character to the end, shows a toast and stops. For "ab#cd" the scan stops at
				// index 2 and leaves "ab". The delete edits the Editable, which fires the watcher
				// again and so another request.
				if (s.length() > 0) {
					char c = 0;
					// len is the last index, so len + 1 is the text length, used both as the loop
					// bound and as the delete end.
					int len = s.length() - 1;
					UtilsLog.e("message", s.toString());
					for (int i = 0; i < len + 1; i++) {
						c = s.charAt(i);
						if (!Character.toString(c).matches("^[\u4E00-\u9FA5]+$")
								&& !Character.toString(c).matches("^[a-zA-Z]+$")
								&& !Character.toString(c).matches("^[0-9]+$")
								&& !Character.toString(c).matches("^[']+$")) {
							UtilsLog.e("message", Character.toString(c));
							s.delete(i, len + 1);
							Utils.toast(mContext, "只能输入字母、数字和中文！");

							return;
						}
					}
				}
			}

		});
	}

	/**
	 * Restarts the query from page 1 with the full-page loader enabled.
	 */
	private void setReloadView() {
		progress = true;
		page = 1;
		new CustomerAsyncTask().execute();
	}

	/**
	 * Shows the loading container with the reload prompt hidden; any exception from the views is
	 * ignored.
	 */
	private void onPageReload() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		progress = false;
		isStart = true;
		page = 1;
		new CustomerAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		if (isEnd) {
			progress = false;
			page++;
			new CustomerAsyncTask().execute();
		}
	}

	/**
	 * Ends both list animations; called once at the end of each onPostExecute.
	 */
	private void onLoad() {
		xlv_customer.stopRefresh();
		xlv_customer.stopLoadMore();

	}

	/**
	 * Disables the rank picker until a reply with ranks re-enables it, or an error does.
	 */
	protected void onPageLoadBefore() {
		try {
			rl_tip.setVisibility(View.GONE);
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			tv_btn.setClickable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs at the start of every onPostExecute, even for a failed request; onPageLoadError may
	 * then show the loading layer again.
	 */
	protected void onPageLoadSuccess() {
		try {
			rl_tip.setVisibility(View.GONE);
			xlv_customer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * Shows the loading container with its reload layer, which is clickable and leads back to
	 * onClick's pageloadingContainer branch.
	 */
	protected void onPageLoadError() {
		try {
			rl_tip.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			tv_btn.setClickable(true);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		rl_tip.setVisibility(View.GONE);
		page = 1;
		rank = "";
		tv_btn.setText("全部");
		et_search.setText("");
		new CustomerAsyncTask().execute();
	}

	/** 向客户列表 加载 网络请求数据 */
	public class CustomerAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The full-page loader appears only for page 1 when progress is set; load-more and
			// refresh rely on the list's own indicators.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if(!isStart){
				progress_xlv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// isEnd is cleared before the request and set back to true when a page with a
			// positive count arrives or the request fails, so onLoadMore starts no new page
			// while a request is in flight or after an empty page.
			isEnd = false;
			isStart = false;
			String result = null;
			try {
				// Request parameters come from the activity's current page, rank, keyWord, source
				// and pagesize fields, read on the background thread.
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "gjuser2");
				map.put("GjSolvivoId", mApp.getUserInfo().soufunid);
				map.put("Source", source + "");
				map.put("userrank", rank + "");
				map.put("page", page + "");
				map.put("type", "0");
				map.put("pageSize", pagesize + "");
				map.put("keywords", keyWord);
				// Any exception here leaves result null, which onPostExecute treats as a failed
				// request.
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress_xlv.setVisibility(View.GONE);
			CustomerResult mResult = null;
			String mCount;
			onPageLoadSuccess();
			// Parses the reply three times from the same XML: the header with count, the "order"
			// rows and the "userrank" entries.
			if (result != null) {
				try {
					mResult = XmlParserManager.getBean(result,
							CustomerResult.class);
					mCount = mResult.count;
					ArrayList<CustomerManage> list = XmlParserManager
							.getBeanList(result, "order", CustomerManage.class);
					ranks = XmlParserManager
							.getBeanList(result, "userrank", UserRanks.class);
					// The rank picker is re-enabled only when the reply carries at least one rank.
					if (ranks == null || ranks.isEmpty()) {

					} else {
						tv_btn.setClickable(true);
					}
					// A response with no userrank list leaves slist empty.
					UtilsLog.e("----", "----" + ranks);
					slist = new ArrayList<String>();
					for (int i = 0; ranks != null && i < ranks.size(); i++) {
						slist.add(ranks.get(i).rankname.trim());
					}
					UtilsLog.e("----", "----" + slist);
					// Rows are merged only when count is present; when it is null the adapter
					// still gets the unchanged mList1.
					reslist = list;
					if (mCount != null) {
						if (reslist != null) {

							// A positive count merges: page 1 replaces mList1, and later pages
							// append. A page-1 reply of 50 rows followed by a page-2 reply of 20
							// leaves 70 rows. A count of 0 with rows present sets isEnd false,
							// which stops further load-more.
							if (Integer.parseInt(mCount) > 0) {
								if (page == 1) {
									mList1.clear();
									mList1.addAll(reslist);
								} else if (page > 1) {
									mList1.addAll(reslist);
								}
								adapter.update(mList1);
								isEnd = true;
							} else {
								isEnd = false;
							}
						} else {
							// With no rows, page 1 with count 0 shows the empty tip and clears the
							// list; a later page only shows a "loaded all" toast.
							if (page == 1
									&& Integer.parseInt(mCount) == 0) {
								rl_tip.setVisibility(View.VISIBLE);
								tv_tip.setText("当前没有客户");
								mList1.clear();
							} else if (page > 1) {
								Utils.toast(CustomerManageActivity.this,
										"已加载完");
							}
						}
					}

				} catch (Exception e1) {
					// A parsing failure is only logged; mList1 keeps its previous rows and is
					// still pushed to the adapter below.
					e1.printStackTrace();
				}
			} else {
				// A failed request empties the list and allows load-more again; only page 1
				// switches to the error layer.
				mList1.clear();
				isEnd = true;
				if (page == 1) {
					onPageLoadError();
				}
			}
			adapter.update(mList1);
			// Stops the pull-to-refresh and load-more indicators once, after every outcome.
			onLoad();
		}
	}

	@Override
	public void handlerRightBtn() {
		Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
				+ "-意向客户列表", "点击", "添加");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddClientActivity.class);
		startActivity(intent);
	}

	@Override
	public void handlerRightBtn2() {
	}

	/**
	 * Renders one customer order per row and wires its tap, call and chat actions; mValues is the
	 * list last passed to the adapter.
	 */
	class CustomerAdapter extends BaseListAdapter<CustomerManage> {

		public CustomerAdapter(Context context,
				List<CustomerManage> list) {
			super(context, list);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			viewHolder holder;
			// Standard holder reuse: views are looked up once per inflated row and cached in its
			// tag.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.customermanage_list,
						null);
				

				holder.ll_call_chat = (LinearLayout) findViewById(R.id.ll_call_chat);
				holder.rbtn_call = (RadioButton) convertView
						.findViewById(R.id.rbtn_call);
				holder.rbtn_chat = (RadioButton) convertView
						.findViewById(R.id.rbtn_chat);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_site = (TextView) convertView
						.findViewById(R.id.tv_site);
				holder.tv_site1 = (TextView) convertView
						.findViewById(R.id.tv_site1);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			final CustomerManage detail = mValues.get(position);

			if (detail != null) {

				holder.tv_name.setText(detail.ownername);
				holder.tv_phone.setText(detail.ownerphone);
				holder.tv_date.setText(detail.qiangtime);
				// Rows without an estate name hide both site views; others show them and fill
				// tv_site.
				if (StringUtils.isNullOrEmpty(detail.estatename)) {
					holder.tv_site.setVisibility(View.GONE);
					holder.tv_site1.setVisibility(View.GONE);
				} else {
					holder.tv_site.setVisibility(View.VISIBLE);
					holder.tv_site1.setVisibility(View.VISIBLE);
					holder.tv_site.setText(detail.estatename);
				}
				holder.tv_state.setText(detail.orderstatename);
				if (!StringUtils.isNullOrEmpty(detail.qiangtime)) {
					// tv_date gets the formatted date, and tv_time gets the text after the first
					// space of qiangtime, so a value like "X 10:30" shows "10:30". qiangtime must
					// contain a space, or split(" ")[1] throws.
					holder.tv_date.setText(StringUtils.getStringDate(
							detail.qiangtime).substring(0,
							StringUtils.getStringDate(detail.qiangtime)
									.length() - 0));
					holder.tv_time.setText(detail.qiangtime.split(" ")[1]);
				}
				// "0" greys the row and "1" gives the window background; any other value keeps the
				// background of the recycled view.
				if ("0".equals(detail.isinfook)) {
					holder.ll_item.setBackgroundResource(R.color.t_gray_cus);
				} else if("1".equals(detail.isinfook)) {
					holder.ll_item.setBackgroundResource(R.color.window_bg);
				}
				holder.tv_type.setText("跟进状态：");

			}
			
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
									+ "-意向客户列表", "点击", "进入意向客户详情");
					// Looks up the row in mList1 by position rather than using detail, and passes
					// its orderid to the detail screen.
					CustomerManage info = mList1.get(position);
					Intent intent = new Intent(CustomerManageActivity.this,
							CustomerDetailActivity.class);
					intent.putExtra("orderId", info.orderid);
					startActivity(intent);
				}
			});
			
			holder.rbtn_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (R.id.rbtn_call == v.getId()) {
						// Dials only when the trimmed owner phone is non-empty.
						String tel = detail.ownerphone.toString().trim();
						if (!StringUtils.isNullOrEmpty(tel)) {
							IntentUtils.dialPhone(mContext, tel);
						}
					}
				}
			});

			holder.rbtn_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (R.id.rbtn_chat == v.getId()) {
						// Marks ChatActivity as opened from a consult button and builds the Chat
						// record it receives as the "message" extra.
						ChatActivity.isFromBtConsult = true;
						Intent intent = new Intent(mContext,
								ChatActivity.class);
						UserInfo info = mApp.getUserInfo();
						// chat is freshly constructed, so the fields copied from it below carry
						// only Chat's default values.
						Chat chat = new Chat();
						mChat = new Chat();
						mChat.command = "chat";
						mChat.form = "h:" + mApp.getUserInfo().username;
						UtilsLog.i("test", "mChat.form===" + mChat.form);
						mChat.dataname = null;
						// 客户列表聊天信息
						if (!StringUtils.isNullOrEmpty(detail.ownername)) {
							mChat.sendto = "dl:"
									+ detail.soufunname.trim();
							mChat.name = detail.ownername.trim();
							UtilsLog.i("test", "mChat.sendto===" + mChat.sendto);

						} else {// 客户名
							mChat.sendto = "***";
							mChat.name = "客户";
						}
						mChat.username = mChat.form;
						mChat.tousername = mChat.sendto;
						mChat.message = "";
						mChat.type = "home";
						mChat.clienttype = "phone";
						mChat.sendtime = Tools.getDate();// 发送时间
						mChat.messagetime = mChat.sendtime;
						mChat.datetime = Tools.getDateTime(mChat.sendtime);
						mChat.state = "0";
						// The key combines sender and recipient, for example username "a" and
						// soufunname "b" give "h:a_dl:bchat_"; it is also the key for the stored
						// history lookup below.
						mChat.user_key = mChat.username + "_" + mChat.sendto
								+ "chat_";
						mChat.newcount = 0;
						mChat.isComMsg = 0;

						mChat.ip = chat.ip;
						mChat.typeid = chat.typeid;
						mChat.port = chat.port;
						mChat.City = chat.City;
						mChat.business_id = chat.business_id;
						mChat.token = chat.token;
						mChat.projname = chat.projname;// 楼盘名称
						mChat.projinfo = chat.projinfo;
						mChat.housetype = chat.housetype;
						// Company accounts (type "1") are named by companyname and others by
						// realname.
						if ("1".equals(info.type)) {
							mChat.agentname = info.companyname;
						} else {
							mChat.agentname = info.realname;
						}
						mChat.agentcity = mApp.getUserInfo().city;
						mChat.agentId = mApp.getUserInfo().agentid;
						mChat.saleorLease = chat.housetype;
						mChat.shopType = chat.shopType;
						mChat.shopID = chat.shopID;
						mChat.msgPageName = chat.msgPageName;
						mChat.mallName = chat.mallName;
						mChat.msgContent = mChat.message;
						mChat.housetitle = chat.housetitle;
						mChat.comarea = chat.comarea;
						mChat.houseprice = chat.houseprice;
						mChat.housecity = chat.housecity;
						mChat.purpose = chat.purpose;
						// Each opened chat gets a new random message key.
						mChat.messagekey = UUID.randomUUID().toString();
						mChat.falg = chat.falg;
						// If stored history exists for user_key, its last entry replaces the
						// record built above and is what ChatActivity receives.
						if (new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size() > 0) {
							mChat = new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).get((new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size()) - 1);
						}
						intent.putExtra("message", mChat);
						startActivity(intent);

					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views so a recycled row skips the findViewById lookups.
		 */
		public class viewHolder {
			LinearLayout ll_call_chat;
			RadioButton rbtn_call, rbtn_chat;
			TextView tv_state;
			TextView tv_name;
			TextView tv_type;
			TextView tv_phone;
			TextView tv_date;
			TextView tv_time;
			TextView tv_site;
			TextView tv_site1;
			RelativeLayout rl_item;
			LinearLayout  ll_item;
		}
	}
}
