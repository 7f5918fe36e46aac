/*
 * Shows a searchable, paged list of designers or foremen for the user's city, chosen by the "type"
 * extra ("0" or "1"), and lets the user call one, chat with one, or pick one for an order. Typing,
 * pull-to-refresh, resuming the screen and tapping reload each start a SearchDesignersTask. That
 * task sends the keyword, page and page size through ApiClient, parses a count and a list, and
 * then replaces or extends the static designers list that the adapter shows. The fields page,
 * isRefresh, skipProgress and hasMore are shared between these triggers and the task, so each
 * trigger sets them before calling execute. Picking a row runs ChangeDesignerTask for the order
 * id; on success it returns the chosen item with result code 110 and finishes the screen.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.EbsSignDesigner;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.SearchDesignerOrOvermanResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** 选择设计师或工长搜索页 */
public class SearchDesignerOrOvermanActivity extends BaseActivity implements
		OnClickListener,com.solvivo.home.widget.XListView.OnXListViewListener {

	private EditText communityEdit;
	private TextView cancelText;
	private Button clearButton;
	private XListView matchList;
	RelativeLayout tipLayout;
	private View headerView;
	private TextView tipText;

	private DesignerAdapter adapter;

	/**
	 * "0" selects designers and "1" selects foremen; with any other value the title and the
	 * request's messagename are never set.
	 */
	private String searchType; // 设计师or工长
	private String keyword; // 搜索关键字
	private String cityName;
	private String orderId;

	/**
	 * Pages are 1-based. Every new search, refresh or resume resets page to 1, while onLoadMore
	 * increments it before requesting.
	 */
	private int page = 1;
	private int pageSize = 20;
	private long lastClickTime;
	public static final int PAGE_REQUEST = 1;
	/**
	 * Cleared at the start of each request in doInBackground and set again only when a response
	 * carries a count, so a response without one leaves load-more stopped.
	 */
	public static boolean hasMore = true;
	private ArrayList<EbsSignDesigner> searchResults = new ArrayList<EbsSignDesigner>();
	/**
	 * This is the list the adapter holds and displays. Page 1 replaces its contents and later
	 * pages append to it.
	 */
	private static ArrayList<EbsSignDesigner> designers = new ArrayList<EbsSignDesigner>();
	/**
	 * Only refresh() sets this to true. Together with page 1 it makes onPreExecute show the
	 * full-page loading container.
	 */
	private boolean isRefresh = true;
	/**
	 * Set by onRefresh and reset inside doInBackground, so the list progress bar is hidden for
	 * just that one pull-to-refresh request.
	 */
	private boolean skipProgress = false; // 加锁，跳过自动刷新时的 progressbar
	private boolean canSelect = true;     //加锁防止快速点击发送多次请求
	private ImageLoader imageLoader;
	private Chat chatMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_designer_overman_activity);
		setLeftButton("返回");
		searchType = getIntent().getStringExtra("type");
		orderId = getIntent().getStringExtra("orderid");
		if ("0".equals(searchType))
			setHeaderTitle("选择设计师");
		else if ("1".equals(searchType))
			setHeaderTitle("选择工长");
		imageLoader = ImageLoader.getInstance();
		cityName = mApp.getUserInfo().cityname;
		initViews();
		// Must run before the adapter is built, because it swaps in a new designers list and the
		// adapter captures the list reference at that moment.
		initData();
		initListeners();
		StringUtils.limitInputLength(communityEdit, 30);

		adapter = new DesignerAdapter(this, designers);
		matchList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first page 1 query is issued here. It
		// also unlocks row selection after returning from another screen.
		canSelect = true;
		tipLayout.setVisibility(View.GONE); 
		page=1;
		new SearchDesignersTask().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		communityEdit = (EditText) findViewById(R.id.et_community);
		clearButton = (Button) findViewById(R.id.cleanButton);
		matchList = (XListView) findViewById(R.id.xlv_match);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipBackground = (ImageView) findViewById(R.id.im_tip_bg);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		listProgressBar = (ProgressBar) findViewById(R.id.progress_xlv);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		searchResults = new ArrayList<EbsSignDesigner>();
		designers = new ArrayList<EbsSignDesigner>();
	}

	/**
	 * 监听控件
	 */
	private void initListeners() {
		cancelText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		loadingContainer.setOnClickListener(this);
		matchList.setXListViewListener(this);
		matchList.setPullRefreshEnable(true);
		matchList.setPullLoadEnable(true);
		communityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches search, so emptying the field reloads page 1 with an empty
				// keyword.
				if (s.length() > 0) {
					tipLayout.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
					keyword = s.toString();
					search();
				} else {
					tipLayout.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
					keyword = "";
					search();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() < 1) {
					clearButton.setVisibility(View.GONE);
				}
				// Scans for the first character that is not a CJK ideograph, ASCII letter, digit
				// or apostrophe. Everything from that character to the end is cut. For example,
				// "ab#c" fails at index 2, delete(2, 4) leaves "ab", and a toast is shown.
				if (s.length() > 0) {
					int pos = s.length() - 1;
					for (int i = 0; i < pos + 1; i++) {
						char tmp = s.charAt(i);
						if (!Character.toString(tmp).matches("^[\u4e00-\u9fa5]+$")
								&& !Character.toString(tmp).matches(
										"^[a-zA-Z]+$")
								&& !Character.toString(tmp).matches("^[0-9]+$")
								&& !Character.toString(tmp).matches("^[']+$")) {
							// Editing the Editable fires the watcher again, so onTextChanged runs
							// a fresh search with the shortened text.
							s.delete(i, pos + 1);
							ToastUtils.showToast(SearchDesignerOrOvermanActivity.this,
									"只能输入字母、数字和中文！");
							return;
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the loading container, which shows the reload layer after a failed first page,
		// retries page 1 as a full refresh.
		case R.id.pageloadingContainer:
			refresh();
			loadStart();
			break;
		case R.id.tv_cancel:
		case R.id.cleanButton:
			// Only acts when the field has text. setText("") itself fires onTextChanged, which
			// also searches with an empty keyword.
			if (!StringUtils
					.isNullOrEmpty(String.valueOf(communityEdit.getText()))) {
				communityEdit.setText("");
				keyword = "";
				search();
			}
			break;
		default:
			break;

		}
	}

	

	/**
	 * 发起搜索
	 */
	private void search() {
		page = 1;
		new SearchDesignersTask().execute();
	}

	/**
	 * Returns true at most once per second and records the time of that accepted call. A call 800
	 * ms after an accepted one returns false and leaves lastClickTime unchanged.
	 */
	private boolean checkClickInterval() {
		if (System.currentTimeMillis() - lastClickTime > 1 * 1000) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	@Override
	public void onRefresh() {
		// isRefresh is false here, so the pull-down header shows progress instead of the full-page
		// loading container.
		page = 1;
		isRefresh = false;
		skipProgress=true;
		new SearchDesignersTask().execute();
	}

	@Override
	public void onLoadMore() {
		// When the last response showed all counted items loaded, no request is made and the
		// footer is stopped immediately.
		if (hasMore) {
			isRefresh = false;
			page++;
			new SearchDesignersTask().execute();
		}else{
			matchList.stopLoadMore();
			ToastUtils.showToast(mContext, "已加载完");
		}
	}

	protected void refresh() {
		isRefresh = true;
		page = 1;
		new SearchDesignersTask().execute();
	}

	ProgressBar progressBar;
	LinearLayout reloadLayout;
	LinearLayout contentLayout;
	RelativeLayout loadingContainer;
	private ImageView tipBackground;
	ProgressBar listProgressBar;

	/**
	 * 显示正在加载
	 */
	protected void loadStart() {
		try {
			// The visibility changes are wrapped so a failure here cannot interrupt the caller's
			// flow.
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 主页面加载
	 */
	protected void showContent() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void loadSuccess() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示刷新
	 */
	protected void showReload() {
		// The container stays visible with the reload layer inside it, so its click handler (see
		// onClick) acts as the retry button.
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void stopListLoading() {
		// Both footer and header are stopped, whichever one started the request.
		matchList.stopRefresh();
		matchList.stopLoadMore();
	}

	/**
	 * 获取检索信息
	 */
	private class SearchDesignersTask extends
			AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-page loader appears only for a first-page request that came from refresh().
			if (1 == page && isRefresh) {
				showContent();
			}
			if (!skipProgress) {
				listProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			// doInBackground runs off the UI thread, so requestDesigners reads page, keyword and
			// searchType as they are at that moment, not as they were when execute was called.
			hasMore = false;
			skipProgress=false;
			return requestDesigners(params);
		}

		protected Object requestDesigners(String... params) {


			Map<String, String> map = new HashMap<String, String>();
			if ("0".equals(searchType))
				map.put("messagename", "EbsSignDesigner");
			else if ("1".equals(searchType))
				map.put("messagename", "EbsSignGongzhang");
			// cityName comes from the user info read once in onCreate.
			map.put("cityname", cityName);
			map.put("rename", keyword);
			map.put("page", String.valueOf(page));
			map.put("pagesize", String.valueOf(pageSize));

			// Any request exception leaves json null, and onPostExecute treats null as a failed
			// load.
			String json = null;
			try {
				json = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listProgressBar.setVisibility(View.GONE);
			loadSuccess();
			if (result != null) {
				String mCount = null;
				try {
					// The count comes from the first element under "root". If parsing fails,
					// mCount stays null, the list is left unchanged and only the loading
					// indicators stop.
					SearchDesignerOrOvermanResult mResult = JsonParser2.parseList(
							(String) result, "root",
							SearchDesignerOrOvermanResult.class).get(0);
					mCount = mResult.count;
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					searchResults = JsonParser2.parseList((String) result, "list",
							EbsSignDesigner.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mCount != null) {
					if (searchResults != null) {
						// With pageSize 20 and a count of 45, page 1 leaves 20 items (hasMore
						// true), page 2 leaves 40 (true), and page 3 leaves 45 (false).
						if (Integer.parseInt(mCount) > 0) {
							if (page == 1) {// 第一页
								designers.clear();
								designers.addAll(searchResults);
							} else if (page > 1) {
								if (!StringUtils.isNullOrEmpty(mCount))

									if (designers.size() < Integer.parseInt(mCount)) {
										designers.addAll(searchResults);
									}
								adapter.update(designers);
							}
							// hasMore is set while fewer items are loaded than the count
							// reports.
							hasMore = designers.size() < Integer.parseInt(mCount);
						} else {
							hasMore = false;
						}
					} else {
						// An empty first page with a zero count clears the list and shows the
						// no-match tip. On later pages a toast reports that everything is loaded.
						if (page == 1 && Integer.parseInt(mCount) == 0) {
							designers.clear();
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("无匹配，换个名字试试~");
						} else if (page > 1) {
							ToastUtils.showToast(mContext, "已加载完");
						}
					}
				}
				stopListLoading();
			} else {
				stopListLoading();
				// Only a failed first page swaps in the reload layer; a failed later page keeps
				// the rows already shown.
				if (page == 1) {
					showReload();
				}
			}
			// Runs on every outcome, so the visible rows always match the designers list after a
			// response.
			adapter.update(designers);
		}

	}

	/**
	 * 设计师工长数据适配器
	 */
	private class DesignerAdapter extends BaseListAdapter2<EbsSignDesigner> {

		public DesignerAdapter(Context context, List<EbsSignDesigner> values) {
			super(context, values);
		}
		@Override
		protected View getItemView(final View convertView, int position) {

			ViewHolder hv;
			View view = convertView;
			// Rows are recycled. The holder is created once per inflated view and reused from its
			// tag.
			if (null == view) {
				view = inflater.inflate(R.layout.search_designer_overman_item, null);
				hv = new ViewHolder(view);
				view.setTag(hv);
			} else {
				hv = (ViewHolder) view.getTag();
			}

			final EbsSignDesigner detail = values.get(position);
			if (detail != null) {
				hv.nameText.setText(detail.rename);
				if ("0".equals(searchType))
					hv.kindText.setText("设计师");
				else if ("1".equals(searchType))
					hv.kindText.setText("工长");
				// The image is loaded asynchronously into the holder's view, so a recycled row
				// gets its new item's logo.
				imageLoader.displayImage(detail.logo, hv.logoImage);
				hv.logoImage.setScaleType(ScaleType.FIT_XY);
				hv.callRadio.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String phoneNum;
						// Dialing happens only when the item has a non-empty telephone value,
						// which is trimmed first.
						if (!StringUtils.isNullOrEmpty(detail.tel)) {
							phoneNum = detail.tel.toString().trim();
							IntentUtils2.dial(context, phoneNum);
						}
						
					}
				});
				hv.chatRadio.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startChat(detail);
						
					}
					private void startChat(EbsSignDesigner detail) {
						Intent intent = new Intent(context,
								ChatActivity.class);
						UserInfo info = mApp.getUserInfo();

						Chat chat = new Chat();
						// Assigns the activity's chatMessage field, which is then sent as the
						// "message" extra to ChatActivity.
						chatMessage = new Chat();
						chatMessage.command = "chat";
						chatMessage.form = "h:" + mApp.getUserInfo().soufunname;
						chatMessage.dataname = null;
						// Without a soufunname, the sender and display name fall back to fixed
						// placeholder values.
						if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
							chatMessage.sendto = "h:"
									+ detail.soufunname.trim();
							chatMessage.name = StringUtils
									.isNullOrEmpty(detail.rename) ? detail.soufunname
									.trim() : detail.rename;
						} else {
							chatMessage.sendto = "***";
							chatMessage.name = "客户";
						}
						// The recipient address is "h:" plus the item's trimmed soufunname. The
						// display name is rename, or that trimmed soufunname when rename is empty.
						chatMessage.username = chatMessage.form;
						chatMessage.tousername = chatMessage.sendto;
						chatMessage.message = "";
						chatMessage.type = "home";
						chatMessage.clienttype = "phone";
						chatMessage.sendtime = Tools.getDate();
						chatMessage.messagetime = chatMessage.sendtime;
						chatMessage.datetime = Tools
								.getDateTime(chatMessage.sendtime);
						chatMessage.state = "0";
						// This key identifies the conversation in ChatDbManager. For example, form
						// "h:a" and sendto "h:b" give "h:a_h:bchat_".
						chatMessage.user_key = chatMessage.username
								+ "_" + chatMessage.sendto + "chat_";
						chatMessage.newcount = 0;
						chatMessage.isComMsg = 0;
						// These values are copied from a freshly constructed Chat, so they carry
						// that class's defaults.
						chatMessage.ip = chat.ip;
						chatMessage.typeid = chat.typeid;
						chatMessage.port = chat.port;
						chatMessage.City = chat.City;
						chatMessage.business_id = chat.business_id;
						chatMessage.token = chat.token;
						chatMessage.projname = chat.projname;
						chatMessage.projinfo = chat.projinfo;
						chatMessage.housetype = chat.housetype;
						// When is4s_type is "1", the agent name is the company name; otherwise it
						// is the user's real name.
						if ("1".equals(info.is4s_type)) { // 经纪人类型为4s
							chatMessage.agentname = info.companyname;
						} else {
							chatMessage.agentname = info.realname;
						}
						chatMessage.agentcity = mApp.getUserInfo().cityname;
						chatMessage.agentId = mApp.getUserInfo().soufunid;
						chatMessage.saleorLease = chat.housetype;

						chatMessage.shopType = chat.shopType;
						chatMessage.shopID = chat.shopID;
						chatMessage.msgPageName = chat.msgPageName;
						chatMessage.mallName = chat.mallName;
						chatMessage.msgContent = chatMessage.message;
						chatMessage.housetitle = chat.housetitle;
						chatMessage.comarea = chat.comarea;
						chatMessage.houseprice = chat.houseprice;
						chatMessage.housecity = chat.housecity;
						chatMessage.purpose = chat.purpose;
						// A random UUID gives each new message its own key.
						chatMessage.messagekey = UUID.randomUUID()
								.toString();
						chatMessage.falg = chat.falg;
						ChatDbManager chatDbManager_two = new ChatDbManager(
								context);
						List<Chat> listChat = chatDbManager_two
								.getChatList(chatMessage.user_key, 10000L);
						// If stored messages exist for this key (up to 10000 are read), the last
						// stored entry replaces the built message, so the chat opens from saved
						// state.
						if (listChat.size() > 0) {
							chatMessage = listChat
									.get(chatDbManager_two
											.getChatList(
													chatMessage.user_key,
													10000L).size() - 1);
						}
						intent.putExtra("message", chatMessage);
						startActivity(intent);
						
					}
				});
				// The listener is attached on every bind, so a recycled row selects the item it
				// shows; it acts only while selection is allowed.
				hv.contactLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Selection is locked before the request, so further taps are ignored.
						// It is unlocked on a "0" or unusable result or in onResume.
						if (!canSelect) {
							return;
						}
						canSelect = false;
						new ChangeDesignerTask(detail).execute();
					}
				});
				

			}
			return view;

		}

		/**
		 * Caches each row's child views so getItemView avoids repeated lookups.
		 */
		class ViewHolder {
			TextView nameText;
			TextView kindText;
			ImageView logoImage;
			RadioButton callRadio;
			RadioButton chatRadio;
			RelativeLayout contactLayout;

			public ViewHolder(View v) {
				this.nameText = (TextView) v.findViewById(R.id.tv_name);
				this.kindText = (TextView) v.findViewById(R.id.tv_kindtype);
				this.logoImage = (ImageView) v.findViewById(R.id.iv_logo);
				this.callRadio=(RadioButton)v.findViewById(R.id.rbtn_call);
				this.chatRadio=(RadioButton)v.findViewById(R.id.rbtn_chat);
				this.contactLayout=(RelativeLayout)v.findViewById(R.id.rl_contact);
			}
		}
	}
	
	/**
	 * Sends the selection for orderId: the current user's soufunid, the type, and the chosen
	 * item's soufunid.
	 */
	private class ChangeDesignerTask extends AsyncTask<String, Void, Object>{
		EbsSignDesigner designer;
		public ChangeDesignerTask(EbsSignDesigner detail) {
			designer =detail;
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list progress bar doubles as the busy indicator while the selection request
			// runs.
			listProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Object doInBackground(String... params) {
			return requestChange(params);
		}

		protected Object requestChange(String... params) {
			UserInfo user=mApp.getUserInfo();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "ChangeDesignerOrGongzhang");
			map.put("Orderid", orderId);
			map.put("GjSolvivoID",user.soufunid);
			// Type is only added for "0" or "1", and in both cases it carries searchType
			// unchanged.
			if ("0".equals(searchType))
				map.put("Type", searchType);
			else if ("1".equals(searchType))
				map.put("Type", searchType);
			map.put("SelectedSolvivoID", designer.soufunid);
			String json = null;
			try {
				json = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			listProgressBar.setVisibility(View.GONE);
			String json=(String)result;
			try {
				RequestResult change = JsonParser2.parseObject(json, RequestResult.class);
				// issuccess "0" means failure: selection is unlocked and an error toast is shown.
				// Any other value returns the chosen item and closes the screen. An unparsable or
				// null response is caught here, unlocks selection and shows the error toast.
				if("0".equals(change.issuccess)){
					canSelect = true;
					if("0".equals(searchType))
						ToastUtils.showToast(SearchDesignerOrOvermanActivity.this, "选择设计师失败");
					else if ("1".equals(searchType))
						ToastUtils.showToast(SearchDesignerOrOvermanActivity.this, "选择工长失败");
				}else{
					Intent intent=new Intent();
					intent.putExtra("SearchResult", designer);
					// The caller receives the selected item under "SearchResult" with result code
					// 110.
					setResult(110, intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				canSelect = true;
				if("0".equals(searchType))
					ToastUtils.showToast(SearchDesignerOrOvermanActivity.this, "选择设计师失败");
				else if ("1".equals(searchType))
					ToastUtils.showToast(SearchDesignerOrOvermanActivity.this, "选择工长失败");
			}
			
			
		}
		
	}

}
