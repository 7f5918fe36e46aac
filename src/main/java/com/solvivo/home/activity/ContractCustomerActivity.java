/*
 * Shows a paged list of contract customers fetched from the agent server, and lets the agent call
 * a customer or open a chat with one. Loading runs through CustomerAsyncTask, which reads the
 * shared fields page, rank, keyWord and progress, sends them as one request, and on reply fills
 * mList1 and hands it to CustomerAdapter. onResume resets to page 1 with no rank filter and starts
 * that load; pull-refresh, load-more, the rank picker, the search box and the reload layer each
 * adjust the shared fields and start another task. The chat button may first fetch and store group
 * details locally before startChatActivity builds the Chat passed to ChatActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.db.ChatFriends;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.jc.entity.ChatGroup_Member;
import com.solvivo.jc.entity.Chat_Group;
import com.solvivo.home.entity.CustomerManage;
import com.solvivo.home.entity.CustomerResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.entity.UserRanks;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.PickerPopWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

public class ContractCustomerActivity extends BaseActivity implements XListView.IXListViewListener {
	RelativeLayout pageloadingContainer;
	LinearLayout clickReloadLayer;
	ProgressBar progress_xlv;
	LinearLayout ll_call_chat;
	private Button btn_clean;///清空按钮
	/**
	 * Trimmed rank names in the same order as ranks, so getId can map a picked name back by index;
	 * both are rebuilt on each parsed reply.
	 */
	private List<String> slist;//筛选用的等级名称
	/**
	 * When true, a page-1 load shows the full-page loading layer; pull-refresh and load-more set
	 * it false so only the list's own indicators show.
	 */
	private boolean progress = true;
	/**
	 * Page numbers start at 1; onLoadMore increments this and a failed later page steps it back.
	 */
	private int page = 1;
	private int source = 2;// 来源
	private TextView tv_cancel, tv_btn;
	private EditText et_search;
	private ImageView iv_search, iv_arrow;
	private XListView xlv_customer;
	private CustomerAdapter adapter;
	private String rank = "";
	private int pagesize = 50;
	/**
	 * Set by pull-refresh so that request keeps progress_xlv hidden; the background step clears it
	 * again.
	 */
	private boolean isStart = false;
	private ArrayList<UserRanks> ranks;
	/**
	 * mList1 holds every row shown so far and is what the adapter displays; reslist only holds the
	 * rows of the latest reply.
	 */
	private ArrayList<CustomerManage> mList1 = new ArrayList<CustomerManage>();// 集合对象
	private ArrayList<CustomerManage> reslist = new ArrayList<CustomerManage>();// 集合对象
	private String keyWord = "";//关键字搜索
	private RelativeLayout rl_tip;
	private TextView tv_tip;
	/**
	 * Static; it is false while a request runs or after a reply with count 0, and true after rows
	 * arrive, and onLoadMore only asks for another page while it is true.
	 */
	public static boolean isEnd = true;
	private Chat mChat;
	private ChatDbManager chatDbManager;
	ChatDbManager db;
	private String changeAfter;
	ChatDbControl chatDbControl;
	private Chat_Group chat_Group;
	private List<ChatGroup_Member> chatGroup_Members;
	private String isingroup;// 是否在群组中。0不在，1 在
	/**
	 * Set by the chat button before the group request, and read again inside its success callback.
	 */
	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No request starts here; the first load comes from onResume, which the platform calls
		// after onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermanage);
		chatDbControl = new ChatDbControl(this);
		chatDbManager = new ChatDbManager(this);
		initView();
		setListter();
		initData();
		addEDLisenter();
		// The filter and search views are hidden after their listeners are attached, leaving
		// pull-refresh and load-more as the ways to reload.
		tv_btn.setVisibility(View.GONE);
		et_search.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		btn_clean.setVisibility(View.GONE);
		iv_arrow.setVisibility(View.GONE);
		iv_search.setVisibility(View.GONE);
	}

	private void initData() {
		// The adapter starts on reslist, which is still empty; after the first reply onPostExecute
		// switches it to mList1 through update.
		adapter = new CustomerAdapter(mContext, reslist);
		xlv_customer.setAdapter(adapter);
	}

	private void setListter() {
		xlv_customer.setXListViewListener(this);
		xlv_customer.setPullRefreshEnable(true);
		xlv_customer.setPullLoadEnable(true);
		pageloadingContainer.setOnClickListener(this);
		tv_btn.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	private void initView() {
		xlv_customer = (XListView) findViewById(R.id.xlv_customer);
		xlv_customer.setDivider(null);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_btn = (TextView) findViewById(R.id.tv_btn);// 筛选按钮
		btn_clean = (Button) findViewById(R.id.btn_clean);//搜索时 清空按钮
		et_search = (EditText) findViewById(R.id.et_search);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		pageloadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		clickReloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		progress_xlv = (ProgressBar) findViewById(R.id.progress_xlv);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pageloadingContainer:
			// Tapping the loading layer after an error restarts page 1 with the full-page loader.
			onPageReload();
			setReloadView();
			break;
		case R.id.tv_cancel://取消按钮
			// Clearing the text fires the search watcher, which starts a new request; a box that
			// is already blank is left alone.
			if (StringUtils.isNullOrEmpty(et_search.getText().toString().trim())) {

			} else {
				et_search.setText("");
				btn_clean.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_clean:///搜索时 清空按钮
			et_search.setText("");
			btn_clean.setVisibility(View.GONE);

			break;
		case R.id.tv_btn:
			PickerPopWindow popWindow = new PickerPopWindow(ContractCustomerActivity.this, slist, 0, null) {

				@Override
				public void typeSeleted(String str) {
					// The picked name is shown on the button, mapped to the rank name sent as
					// userrank, and a request starts with page left as it is.
					changeAfter = str;
					tv_btn.setText(changeAfter);
					// 转换一下id再请求
					rank = ContractCustomerActivity.this.getId(ranks, slist, str);
					UtilsLog.e("----", "" + rank);
					new CustomerAsyncTask().execute();
				}

			};
			popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	// 转换对应的rank
	private String getId(List<UserRanks> mList, List<String> list, String str) {
		// Finds where str sits in list and returns the trimmed rankname at that same place in
		// mList; picking the third entry of slist, for example, yields ranks.get(2).rankname.
		int indexOf = list.indexOf(str);
		return mList.get(indexOf).rankname.trim();
	}

	/**
	 * 添加搜索框监听
	 */
	private void addEDLisenter() {
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change starts a request; the clean button's visibility is then
				// settled by whether the trimmed text is empty.
				if (s != "") {
					keyWord = s.toString();
					btn_clean.setVisibility(View.VISIBLE);
					new CustomerAsyncTask().execute();
				} else {
					btn_clean.setVisibility(View.GONE);
					new CustomerAsyncTask().execute();
				}
				if(StringUtils.isNullOrEmpty(et_search.getText().toString().trim())){
					btn_clean.setVisibility(View.GONE);
				}else{
					btn_clean.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					char c;
					int null_pos = s.length() - 1;
					for (int i = 0; i < s.length(); i++) {
						c = s.charAt(i);
						// 只保留中文、字母和数字，从第一个非法字符起全部删除
						if (Character.toString(c).matches("^[\u4e00-\u9fa5]+$")
								|| Character.toString(c).matches("^[a-zA-Z]+$")
								|| Character.toString(c).matches("^[0-9]+$")) {
						} else {
							// For "ab#c1" the scan stops at index 2 and delete(2, 5) leaves "ab".
							// Changing s here fires the watchers again, so onTextChanged sends
							// another request with the shortened text.
							s.delete(i, null_pos + 1);
							Utils.toast(mContext, "只能输入字母、数字和中文！");
							return;
						}
					}
				}
			}
		});
	}

	private void setReloadView() {
		// progress true with page 1 brings back the full-page loader and makes the reply replace
		// the list.
		progress = true;
		page = 1;
		new CustomerAsyncTask().execute();
	}
	private void onPageReload() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	//刷新
	@Override
	public void onRefresh() {
		// With progress false and isStart true, neither loader shows and only the pull header
		// moves; page 1 makes a successful reply replace mList1.
		progress = false;
		isStart = true;
		page = 1;
		new CustomerAsyncTask().execute();

	}
	//加载更多
	@Override
	public void onLoadMore() {
		// After page 1 returned rows, isEnd is true, so page becomes 2 and that page's rows, at
		// most pageSize 50 requested, are appended. While a request is running or after a reply
		// with count 0, isEnd is false and the footer simply stops.
		if (isEnd) {
			progress = false;
			page++;
			new CustomerAsyncTask().execute();
		} else {
			xlv_customer.stopLoadMore();
		}
	}

	/**
	 * Called at the end of every onPostExecute, so both pull indicators stop whether the reply
	 * succeeded or not.
	 */
	private void onLoad() {
		xlv_customer.stopRefresh();
		xlv_customer.stopLoadMore();
	}

	/**
	 * 加载之前显示加载页面
	 */
	protected void onPageLoadBefore() {
		// The filter button is disabled while loading; the success and error views enable it
		// again. Exceptions from these view updates are swallowed.
		try {
			rl_tip.setVisibility(View.GONE);
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			tv_btn.setClickable(false);// 筛选不可用
		} catch (Exception e) {
		}
	}
	/**
	 * 加载--成功之后显示页面
	 */
	protected void onPageLoadSuccess() {
		try {
			rl_tip.setVisibility(View.GONE);
			xlv_customer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			tv_btn.setClickable(true);// 筛选可用
		} catch (Exception e) {
		}
	}
	/**
	 * 加载-失败页面
	 */
	protected void onPageLoadError() {
		// The loading container stays visible with clickReloadLayer on top; tapping it runs
		// onPageReload and setReloadView.
		try {
			rl_tip.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			tv_btn.setClickable(true);// 筛选可用
		} catch (Exception e) {
		}
	}

	/**
	 * Rows are read from mValues, the list held by BaseListAdapter and replaced through update.
	 */
	class CustomerAdapter extends BaseListAdapter<CustomerManage> {
		public CustomerAdapter(Context context, List<CustomerManage> list) {
			super(context, list);
		}

		public class viewHolder {
			RadioButton rbtn_call, rbtn_chat;
			TextView tv_name, tv_type, tv_state, tv_phone, tv_date, tv_time, tv_site, tv_site1;
			RelativeLayout rl_item;
			LinearLayout ll_call_chat, ll_item;
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			final viewHolder holder;
			// Row views are looked up once per inflated row and kept in the tag; recycled rows
			// reuse them and every field is bound again below.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.customermanage_list, null);
				// Unlike the other fields, this view is looked up in the activity layout, not in
				// the row.
				holder.ll_call_chat = (LinearLayout) ContractCustomerActivity.this.findViewById(R.id.ll_call_chat);
				holder.rbtn_call = (RadioButton) convertView.findViewById(R.id.rbtn_call);
				holder.rbtn_chat = (RadioButton) convertView.findViewById(R.id.rbtn_chat);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.tv_site1 = (TextView) convertView.findViewById(R.id.tv_site1);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final CustomerManage detail = mValues.get(position);
			if (detail != null) {
				holder.tv_name.setText(detail.ownername);
				holder.tv_phone.setText(detail.ownerphone);
				holder.tv_date.setText(detail.signcontacttime);
				// The site label pair is shown only when estatename has text.
				if (!StringUtils.isNullOrEmpty(detail.estatename)) {
					holder.tv_site.setVisibility(View.VISIBLE);
					holder.tv_site1.setVisibility(View.VISIBLE);
					holder.tv_site.setText(detail.estatename);
				} else {
					holder.tv_site.setVisibility(View.GONE);
					holder.tv_site1.setVisibility(View.GONE);
				}
				holder.tv_state.setText(detail.orderstatename);// 状态
				// signcontacttime is split on spaces and its second part fills tv_time, so a value
				// "D T" shows T there.
				if (!StringUtils.isNullOrEmpty(detail.signcontacttime)) {// 时间
					holder.tv_date.setText(StringUtils.getStringDate(detail.signcontacttime).substring(0,
							StringUtils.getStringDate(detail.signcontacttime).length()));
					holder.tv_time.setText(detail.signcontacttime.split(" ")[1]);
				} else {
					holder.tv_time.setText("");
				}
				// "0" greys the row and "1" gives the window background; any other value keeps
				// whatever background the recycled row had.
				if ("0".equals(detail.isinfook)) {
					holder.ll_item.setBackgroundResource(R.color.t_gray_cus);
				} else if ("1".equals(detail.isinfook)) {
					holder.ll_item.setBackgroundResource(R.color.window_bg);
				}
				holder.tv_type.setText("跟进状态：");
			}
			holder.rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens CustomerDetailActivity with the orderid read from mList1 at this row's
					// position.
					CustomerManage info = mList1.get(position);// 传orderid 参数
					Intent intent = new Intent(ContractCustomerActivity.this, CustomerDetailActivity.class);
					intent.putExtra("orderId", info.orderid);// 转参
					startActivity(intent);
				}
			});
			// 打电话
			holder.rbtn_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.rbtn_call) {
						// Dials only when the trimmed phone number has text.
						String str = detail.ownerphone.toString().trim();
						if (StringUtils.isNullOrEmpty(str)) {

						} else {
							IntentUtils.dialPhone(mContext, str);
						}
					}

				}
			});
			// 聊天
			holder.rbtn_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.rbtn_chat) {
						// The customer is saved as a ChatFriends entry of type 5 before any chat
						// opens.
						ChatFriends info = new ChatFriends();
						info.setLoginname(detail.soufunname);
						info.setType(5);
						chatDbManager.addChatFriends(info);
						// No groupid opens a single chat (0); isingroup "0" opens a single chat
						// carrying the groupid; otherwise a group chat (2) opens, after the group
						// is fetched if it is not stored locally.
						if (!StringUtils.isNullOrEmpty(detail.groupid)) {// 判断groupid是否为空
							groupid = detail.groupid;
							if (detail.isingroup.equals("0")) {
								startChatActivity(0, detail.groupid, detail);
							} else {
								if (!chatDbControl.isHasGroup(groupid)) {// 群不存在本地
									Map<String, String> mappMap = new HashMap<String, String>();
									// Asks for ChatInfo with chatno set to the group id; onFailure
									// adds nothing to the base behaviour, so on a failed request
									// the chat does not open.
									mappMap.put("messagename", "ChatInfo");
									mappMap.put("chatno", groupid);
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
											// Reset first so a failed parse leaves both null
											// instead of holding values from an earlier reply.
											chat_Group = null;
											chatGroup_Members = null;
											if (!StringUtils.isNullOrEmpty(t)) {
												try {
													// 解析出成员列表
													chatGroup_Members = XmlParserManager.getBeanList(t, "memberinfo",
															ChatGroup_Member.class);
													chat_Group = XmlParserManager.getBean(t, "root", Chat_Group.class);
												} catch (Exception e) {
												}

											}
											if (chat_Group == null) {
												return;
											}
											// If the group fails to parse, nothing is saved and the
											// chat does not open; a missing member list is saved empty.
											ChatGroup modelChatGroup = chat_Group2modelChatGroup(chat_Group);
											List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
											if (chatGroup_Members != null) {
												list = Alist2Blist(chatGroup_Members, groupid);
											}
											// Group and member rows are stored before the chat
											// opens, so a later tap for the same group can skip
											// the request if isHasGroup then finds it.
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

					}

				}
			});
			return convertView;
		}
	}

	// 异步加载
	public class CustomerAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-page loader appears only for a page-1 load with progress set; progress_xlv
			// shows for every request except a pull-refresh.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				progress_xlv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Clearing isEnd blocks load-more until this reply has been handled.
			isEnd = false;
			isStart = false;
			String nString = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "gjuser2");// 接口
				// The request carries the user id, source, rank filter, page, page size and search
				// words; an empty rank sends no filter.
				map.put("GjSolvivoId", mApp.getUserInfo().soufunid);
				map.put("Source", source + "");// 来源
				map.put("userrank", rank + "");// 状态
				map.put("page", page + "");
				map.put("type", "1");
				map.put("pageSize", pagesize + ""); //每页多少条
				map.put("keywords", keyWord);

				nString = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress_xlv.setVisibility(View.GONE);
			// The list view is shown before parsing; a null reply on page 1 brings the error layer
			// back below.
			onPageLoadSuccess();
			if (result != null) {
				try {
					// The total count, the order rows and the rank list are all parsed from the
					// same reply.
					CustomerResult mResult = XmlParserManager.getBean(result, CustomerResult.class);
					String mCount = mResult.count;
					// 解析列表
					ArrayList<CustomerManage> list = XmlParserManager.getBeanList(result, "order",
							CustomerManage.class);
					ranks = XmlParserManager.getBeanList(result, "userrank", UserRanks.class);
					UtilsLog.e("----", "----" + ranks.toString());
						// slist is rebuilt from ranks so the picker always offers the latest rank
						// names.
						slist = new ArrayList<String>();
					for (int i = 0; i < ranks.size(); i++) {
						slist.add(ranks.get(i).rankname.trim());
					}
					UtilsLog.e("----", "----" + slist);//筛选数据

					// 放到adpter 才能显示
					reslist = list;
					if (mCount != null) {
						if (reslist != null) {
							// 得到数据不为空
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
						} else {// 搜索为空
							// A page-1 reply with count 0 and no rows shows the empty tip and
							// clears the list; a later empty page only toasts.
							if (page == 1 && Integer.parseInt(mCount) == 0) {// 第一页
								rl_tip.setVisibility(View.VISIBLE);
								tv_tip.setText("当前没有客户");
								mList1.clear();
							} else if (page > 1) {
								Utils.toast(ContractCustomerActivity.this, "已加载完");
							}
						}
					}
				} catch (Exception e) {
					// A parse error leaves mList1 as it was; the adapter is still updated and the
					// indicators stopped below.
					e.printStackTrace();
				}
			} else {//没数据
				// A null reply means the request failed; on page 1 the shown rows are cleared and the
				// error layer with the reload option appears, on later pages the page is stepped back.
				if (page == 1) {
					mList1.clear();
					onPageLoadError();
				} else {
					page--;
				}
			}
			adapter.update(mList1);// 更新数据
			// The refresh and load-more indicators are stopped once, after every reply.
			onLoad();
		}

	}

	/**
	 * Copies the parsed group into the local model, turning createtime text into a date; null
	 * input gives null.
	 */
	public ChatGroup chat_Group2modelChatGroup(Chat_Group mchat_Group) {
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

	@Override
	protected void onResume() {
		// Runs each time the activity comes to the front: page 1, no rank filter and a fresh load,
		// while any search keyWord is kept.
		super.onResume();
			rl_tip.setVisibility(View.GONE);
			page = 1;
			rank = "";// 为空表示不筛选
			tv_btn.setText("全部");
			new CustomerAsyncTask().execute();// 重新加载数据
	}

	/**
	 * Converts each member in order with the given group id; a null entry becomes a null entry in
	 * the result.
	 */
	public List<ChatGroupMember> Alist2Blist(List<ChatGroup_Member> chatGroup_Members, String groupid) {
		List<ChatGroupMember> mList = new ArrayList<ChatGroupMember>();
		for (int i = 0; i < chatGroup_Members.size(); i++) {
			mList.add(ChatGroup_Member2ChatGroupMember(chatGroup_Members.get(i), groupid));
		}
		return mList;
	}

	public ChatGroupMember ChatGroup_Member2ChatGroupMember(ChatGroup_Member member1, String groupId) {
		ChatGroupMember member;
		if (member1 != null) {
			member = new ChatGroupMember();
			member.setLoginname(member1.loginname);
			member.setLogourl(member1.logourl);
			member.setSoufunid(member1.soufunid);
			member.setSoufunname(member1.soufunname);
			// status text goes through Integer.parseInt, so it must hold a whole number.
			member.setStatus(Integer.parseInt(member1.status));
			member.setTruename(member1.truename);
			member.setCreatetime(StringUtils.changeStr2Date(member1.createtime));
			member.setGroupId(groupId);
		} else {
			member = null;
		}
		return member;
	}

	// 启动ChatActivity
	public void startChatActivity(int issinglechat, String groupid, CustomerManage detail) {
		// The static flag on ChatActivity is set before the intent is built.
		ChatActivity.isFromBtConsult = true;
		// 判断聊天
		Intent intent = new Intent(mContext, ChatActivity.class);
		UserInfo info = mApp.getUserInfo();// 用户信息
		Chat chat = new Chat();// 消息对象
		mChat = new Chat();
		mChat.command = "group_chat";
		// The "h:" prefix marks the local side and "dl:" the customer side; without a soufunname
		// the peer becomes "***" named "客户".
		mChat.form = "h:" + mApp.getUserInfo().username;// 加上h:前缀方便判断
		UtilsLog.i("test", "mChat.form===" + mChat.form);
		mChat.dataname = null;
		if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
			mChat.sendto = "dl:" + detail.soufunname.trim();// 对方名称
			mChat.name = StringUtils.isNullOrEmpty(detail.ownername) ? "客户" : detail.ownername.trim();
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
		if (issinglechat == 2) {// 是群聊
			// For username "u1" and group "g1" the key is "h:u1_g1chat_"; for a single chat with
			// peer "dl:c1" it is "h:u1_dl:c1chat_".
			mChat.user_key = mChat.username + "_" + groupid + "chat_";
		} else {// 不是群聊
			mChat.user_key = mChat.username + "_" + mChat.sendto + "chat_";
		}
		mChat.newcount = 0;
		mChat.isComMsg = 0;
		// These fields are copied from a freshly constructed Chat, so they carry that class's
		// initial values.
		mChat.ip = chat.ip;
		mChat.typeid = chat.typeid;
		mChat.port = chat.port;
		mChat.City = chat.City;
		mChat.business_id = chat.business_id;
		mChat.token = chat.token;
		mChat.projname = chat.projname;
		mChat.projinfo = chat.projinfo;
		mChat.housetype = chat.housetype;
		// A user of type "1" is shown by company name, any other type by real name.
		if ("1".equals(info.type)) {
			mChat.agentname = info.companyname;
		} else {
			mChat.agentname = info.realname;
		}
		mChat.agentcity = mApp.getUserInfo().city;
		mChat.agentId = mApp.getUserInfo().agentid;
		// 以下是定义出来的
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
		mChat.messagekey = UUID.randomUUID().toString();
		mChat.falg = chat.falg;
		// 从数据库拿出有效的数据
		if (new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size() > 0) {
			mChat = new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).get(
					new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size() - 1);// 有效数据
		}
		mChat.issinglechat = issinglechat;
		// houseid ends as the passed groupid, or an empty string when there is none.
		if (!StringUtils.isNullOrEmpty(groupid)) {
			mChat.houseid = groupid;// groupid
		} else {
			mChat.houseid = "";
		}
		mChat.status = 5;
		intent.putExtra("message", mChat);
		startActivity(intent);
	}

}
