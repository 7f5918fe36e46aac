/*
 * Shows a paged, pull-to-refresh list of customer appointments for one case id, with call and chat
 * actions on each row. Each load sends the current page number to the server; the response's total
 * count and item list decide whether rows are replaced or appended, and whether more pages exist.
 * The page number, the static list and the hasMore flag are shared between the network callback
 * and the pull gestures, so page changes before a request and is rolled back by the callback if
 * parsing fails. Chat rows build or reuse a Chat record keyed by both user names before opening
 * the chat screen.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.ConstructionSite;
import com.solvivo.jc.entity.ConstructionSiteComman;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.BaseLayout;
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

import net.tsz.afinal.http.AjaxCallBack;

public class ConstructionSiteListActivity extends BaseActivity implements OnClickListener, XListView.OnXListViewListener {
	/**
	 * One-based page index sent with each request; reset to 1 by onResume and onRefresh.
	 */
	private int page = 1;
	private int pageSize = 20;
	// 是否还可以加载下一页
	public static boolean hasMore = true;
	/**
	 * Gates the full-screen spinner for page-1 loads; it is cleared by pull gestures and never set
	 * back to true here.
	 */
	private boolean showLoading = true;
	private XListView listView;
	private String caseId;
	private ConstructionSiteAdapter adapter;
	/**
	 * Static, so it outlives a single activity instance; onCreate replaces it with an empty list
	 * before the first load.
	 */
	private static ArrayList<ConstructionSite> siteList = new ArrayList<ConstructionSite>();
	private ArrayList<ConstructionSite> siteItems = new ArrayList<ConstructionSite>();
	/**
	 * Total reported by the server's "common" block; compared against the list size to set
	 * hasMore.
	 */
	private int totalCount = 0;
	private Chat chatInfo;
	private RelativeLayout tipLayout;
	private TextView tipText;
