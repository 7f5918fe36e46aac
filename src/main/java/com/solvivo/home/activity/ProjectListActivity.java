/*
 * Shows the supervision projects of the signed-in user as a paged list, fetched fifty rows at a
 * time from the server with the message name SupervisorOrders, and lets each row open project
 * details, dial the owner or open a chat. Pull-to-refresh, load-more, the reload image and
 * onResume each reset or advance the page counter and start an ObtainAsyncTask. That task builds
 * the request off the main thread, parses the XML reply into ProjectList rows, merges them into
 * mList and switches between the loading, list, empty-tip and error views. The fields page,
 * progress, isStart and the static isEnd carry state between these entry points and the task. A
 * chat tap may first download the group's info and store it in the local chat database through the
 * conversion helpers. startChatActivity then builds a Chat and passes it to ChatActivity.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.jc.entity.ChatGroup_Member;
import com.solvivo.jc.entity.Chat_Group;
import com.solvivo.home.entity.ProjectList;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 项目监理
 */
public class ProjectListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Pull-to-refresh list; this activity is its listener, so onRefresh and onLoadMore are called
	 * from its gestures.
	 */
	private XListView xlv;
	/**
	 * Rows asked for per request, sent as pageSize; page is 1-based and sent as page.
	 */
	private int pagesize = 50;
	private int page = 1;
	private RelativeLayout rl_tip;
	private ImageView iv_tip;
	private TextView tv_tip;
	/**
	 * All rows loaded so far; page 1 replaces its contents and later pages append to it, and the
	 * adapter shows this same list.
	 */
	private ArrayList<ProjectList> mList = new ArrayList<ProjectList>();
	private MyAdapter adapter;
	/**
	 * Taken from the latest parsed reply and passed on to the detail screen with every row click.
	 */
	private String issupervisor;
	/**
	 * When true, a request for page 1 shows the full-screen loading layer; refresh and load-more
	 * clear it, the reload image sets it again.
	 */
	private boolean progress = true;
	private RelativeLayout rl_pageloading;
	private ImageView iv_clickReloadLayer;
	private ProgressBar pb_progress;
	/**
	 * Set only by onRefresh so that onPreExecute skips the small progress bar; cleared once the
	 * request starts.
	 */
	private boolean isStart = false;
	/**
	 * Gate for load-more: onLoadMore starts a request only while this is true. doInBackground
	 * clears it, and it is set again only after a non-empty page arrives or after a failed request
	 * for a later page.
	 */
	public static boolean isEnd = true;
	private ChatDbControl chatDbControl;
	private ChatDbManager chatDbManager;
	/**
	 * Chat built by the latest startChatActivity call and handed to ChatActivity.
	 */
	private Chat mChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.projectlist);
		setTitle("项目监理");
		setLeft1("返回");
		chatDbControl = new ChatDbControl(ProjectListActivity.this);
		chatDbManager = new ChatDbManager(ProjectListActivity.this);
		initView();
		setListener();
		// Only binds the empty list to the adapter; no request is made here, so the first fetch
		// comes from onResume.
		initData();
	}

	private void initData() {
		adapter = new MyAdapter(mContext, mList);
		xlv.setAdapter(adapter);
	}

	private void setListener() {
		// Tapping the reload image reaches this activity's onClick.
		iv_clickReloadLayer.setOnClickListener(this);

		xlv.setXListViewListener(this);
		// 设置xlistview可以下拉刷新，上拉加载。
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
	}

	private void initView() {
		xlv = (XListView) findViewById(R.id.xlv);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}

	/**
	 * 显示正在加载页面
	 */
	protected void onPageLoadBefore() {
		// Loading state: the list and the tip are hidden and the page-loading layer with its
		// spinner is shown; exceptions from the view calls are swallowed.
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示加载成功页面
	 */
	protected void onPageLoadSuccess() {
		// List state, which onPostExecute sets first on every reply before it may switch to the
		// empty tip or the error view.
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 页面加载失败 页面显示
	 */
	protected void onPageLoadError() {
		// Error state: the loading layer stays visible but the spinner is swapped for the
		// tap-to-reload image.
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh shows neither the full loading layer nor the small progress bar, and always
		// restarts from page 1.
		progress = false;
		isStart = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Ignored while isEnd is false, that is while a request is running or after an empty or
		// missing page, until a later request for page 1 returns rows.
		if (isEnd) {
			progress = false;
			page++;
			new ObtainAsyncTask().execute();
		}
	}

	/**
	 * 停止下拉刷新，上拉加载
	 */
	private void onLoad() {
		// Both are stopped, since the same completion path serves refresh and load-more.
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	/**
	 * 重新加载
	 */
	private void onPageReload() {
		try {
			// Brings the loading layer back up before setReloadView starts the request.
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 点击重新加载
	 */
	private void setReloadView() {
		// progress true with page 1 makes onPreExecute show the full loading layer again.
		progress = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * Runs one request for the current value of page; several instances can be started from
	 * different entry points and all share the activity's fields.
	 */
	public class ObtainAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page request started with progress true covers the screen, for example
			// the first onResume or the reload image.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			// Any request not started by pull-to-refresh also shows the small progress bar.
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs on the worker thread as soon as the request starts, so a load-more gesture
			// during the request finds isEnd false and does nothing.
			isEnd = false;
			isStart = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SupervisorOrders");
			map.put("soufunid", mApp.getUserInfo().soufunid);
			map.put("page", page + "");
			map.put("pageSize", pagesize + "");
			String result = null;
			try {
				// Any exception leaves result null, which onPostExecute treats as a failed
				// request.
				result = AgentApi.getString(map);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list view is shown before the reply is read; the branches below may replace it
			// with the tip or the error view.
			pb_progress.setVisibility(View.GONE);
			onPageLoadSuccess();

			if (result != null) {
				try {
					ProjectList mResult = XmlParserManager.getBean(result, ProjectList.class);
					if (mResult != null) {
						// count arrives as text and is parsed with Integer.parseInt below; a parse
						// failure lands in the catch, which also skips onLoad.
						String mCount = mResult.count;
						issupervisor = mResult.issupervisor;
						ArrayList<ProjectList> list = XmlParserManager.getBeanList(result, "supervisorordersorder", ProjectList.class);
						if (list != null) {
							// Example: page 2 returning count 12 and 12 rows appends them to mList
							// and sets isEnd true so the next load-more may run; count 0 leaves
							// isEnd false and blocks further load-more.
							if (Integer.parseInt(mCount) > 0) {
								if (page == 1) {
									mList.clear();
									mList.addAll(list);
								} else if (page > 1) {
									mList.addAll(list);
								}
								adapter.update(mList);
								// Re-enables load-more only after rows were actually received.
								isEnd = true;
							} else {
								isEnd = false;
							}
						} else {
							// No row elements in the reply: on the first page with count 0 the
							// empty tip replaces the list; on a later page only a toast appears
							// and page is not stepped back.
							if (page == 1) {
								if (Integer.parseInt(mCount) == 0) {
									xlv.setVisibility(View.GONE);
									rl_tip.setVisibility(View.VISIBLE);
									tv_tip.setText("当前无项目");
									mList.clear();
								}
							} else if (page > 1) {
								Utils.toast(ProjectListActivity.this, "已加载完", Toast.LENGTH_SHORT);
							}
						}
					}
					// Stops the header and footer animations for every parsed reply, including
					// empty ones.
					onLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a failed request for page 1 the list is emptied and the reload layer is shown.
				// A later page keeps the loaded rows and steps the page counter back.
				if (page == 1) {
					mList.clear();
					onPageLoadError();
				} else {
					page--;
					isEnd = true;
				}
				onLoad();
			}
			// Runs on every outcome so a list cleared after a failed first page is redrawn empty.
			adapter.update(mList);
		}
	}

	/**
	 * Binds ProjectList rows to R.layout.projectlist_item_new and wires the row, call and chat
	 * actions for each position.
	 */
	class MyAdapter extends BaseListAdapter<ProjectList> {

		/**
		 * Holds the row's views, stored as the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		public class viewHolder {

			RadioButton rbtn_call;
			RadioButton rbtn_chat;
			TextView tv_name;
			TextView tv_state;
			TextView tv_site;
			ImageView iv_face;
			TextView tv_phone;
			TextView tv_remarks;
			LinearLayout ll_call_chat;
			LinearLayout ll_remarks;
			LinearLayout ll_ownermessage;
			LinearLayout ll_site;
		}

		public MyAdapter(Context context, List<ProjectList> values) {
			super(context, values);
		}

		protected View getItemView(View convertView, int position) {

			viewHolder holder = null;
			// A null convertView gets a new row and holder; otherwise the holder is read back from
			// the recycled row.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.projectlist_item_new, null);
				holder.ll_call_chat = (LinearLayout) convertView.findViewById(R.id.ll_call_chat);
				holder.ll_remarks = (LinearLayout) convertView.findViewById(R.id.ll_remarks);
				holder.rbtn_call = (RadioButton) convertView.findViewById(R.id.rbtn_call);
				holder.rbtn_chat = (RadioButton) convertView.findViewById(R.id.rbtn_chat);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.ll_ownermessage = (LinearLayout) convertView.findViewById(R.id.ll_ownermessage);
				holder.ll_site = (LinearLayout) convertView.findViewById(R.id.ll_site);
				holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Captured as final so the listeners below act on this row's project; they are set
			// again on each bind because recycled rows otherwise keep the previous row's handlers.
			final ProjectList detail = mValues.get(position);
			if (detail != null) {
				holder.tv_name.setText(detail.customername);
				holder.tv_phone.setText(detail.yzphone);
				ImageLoader.getInstance().displayImage(detail.logo, holder.iv_face);
				// 放盘楼盘
				if (!StringUtils.isNullOrEmpty(detail.estatename)) {
					// Each optional field sets visibility in both branches, since a recycled row
					// may carry visibility left by another project.
					holder.tv_site.setVisibility(View.VISIBLE);
					holder.tv_site.setText(detail.estatename);
				} else {
					holder.tv_site.setVisibility(View.GONE);
				}
				// 备注
				if (!StringUtils.isNullOrEmpty(detail.estateremark)) {
					holder.ll_remarks.setVisibility(View.VISIBLE);
					holder.tv_remarks.setText(detail.estateremark);
				} else {
					holder.ll_remarks.setVisibility(View.GONE);
				}
				// 任务阶段
				if (!StringUtils.isNullOrEmpty(detail.buildprocess)) {
					holder.tv_state.setVisibility(View.VISIBLE);
					holder.tv_state.setText(detail.buildprocess);
				} else {
					holder.tv_state.setVisibility(View.GONE);
				}

				holder.ll_ownermessage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-监理项目列表", "点击", "进入项目详情");
						Intent intent = new Intent(getApplicationContext(), ProjectDetailNewActivity.class);
						intent.putExtra("orderid", detail.orderid);
						intent.putExtra("issupervisor", issupervisor);
						// The detail screen receives the order id, the supervisor flag from the
						// latest reply and the whole ProjectList row.
						intent.putExtra("Project", detail);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				});

				holder.rbtn_call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.rbtn_call:
							Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目监理列表页", "点击", "打电话");
							// The owner's phone is trimmed and the dialer opens only when
							// something remains; null or blank numbers do nothing.
							String str = detail.yzphone == null ? null : detail.yzphone.trim();
							if (!StringUtils.isNullOrEmpty(str)) {
								IntentUtils.dialPhone(mContext, str);
							}
							break;
						default:
							break;
						}

					}
				});

				holder.rbtn_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.rbtn_chat:
							Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-项目监理页", "点击", "在线聊天");
							// No group id, or isingroup equal to "0", opens a chat in mode 0;
							// otherwise the chat is opened in mode 2, after making sure the group
							// exists in the local chat database.
							if (!StringUtils.isNullOrEmpty(detail.groupid)) {
								if (detail.isingroup.equals("0")) {
									startChatActivity(0, detail.groupid, detail);
								} else {
									// Group missing locally: ChatInfo for this group number is
									// requested and the chat opens only after the reply is stored;
									// on failure no chat is opened.
									if (!(chatDbControl.isHasGroup(detail.groupid))) {
										Map<String, String> mappMap = new HashMap<String, String>();
										mappMap.put("messagename", "ChatInfo");
										mappMap.put("chatno", detail.groupid);
										mHttpApi.get(mappMap, new AjaxCallBack<String>() {

											@Override
											public void onFailure(Throwable t, int errorNo, String strMsg) {
												super.onFailure(t, errorNo, strMsg);
											}

											@Override
											public void onLoading(long count, long current) {
												super.onLoading(count, current);
											}

											@Override
											public void onStart() {
												super.onStart();
											}

											@Override
											public void onSuccess(String t) {

												UtilsLog.e("messageddd", t);
												// Both stay null when the reply is empty or fails to
												// parse; the parse errors are swallowed.
												ArrayList<ChatGroup_Member> chatGroup_Members = null;
												Chat_Group chat_Group = null;
												if (!StringUtils.isNullOrEmpty(t)) {
													try {
														// 获取群成员对象(未保存进数据库前)
														chatGroup_Members = XmlParserManager.getBeanList(t, "memberinfo", ChatGroup_Member.class);

														// 获取群信息对象(未保存进数据库前)
														chat_Group = XmlParserManager.getBean(t, "root", Chat_Group.class);
													} catch (Exception e) {

													}

												}
												// A blank ChatGroup and an empty member list are the
												// fallbacks, so editGroup is still called and the
												// chat still opens when parsing failed.
												ChatGroup modelChatGroup = new ChatGroup();
												List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
												// 处理成数据库的model并储存进数据库
												if (chat_Group != null) {
													modelChatGroup = chat_Group2modelChatGroup(chat_Group);
												}
												if (chatGroup_Members != null) {
													list = Alist2Blist(chatGroup_Members, detail.groupid);
												}
												chatDbControl.editGroup(modelChatGroup, list);
												startChatActivity(2, detail.groupid, detail);
											}
										}, true);
									} else {
										startChatActivity(2, detail.groupid, detail);
									}

								}
							} else {
								startChatActivity(0, detail.groupid, detail);
							}
							break;
						default:
							break;
						}

					}
				});
			}
			return convertView;
		}
	}

	/** 点击重新加载 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The reload image first restores the loading layer, then starts a first-page request with
		// the full loading layer.
		case R.id.iv_clickReloadLayer:
			onPageReload();
			setReloadView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every return to the screen; progress is left as it is, so only the
		// first load (or one after a reload tap) shows the full loading layer.
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * Builds the Chat handed to ChatActivity; issinglechat is 2 for a group chat and 0 otherwise,
	 * and groupid may be empty.
	 */
	public void startChatActivity(int issinglechat, String groupid, ProjectList detail) {
		ChatActivity.isFromBtConsult = true;
		Intent intent = new Intent(mContext, ChatActivity.class);
		UserInfo info = mApp.getUserInfo();
		Chat chat = new Chat();
		mChat = new Chat();
		mChat.command = "group_chat";
		// Example: own name abc and owner name " xyz " give form "h:abc" and sendto "dl:xyz";
		// without an owner name the recipient is the literal *** with display name 客户.
		mChat.form = "h:" + mApp.getUserInfo().soufunname;
		UtilsLog.i("test", "mChat.form===" + mChat.form);
		mChat.dataname = null;
		if (!StringUtils.isNullOrEmpty(detail.yzsoufunname)) {
			mChat.sendto = "dl:" + detail.yzsoufunname.trim();
			mChat.name = detail.customername.trim();
			UtilsLog.i("test", "mChat.sendto===" + mChat.sendto);
		} else {
			mChat.sendto = "***";
			mChat.name = "客户";
		}
		mChat.houseid = detail.groupid;
		mChat.username = mChat.form;
		mChat.tousername = mChat.sendto;
		mChat.message = "";
		mChat.type = "home";
		mChat.clienttype = "phone";
		mChat.sendtime = Tools.getDate();
		mChat.messagetime = mChat.sendtime;
		mChat.datetime = Tools.getDateTime(mChat.sendtime);
		mChat.state = "0";
		// The history key: mode 2 with group g1 gives "h:abc_g1chat_", other modes give
		// "h:abc_dl:xyzchat_".
		if (issinglechat == 2) {
			mChat.user_key = mChat.username + "_" + groupid + "chat_";
		} else {
			mChat.user_key = mChat.username + "_" + mChat.sendto + "chat_";// 查找聊天记录的依据
		}
		mChat.newcount = 0;
		mChat.isComMsg = 0;
		// These fields come from a freshly constructed Chat, so they hold whatever its defaults
		// are.
		mChat.ip = chat.ip;
		mChat.typeid = chat.typeid;
		mChat.port = chat.port;
		mChat.City = chat.City;
		mChat.business_id = chat.business_id;
		mChat.token = chat.token;
		mChat.projname = chat.projname;
		mChat.projinfo = chat.projinfo;
		mChat.housetype = chat.housetype;

		// When is4s_type is "1" the company name is shown as the agent name, otherwise the user's
		// real name.
		if ("1".equals(info.is4s_type)) {
			mChat.agentname = info.companyname;
		} else {
			mChat.agentname = info.realname;
		}
		mChat.agentcity = mApp.getUserInfo().cityname;
		mChat.agentId = mApp.getUserInfo().soufunid;
		mChat.saleorLease = chat.housetype;
		// 商城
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

		mChat.messagekey = UUID.randomUUID().toString();
		mChat.falg = chat.falg;
		// If the key already has stored messages, the whole object built above is replaced by the
		// last element of that list; only the fields set after this block are guaranteed to come
		// from the current call.
		if ((new ChatDbManager(mContext)).getChatList(mChat.user_key, 10000L).size() > 0) {
			// 已有聊天记录时直接使用最后一条信息
			mChat = (new ChatDbManager(mContext)).getChatList(mChat.user_key, 10000L).get(
					(new ChatDbManager(mContext)).getChatList(mChat.user_key, 10000L).size() - 1);
		}
		// Set after the possible replacement so mode, group id and status always reflect this
		// call, whichever object is sent.
		mChat.issinglechat = issinglechat; // 2为群聊
		if (!StringUtils.isNullOrEmpty(groupid)) {
			mChat.houseid = groupid;
		} else {
			mChat.houseid = "";
		}
		mChat.status = 5;
		intent.putExtra("message", mChat);
		startActivity(intent);
	}

	/**
	 * 把 网络下载的聊天组对象转换成数据库Model需要的聊天组对象
	 * 
	 * @param mchat_Group
	 *            原聊天组对象
	 * @return 数据库Model需要的聊天组对象
	 */

	public ChatGroup chat_Group2modelChatGroup(Chat_Group mchat_Group) {
		// Copies the downloaded group fields into the database model and parses the creation time
		// with StringUtils.changeStr2Date; a null input returns null.
		ChatGroup mChatGroup = new ChatGroup();
		if (mchat_Group != null) {
			mChatGroup.setGroupId(mchat_Group.chatno);
			mChatGroup.setGroupName(mchat_Group.chatname);
			mChatGroup.setGroupCount(mchat_Group.currentcount);
			mChatGroup.setGroupLimit(mchat_Group.limit);
			mChatGroup.setCreateTime(StringUtils.changeStr2Date(mchat_Group.createtime));
			mChatGroup.setCusloginname(mchat_Group.yzsoufunname);
			mChatGroup.setCuslogo(mchat_Group.yzlogurl);
			mChatGroup.setCusrealname(mchat_Group.yzrealname);
		} else {
			mChatGroup = null;
		}
		return mChatGroup;

	}

	/**
	 * 集合A变集合B
	 * 
	 * @param chatGroup_Members
	 *            原聊天组成员集合
	 * @param groupid
	 *            聊天组id
	 * @return 数据库Model需要的聊天组成员集合
	 */

	public List<ChatGroupMember> Alist2Blist(List<ChatGroup_Member> chatGroup_Members, String groupid) {
		// Maps every downloaded member in order to the database model with the same group id; a
		// null element becomes a null entry, and a null list throws on size().
		List<ChatGroupMember> mList = new ArrayList<ChatGroupMember>();
		for (int i = 0; i < chatGroup_Members.size(); i++) {
			mList.add(ChatGroup_Member2ChatGroupMember(chatGroup_Members.get(i), groupid));
		}
		return mList;

	}

	/**
	 * 把 网络下载的聊天组成员转换成数据库Model需要的聊天组成员对象
	 * 
	 * @param member1
	 *            原聊天组成员对象
	 * @param groupId
	 *            聊天组id
	 * @return 数据库Model需要的聊天组成员对象
	 */

	public ChatGroupMember ChatGroup_Member2ChatGroupMember(ChatGroup_Member member1, String groupId) {
		// Returns null for a null member; status must be an integer string, since Integer.parseInt
		// throws NumberFormatException otherwise.
		ChatGroupMember member = null;
		if (member1 != null) {
			member = new ChatGroupMember();
			member.setLoginname(member1.loginname);
			member.setLogourl(member1.logourl);
			member.setSoufunid(member1.soufunid);
			member.setSoufunname(member1.soufunname);
			member.setStatus(Integer.parseInt(member1.status));
			member.setTruename(member1.truename);
			member.setCreatetime(StringUtils.changeStr2Date(member1.createtime));
			member.setGroupId(groupId);
		} else {
			member = null;
		}
		return member;

	}
}