private ImageView tipBackground;
RelativeLayout loadingContainer;
ProgressBar loadingBar;
LinearLayout reloadLayout,contentLayout;
	/**
	 * readCaseId must run before any load because every request sends caseId; findViews must
	 * precede bindListeners, which attaches listeners to those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_constructionsite_layout);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("客户预约");
		readCaseId();
		findViews();
		resetSiteList();
		bindListeners();
		adapter=new ConstructionSiteAdapter(this, siteItems);
		listView.setAdapter(adapter);
	}
	private void readCaseId() {
		caseId=this.getIntent().getStringExtra("id");
	}
	/**
	 * Reloads page 1 each time the activity returns to the foreground, including right after
	 * onCreate, so the adapter already exists when the first response arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		page=1;
		loadSites();
	}
	void resetSiteList() {
		siteList = new ArrayList<ConstructionSite>();
	}
	void bindListeners() {
		 // The reload layer retries with the current page value, so a failed page-N load is
		 // retried as page N.
		 reloadLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadSites();
				}
			});
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}
	private void findViews() {
		listView = (XListView)findViewById(R.id.xlv_constructionsite);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_construction_tip);
		tipText = (TextView) findViewById(R.id.tv_construction_tip);
		tipBackground = (ImageView) findViewById(R.id.im_construction_tip_bg);
		loadingContainer = (RelativeLayout) findViewById(R.id.rl_construction_pageloadingContainer);
		loadingBar = (ProgressBar) findViewById(R.id.pb_construction);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_construction_clickReloadLayer);
	}

	/**
	 * The header's left and right areas report clicks to this activity as its OnClickListener.
	 */
	@Override
	protected void setView(int layoutResId) {
		baseLayout = new BaseLayout(this, layoutResId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}
	/**
	 * 加载列表数据
	 */
	private void loadSites() {
		// Builds the query for one page of appointments for caseId; the callback's result goes to
		// handleResult.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "SingleGongDiReserve");
		map.put("page", "" + page);
		map.put("pagesize", "" + pageSize);
		map.put("casebuildid", caseId);
		httpClient.get(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleResult((String)t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showReloadState();
				finishRefreshing();
			}
			@Override
			public void onStart() {
				super.onStart();
				// The spinner shows only for the first page while showLoading is still true, so
				// pull-to-refresh and load-more rely on the list's own indicators.
				if(1==page&&showLoading)showLoadingState();
			}
		
		
		// On success, a positive total either replaces the list (page 1) or appends when the list
		// is still shorter than the total. Example with total 45 and 20 per page: page 1 gives 20
		// and hasMore true; page 2 appends at size 20, page 3 appends at size 40 reaching 45, both
		// leaving hasMore true; page 4 finds size 45, not below 45, and sets hasMore false. A zero
		// total shows the empty tip, and for pages after the first also a finished toast.
		public void handleResult(String json) {
			super.onSuccess(json);
			if(json!=null){
				hideLoadingState();
				try {
					ConstructionSiteComman csc = JsonParser2.getBean(json, "common", ConstructionSiteComman.class);
					if(csc != null){
						// A non-numeric TotalCount throws here and lands in the catch block,
						// leaving totalCount at its previous value.
						totalCount = Integer.parseInt(csc.TotalCount);
					}
					LogUtils.info("message", "总数"+totalCount);
					if(totalCount > 0){
						if(page<=1){
							siteList.clear();
							siteList.addAll(JsonParser2.getBeanList(json, "list", ConstructionSite.class));
							LogUtils.info("message", "总数"+siteList.size());
							adapter.notifyDataSetChanged();
							if(totalCount == siteList.size()){
								hasMore = false;
							}else{
								hasMore = true;
							}
						}else{
							if(totalCount > siteList.size()){
								siteList.addAll(JsonParser2.getBeanList(json, "list", ConstructionSite.class));
								adapter.notifyDataSetChanged();
								hasMore = true;
							}else{
								hasMore = false;
							}
						}
					}else{
						hasMore = false;
						if(page<=1){
							siteList.clear();
						}
						tipLayout.setVisibility(View.VISIBLE);
						tipText.setText("暂时没有客户预约！");
						if(page>1){
							ToastUtils.showToast(context, "已加载完！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(page>1){
						// Undoes the increment made by onLoadMore so the next load-more requests
						// the same page again.
						page--;
					}
				}
				
				finishRefreshing();
			}else{
				// A null body takes the reload path without stopping the refresh and load-more
				// indicators.
				showReloadState();
			}
			adapter.update(siteList);
		}
	}, true);
}
	

	/**
	 * Pull-down restarts from page 1 without the full-screen spinner; handleResult clears the list
	 * when the first page arrives.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		showLoading = false;
		loadSites();
	}

	/**
	 * Advances the page only while hasMore is set; otherwise the footer is stopped straight away.
	 */
	@Override
	public void onLoadMore() {
		if(hasMore){
			showLoading = false;
			page++;
			loadSites();
		}else{
			listView.stopLoadMore();
			ToastUtils.showToast(context, "已加载完");
		}
	}
	
	/**
	 * Hides the empty tip and reload layer and shows the spinner inside the loading container.
	 */
	protected void showLoadingState() {
		try {
			tipLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	protected void hideLoadingState() {
		try {
			tipLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Keeps the container visible but swaps the spinner for the tappable reload layer.
	 */
	protected void showReloadState() {
		try {
			tipLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ends both the header refresh and the footer load-more animations after a response.
	 */
	private void finishRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	/**
	 * Binds each ConstructionSite to a recycled row, reusing ViewHolder objects stored in the
	 * row's tag.
	 */
	public class ConstructionSiteAdapter extends BaseListAdapter2<ConstructionSite>{
		public ConstructionSiteAdapter(Context context, List<ConstructionSite> items) {
			super(context, items);
		}
		/**
		 * Every branch sets visibility, colour and listeners explicitly, because a recycled row
		 * may still carry the state of another position.
		 */
		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.constructionsite_item , null);
				holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_constructionsit_time);
				holder.callLayout = (LinearLayout)convertView.findViewById(R.id.ll_call_chat);
				holder.callButton = (RadioButton) convertView.findViewById(R.id.rbtn_constructioncall);
				holder.chatButton = (RadioButton) convertView.findViewById(R.id.rbtn_constructionchat);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_contructionName);
				holder.telText = (TextView)convertView.findViewById(R.id.tv_contructiontel);
				holder.cityText = (TextView)convertView.findViewById(R.id.tv_contrion_city);
				holder.yearMonthText = (TextView) convertView.findViewById(R.id.tv_time_yearMonth);
				holder.hoursText = (TextView) convertView.findViewById(R.id.tv_time_hours);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final ConstructionSite detail = items.get(position);
			LogUtils.debug("message", "detail.Source===" + position + ":" + detail.source);
			if (detail != null) {
				holder.nameText.setText(detail.linkname);
				holder.telText.setText(detail.mobile);
				// A null city is treated as not matching. Matching the user's own cityname gets
				// the selected colour; every other city is grey.
				if(detail.city != null && detail.city.equals(mApp.getUserInfo().cityname)){
					holder.cityText.setText(detail.city);
					ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.color_text_selected);
					holder.cityText.setTextColor(csl);
				}else{
					holder.cityText.setText(detail.city);
					Resources resource = getBaseContext().getResources();
					ColorStateList csl = resource.getColorStateList(R.color.gray);
					holder.cityText.setTextColor(csl);
				}
				// An empty createtime hides the time row; a formatted date equal to "1901-01-01"
				// also hides it.
				if(!StringUtils.isNullOrEmpty(detail.createtime)){
					holder.timeLayout.setVisibility(View.VISIBLE);
					if(StringUtils.formatDate(detail.createtime).substring(0, StringUtils.formatDate(detail.createtime).length()).equals("1901-01-01")){
						holder.timeLayout.setVisibility(View.GONE);
					}else{
						holder.timeLayout.setVisibility(View.VISIBLE);
						holder.yearMonthText.setText(StringUtils.formatDate(detail.createtime).substring(0, StringUtils.formatDate(detail.createtime).length()));
						// Takes the part after the first space of the formatted date-time, so that
						// value must contain a space.
						holder.hoursText.setText(StringUtils.formatDateTime(detail.createtime).split(" ")[1]);
					}
				}else{
					holder.timeLayout.setVisibility(View.GONE);
				}
				holder.callButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dials only when the trimmed mobile number is non-empty; the analytics
						// event is tracked on every tap.
						if(v.getId() == R.id.rbtn_constructioncall){
							Analytics.AnalyticsTracker.trackEvent(LogUtils.appName+"-"+LogUtils.versionName+"-客户预约-"+caseId,"点击", "打电话");
							String phone = detail.mobile == null ? "" : detail.mobile.toString().trim();
							if(!StringUtils.isNullOrEmpty(phone)){
								IntentUtils2.dial(context, phone);
							}
						}
					}
				});
				// Chat is enabled only when soufunid is non-empty. The else branch shows the
				// greyed icon and clears the click listener.
				if (!StringUtils.isNullOrEmpty(detail.soufunid)) {
					Drawable myImage = getResources().getDrawable(R.drawable.appoint_chat);
					myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
					holder.chatButton.setCompoundDrawables(myImage, null, null, null);
					ColorStateList csl = getResources().getColorStateList(R.color.black);
					holder.chatButton.setTextColor(csl);
					holder.chatButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(v.getId() == R.id.rbtn_constructionchat){
								LogUtils.info("message", "dianjile");
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName+"-"+LogUtils.versionName+"-客户预约-"+caseId,"点击", "在线聊天");
								// The source value picks the recipient prefix: "11" gives "hl:",
								// "1" gives "dl:", anything else the bare trimmed soufunname. With
								// no soufunname the fixed placeholder recipient and name are used.
								Intent intent = new Intent(context, ChatActivity.class);
								UserInfo info = mApp.getUserInfo();
								Chat chat = new Chat();
								chatInfo = new Chat();
								chatInfo.command = "chat";
								chatInfo.form = "h:"+mApp.getUserInfo().soufunname;
								LogUtils.debug("test", "mChat.form==="+chatInfo.form);
								chatInfo.dataname = null;
								LogUtils.debug("message", "detail.Source==="+detail.source);
								if(!StringUtils.isNullOrEmpty(detail.soufunname)){
									if ("11".equals(detail.source)) {
										chatInfo.sendto = "hl:" + detail.soufunname.trim();
									}else if ("1".equals(detail.source)) {
										chatInfo.sendto = "dl:" + detail.soufunname.trim();
									}else{
										chatInfo.sendto = detail.soufunname.trim();
									}
									chatInfo.name = detail.soufunname.trim();
									LogUtils.debug("test", "mChat.sendto==="+chatInfo.sendto);
								} else {
									chatInfo.sendto = "***";
									chatInfo.name = "客户";
								}
								chatInfo.username = chatInfo.form;
								chatInfo.tousername = chatInfo.sendto;
								chatInfo.message = "";
								chatInfo.type = "home";
								chatInfo.clienttype = "phone";
								chatInfo.sendtime = Tools.getDate();
								chatInfo.messagetime = chatInfo.sendtime;
								chatInfo.datetime = Tools.getDateTime(chatInfo.sendtime);
								chatInfo.state = "0";
								// Conversation key built from both users; for form "h:abc" and
								// sendto "dl:xyz" it is "h:abc_dl:xyzchat_".
								chatInfo.user_key = chatInfo.username + "_" + chatInfo.sendto + "chat_";
								chatInfo.newcount = 0;
								chatInfo.isComMsg = 0;
								// These fields come from a newly constructed Chat, so they carry
								// whatever defaults Chat assigns.
								chatInfo.ip = chat.ip;
								chatInfo.typeid = chat.typeid;
								chatInfo.port = chat.port;
								chatInfo.City = chat.City;
								chatInfo.business_id = chat.business_id;
								chatInfo.token = chat.token;
								chatInfo.projname = chat.projname;
								chatInfo.projinfo = chat.projinfo;
								chatInfo.housetype = chat.housetype;
								// An is4s_type of "1" shows the company name as the agent name;
								// any other value shows the real name.
								if("1".equals(info.is4s_type)){
									chatInfo.agentname = info.companyname;
								}else{
									chatInfo.agentname = info.realname;
								}
								chatInfo.agentcity = mApp.getUserInfo().cityname; // 经纪人城市
								chatInfo.agentId = mApp.getUserInfo().soufunname;
								chatInfo.saleorLease = chat.housetype;
								chatInfo.shopType = chat.shopType;
								chatInfo.shopID = chat.shopID;
								chatInfo.msgPageName = chat.msgPageName;
								chatInfo.mallName = chat.mallName;
								chatInfo.msgContent = chatInfo.message;
								chatInfo.housetitle = chat.housetitle;
								chatInfo.comarea = chat.comarea;
								chatInfo.houseprice = chat.houseprice;
								chatInfo.housecity = chat.housecity;
								chatInfo.purpose = chat.purpose;
								chatInfo.messagekey =  UUID.randomUUID().toString();
								chatInfo.falg = chat.falg;
								// 数据库中已有该会话时，使用最后一条聊天记录进入聊天界面
								if (new ChatDbManager(context).getChatList(chatInfo.user_key, 10000L).size() > 0) {
									chatInfo = new ChatDbManager(context).getChatList(chatInfo.user_key, 10000L).get(new ChatDbManager(context).getChatList(chatInfo.user_key, 10000L).size() - 1);
								}
								intent.putExtra("message", chatInfo);
								startActivity(intent);
							}
						}
					});
				}else{
					Drawable myImage = getResources().getDrawable(R.drawable.nosoufunidchart);
					myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
					holder.chatButton.setCompoundDrawables(myImage, null, null, null);
					ColorStateList csl = getResources().getColorStateList(R.color.gray);
					holder.chatButton.setTextColor(csl);
					// Clearing the listener stops a recycled row from keeping the chat action of
					// an earlier item.
					holder.chatButton.setOnClickListener(null);
				}
			}
			return convertView;
		}
	}
	/**
	 * Caches one row's child views so getItemView finds them once per inflated row instead of on
	 * every bind.
	 */
	public class ViewHolder {
		TextView nameText,telText,cityText,yearMonthText,hoursText;
		RadioButton callButton,chatButton;
		RelativeLayout timeLayout;
		LinearLayout callLayout;
	}
}
