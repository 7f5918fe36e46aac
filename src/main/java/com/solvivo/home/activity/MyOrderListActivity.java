/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh list, and lets each row dial the
 * customer, open a chat, or open the order's details. GetOrderTask builds a request from the
 * user's identity fields, fetches it off the UI thread through AgentApi, then parses the XML. On
 * page 1 it replaces the shared list that OrderAdapter renders; on later pages it appends to it.
 * The fields currentPage, isRequstEnd and isRequstSuccess coordinate paging between the list
 * callbacks and the task. Row buttons reach adapterItemOnclick through the adapter's listener, and
 * the chat path may first fetch and store group data before startChatActivity builds the Chat
 * passed to ChatActivity.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.db.ChatFriends;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.jc.entity.ChatGroup_Member;
import com.solvivo.jc.entity.Chat_Group;
import com.solvivo.home.entity.OrderInfo;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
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
 * Acts as the XListView's refresh and load-more listener, and as the adapter's row-button
 * listener.
 */
public class MyOrderListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterItemOnclickListener{

	private ImageView iv_error;

	private ProgressBar pb;
	private XListView xlv;
	/**
	 * Page numbers start at 1. onResume and onRefresh reset this to 1, and onLoadMore advances it
	 * only after a successful request.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	private RelativeLayout rl_no_data;
	private OrderAdapter adapter;
	private List<OrderInfo> list;
	/**
	 * The full-page spinner appears only when this is true and page 1 is being fetched.
	 * onPreExecute clears it, so a pull-to-refresh, which sets it false, runs without that
	 * spinner.
	 */
	private boolean isShowProgress = true;
	/**
	 * Set false when a task starts its background work and true at the very end of onPostExecute.
	 * onLoadMore ignores pulls while it is false.
	 */
	private boolean isRequstEnd = false;
	private boolean isRequstSuccess = false;
	private String groupid;
	private Chat_Group chat_Group;
	/**
	 * The row last acted on. It is set in adapterItemOnclick and read later by startChatActivity,
	 * including from the asynchronous ChatInfo success callback.
	 */
	OrderInfo detail;
	ChatDbManager db;
	private Chat mChat;
	private List<ChatGroup_Member> chatGroup_Members;
	private String isingroup;
	private ChatDbManager chatDbManager;
	ChatDbControl chatDbControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_list);
		setTitle("我的订单");
		setLeft1("返回");
		findViews();
		bindListeners();
		initPage();
		// Only the chat-button path uses this. That path runs after a user tap, so creating it
		// after initPage is soon enough.
		chatDbManager=new ChatDbManager(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen reloads from page 1 with the full-page spinner.
		currentPage =1;
		isShowProgress=true;
		new GetOrderTask().execute();
	}

	private void findViews() {
		rl_no_data = (RelativeLayout) findViewById(R.id.rl_order_no_data);
		iv_error = (ImageView) findViewById(R.id.iv_order_error);
		pb = (ProgressBar) findViewById(R.id.pb_order);
		xlv=(XListView) findViewById(R.id.xlv_order_list);
		db=new ChatDbManager(mContext);
		chatDbControl=new ChatDbControl(mContext);
	}

	private void bindListeners() {
		// The retry image is routed to this activity's onClick override below.
		iv_error.setOnClickListener(this);
		xlv.setXListViewListener(this);
	}

	/**
	 * The list object created here is shared with the adapter, so the task's clear/addAll calls
	 * show up once the adapter is notified.
	 */
	private void initPage() {
		list=new ArrayList<OrderInfo>();
		adapter=new OrderAdapter(list);
		adapter.onListener(this);
		xlv.setAdapter(adapter);
		xlv.setPullLoadEnable(true);
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME+"-"+UtilsLog.version+"-订单列表");
		new GetOrderTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The error image is shown only after a page-1 failure, and currentPage is still 1 then,
		// so this retries page 1 with the spinner.
		case R.id.iv_order_error:
			isShowProgress=true;
			new GetOrderTask().execute();
			break;
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		isShowProgress = false;
		new GetOrderTask().execute();
	}

	@Override
	public void onLoadMore() {
		// While a request is still running, the pull is dropped. Otherwise the page advances only
		// if the last request succeeded. Example: page 3 loaded, so the next pull asks for page 4;
		// if page 4 fails, the next pull asks for page 4 again. A successful but empty page still
		// counts as success.
		if (isRequstEnd) {
			if (isRequstSuccess) {
				currentPage++;
			}
			new GetOrderTask().execute();
		}
	}

	/**
	 * The four helpers below set the spinner, the error image and the no-data view together. At
	 * most one of them is visible.
	 */
	private void onPageLoadStart() {
		pb.setVisibility(View.VISIBLE);
		iv_error.setVisibility(View.GONE);
		rl_no_data.setVisibility(View.GONE);
	}

	private void onPageLoadEnd() {
		pb.setVisibility(View.GONE);
		iv_error.setVisibility(View.GONE);
		rl_no_data.setVisibility(View.GONE);
	}

	private void onPageLoadError() {
		pb.setVisibility(View.GONE);
		iv_error.setVisibility(View.VISIBLE);
		rl_no_data.setVisibility(View.GONE);
	}

	private void onPageNoData() {
		pb.setVisibility(View.GONE);
		iv_error.setVisibility(View.GONE);
		rl_no_data.setVisibility(View.VISIBLE);
	}

	
	class GetOrderTask extends AsyncTask<String, Void, String> {

		/**
		 * Captured when the task is constructed on the UI thread, so later changes to currentPage
		 * do not affect this request. onPreExecute and onPostExecute use it to choose between
		 * spinner or no spinner, and between replace or append.
		 */
		private final int page = currentPage;

		@Override
		protected String doInBackground(String... params) {
			isRequstEnd = false;
			isRequstSuccess = false;
			UserInfo usr=mApp.getUserInfo();
			HashMap<String, String> map = new HashMap<String, String>();
			//按用户身份选择设计师订单或工长订单接口
			if(usr.knowcurrent==0){
				// ebs_type is consulted only when knowcurrent is 0. "1" or "6" selects
				// DesignerOrders, and "2" or "7" selects GzOrders. Any other combination leaves
				// the map empty, and it is sent as is.
				if("1".equals(usr.ebs_type)||"6".equals(usr.ebs_type)){
					map.put("messagename", "DesignerOrders");
					map.put("DesiginerSolvivoId", usr.soufunid);
					map.put("Page", page+"");
					map.put("pageSize", pageSize+"");
				}else if("2".equals(usr.ebs_type)||"7".equals(usr.ebs_type)){
					map.put("messagename", "GzOrders");
					map.put("GzSolvivoId",usr.soufunid);
					map.put("Page", page+"");
					map.put("pageSize", pageSize+"");
				}
			}else if(1==usr.knowcurrent||2==usr.knowcurrent){
					map.put("messagename", "DesignerOrders");
					map.put("DesiginerSolvivoId", usr.soufunid);
					map.put("Page", page+"");
					map.put("pageSize", pageSize+"");
			}else if(4==usr.knowcurrent){
				map.put("messagename", "GzOrders");
				map.put("GzSolvivoId",usr.soufunid);
				map.put("Page", page+"");
				map.put("pageSize", pageSize+"");
			}
			String resultStr = "";
			// Any exception is swallowed and "" is returned, which onPostExecute treats as a
			// failed load.
			try {
				resultStr = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			super.onPostExecute(resultStr);
			// Loading indicators are cleared first, whatever the outcome. The branches below may
			// then show the error or no-data view.
			onPageLoadEnd();
			xlv.stopLoadMore();
			xlv.stopRefresh();
			UtilsLog.e("tag", resultStr);
			// An empty response on page 1 clears the list and shows the error image. On a later
			// page the rows already loaded stay and only a toast appears.
			if (StringUtils.isNullOrEmpty(resultStr)) {
				isRequstSuccess = false;
				if (page == 1) {
					list.clear();
					onPageLoadError();
				} else
					Utils.toast(mContext, "加载数据失败");
			} else {
				isRequstSuccess = true;
				try {					
					// Any exception from parsing, including get(0) on an empty list, goes to the
					// catch below. There, the request is marked failed and the list is left
					// untouched.
					Result result = XmlParserManager.getBeanList(resultStr,"root", Result.class).get(0);
					StringUtils.isNullOrEmpty(result.totalcount);
					List<OrderInfo> tempList = XmlParserManager.getBeanList(resultStr,"order", OrderInfo.class);
					// Page 1 replaces the rows and later pages append them. An empty page 1 shows
					// the no-data view, and an empty later page only toasts.
					if (tempList != null && tempList.size() > 0) {
						if (page == 1) {
							list.clear();
							list.addAll(tempList);
						} else {
							list.addAll(tempList);
						}
					} else {
						if (page == 1) {
							list.clear();
							onPageNoData();
						}else{
							Utils.toast(mContext, "加载数据完毕");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Marking failure makes the next load-more retry the same page. No error view
					// is shown, because onPageLoadEnd already ran.
					isRequstSuccess = false;
				}
			}
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			// Set last, so that a new load-more is accepted only after the list and the adapter
			// have been updated.
			isRequstEnd = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (page == 1 && isShowProgress) {
				isShowProgress=false;
				onPageLoadStart();
			}
		}
	}

	private static String getFristShow(String str){
		StringBuffer stringBuffer = new StringBuffer();
		int maxShowNum = 5;
		if(!(StringUtils.isNullOrEmpty(str))){
			int num = str.length()-1;
			if(num > maxShowNum) num = maxShowNum;
			stringBuffer.append(str.charAt(0));
			for(int i= 0; i < num;i++){
				stringBuffer.append("*");			
			}
		}
		return stringBuffer.toString();
	}
	/**
	 * ListView的按钮点击
	 */
	@Override
	public void adapterItemOnclick(int which, int position) {
		// position is the row index captured when the row was bound in getView.
		detail = list.get(position);
		if(detail!=null){			
			groupid=detail.groupid;
			isingroup=detail.isingroup;
		}
		switch (which) {
		case R.id.rbtn_myorder_call:
			if(!StringUtils.isNullOrEmpty(detail.mobilephone)){
				String number=detail.mobilephone;
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ number.trim()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				Utils.toast(mContext, "没有电话信息");
			}
			break;
		case R.id.rbtn_myorder_chat:
			 // The customer is stored as a chat friend of type 5 before any branch is taken.
			 ChatFriends chatFriends = new ChatFriends();
			chatFriends.setLoginname(detail.yzsoufunname);
			chatFriends.setType(5);
			chatFriends.setLogo(detail.ownerlogo);
			chatDbManager.addChatFriends(chatFriends);
			// With no group id, or with isingroup "0", a one-to-one chat (0) opens. Otherwise a
			// group chat (2) opens, with group data first made available locally.
			if(!StringUtils.isNullOrEmpty(detail.groupid)){
				if(detail.isingroup.equals("0")){
					startChatActivity(0, detail.groupid);
				}else{
					 boolean ishasGroup = chatDbControl.isHasGroup(groupid);
					 
					 if(!ishasGroup){
							//没有群，立即请求群消息，再存储到数据库中
							Map<String, String> mappMap = new HashMap<String, String>();
							mappMap.put("messagename", "ChatInfo");
							mappMap.put("chatno",groupid);
							// The failure, loading and start callbacks only call super, so the
							// chat opens only from onSuccess.
							mHttpApi.get(mappMap, new AjaxCallBack<String>() {
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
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
									//解析数据，存储到数据库
									UtilsLog.e("messageddd", t);
									// Reset so that values from an earlier fetch are never stored
									// for this group. Parse errors are swallowed and leave them
									// null.
									chatGroup_Members = null;
									chat_Group = null;
									if(!StringUtils.isNullOrEmpty(t)){
										try {
											chatGroup_Members=XmlParserManager.getBeanList(t, "memberinfo", ChatGroup_Member.class);
											chat_Group=XmlParserManager.getBean(t, "root", Chat_Group.class);											
										} catch (Exception e) {
										}
									}
									ChatDbControl chatDbControl=new ChatDbControl(MyOrderListActivity.this);
									ChatGroup modelChatGroup=new ChatGroup();
									List<ChatGroupMember> list = new ArrayList<ChatGroupMember>();
									// Missing pieces fall back to an empty ChatGroup and an empty
									// member list, so editGroup gets non-null arguments. The chat
									// then opens either way.
									if(chat_Group!=null){
										modelChatGroup=chat_Group2modelChatGroup(chat_Group);
									}
									if(chatGroup_Members!=null){
										list=Alist2Blist(chatGroup_Members, groupid);
									}
									chatDbControl.editGroup(modelChatGroup, list);
									startChatActivity(2, detail.groupid);
								}
							}, true);
						}else{
							//进入群界面
							startChatActivity(2, detail.groupid);
							
						}
				}
			}else{
				startChatActivity(0, detail.groupid);
			}
			break;

		default:
			break;
		}
	}
	/*
	 * 点击进入聊天页面
	 */
	public void startChatActivity(int issinglechat, String groupid) {
		// A static flag on ChatActivity, set before the intent is built and started.
		ChatActivity.isFromBtConsult = true;
		Intent intent = new Intent(mContext, ChatActivity.class);
		UserInfo info = mApp.getUserInfo();
		// A fresh Chat whose fields are copied into mChat further down, so mChat gets whatever
		// defaults a new Chat carries for them.
		Chat chat = new Chat();
		mChat = new Chat();
		mChat.command = "group_chat";
		mChat.form = "h:" + mApp.getUserInfo().soufunname;
		UtilsLog.i("test", "mChat.form===" + mChat.form);
		mChat.dataname = null;
		// sendto is "dl:" plus the trimmed customer login name, and the display name falls back to
		// that login name when ownername is blank. Without a login name, placeholder values are
		// used.
		if (!StringUtils.isNullOrEmpty(detail.yzsoufunname)) {
			mChat.sendto = "dl:" + detail.yzsoufunname.trim();
			mChat.name = !StringUtils.isNullOrEmpty(detail.ownername.trim()) ? detail.ownername
					.trim()
					: detail.yzsoufunname.trim();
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
		// Group chats key by group id and other chats by recipient. Example: username "h:u1" with
		// groupid "g9" gives "h:u1_g9chat_", while a single chat with sendto "dl:c2" gives
		// "h:u1_dl:c2chat_".
		if (issinglechat == 2)
		mChat.user_key = mChat.username + "_" + groupid + "chat_";
		else
		mChat.user_key = mChat.username + "_" + mChat.sendto + "chat_";
		mChat.newcount = 0;
		mChat.isComMsg = 0;
		mChat.ip = chat.ip;
		mChat.typeid = chat.typeid;
		mChat.port = chat.port;
		mChat.City = chat.City;
		mChat.business_id = chat.business_id;
		mChat.token = chat.token;
		mChat.projname = chat.projname;
		mChat.projinfo = chat.projinfo;
		mChat.housetype = chat.housetype;
		// When is4s_type is "1" the company name is shown as the agent name; otherwise the user's
		// real name is.
		if ("1".equals(info.is4s_type)) {
			mChat.agentname = info.companyname;
		} else {
			mChat.agentname = info.realname;
		}
		mChat.agentcity = mApp.getUserInfo().cityname;
		mChat.agentId = mApp.getUserInfo().soufunid;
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
		// A new random key is generated each time a chat is opened.
		mChat.messagekey = UUID.randomUUID().toString();
		mChat.falg = chat.falg;
		//已有聊天记录时，沿用最后一条记录
		if(new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size()>0)
		mChat = new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).get(new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L).size()-1);
		// These are set after mChat may have been replaced by the stored last record. That way
		// they reflect this open, not the old record.
		mChat.issinglechat = issinglechat;
		if(!StringUtils.isNullOrEmpty(groupid)){
			mChat.houseid =groupid;
		}else{
			mChat.houseid ="";
		}
		intent.putExtra("message", mChat);
		startActivity(intent);
	}
		
	/**
	 * Copies the server group fields into the database model, parsing createtime with
	 * StringUtils.changeStr2Date. A null input returns null.
	 */
	public ChatGroup chat_Group2modelChatGroup(Chat_Group mchat_Group){
		ChatGroup mChatGroup =  new ChatGroup();
		if(mchat_Group!=null){
			mChatGroup.setGroupId(mchat_Group.chatno);
			mChatGroup.setGroupName(mchat_Group.chatname);
			mChatGroup.setGroupCount(mchat_Group.currentcount);//当前人数
			mChatGroup.setGroupLimit(mchat_Group.limit);//可存放人数
			mChatGroup.setCreateTime(StringUtils.changeStr2Date(mchat_Group.createtime));
			mChatGroup.setCusloginname(mchat_Group.yzsoufunname);
			mChatGroup.setCuslogo(mchat_Group.yzlogurl);
			mChatGroup.setCusrealname(mchat_Group.yzrealname);
		}else{
			mChatGroup = null;
		}
		return mChatGroup;
	}

	/**
	 * Converts each element in order. A null element becomes a null entry, and the caller passes a
	 * non-null list only.
	 */
	public List<ChatGroupMember> Alist2Blist(List<ChatGroup_Member> chatGroup_Members, String groupid){
		List<ChatGroupMember> mList = new ArrayList<ChatGroupMember>();
		for(int i = 0;i<chatGroup_Members.size();i++){
			mList.add(ChatGroup_Member2ChatGroupMember(chatGroup_Members.get(i),groupid));
		}
		return mList;
	}
		
	public ChatGroupMember ChatGroup_Member2ChatGroupMember(ChatGroup_Member member,String groupId){
		ChatGroupMember member1;
		if(member!=null){
			member1 = new ChatGroupMember();
			member1.setLoginname(member.loginname);
			member1.setLogourl(member.logourl);
			member1.setSoufunid(member.soufunid);
			member1.setSoufunname(member.soufunname);
			// status should be a decimal integer string. Otherwise the status is left unset
			// and the conversion goes on.
			try {
				member1.setStatus(Integer.parseInt(member.status));
			} catch (NumberFormatException e) {
			}
			member1.setTruename(member.truename);
			member1.setCreatetime(StringUtils.changeStr2Date(member.createtime));
			// The group id comes from the caller, not from the member record.
			member1.setGroupId(groupId);
		}else
		member1 = null;
		return member1;
	}
	
	/**
	 * Renders the same list instance that the activity and GetOrderTask modify.
	 */
	class OrderAdapter extends BaseAdapter{

		private List<OrderInfo> list;
		private LayoutInflater inflater;
		private AdapterItemOnclickListener myAdapterOnclick;
		
		public OrderAdapter(List<OrderInfo> list){
			this.list=list;
			inflater=LayoutInflater.from(MyOrderListActivity.this);
		}

		/**
		 * initPage sets this before the adapter is attached. Row buttons call it directly.
		 */
		public void onListener(AdapterItemOnclickListener listener){
			this.myAdapterOnclick=listener;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when there is no recycled view. Later calls reuse the
			// holder stored in its tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.order_list_item, null);
				viewHolder.tv_myorder_name = (TextView) convertView.findViewById(R.id.tv_myorder_name);
				viewHolder.tv_myorder_number = (TextView) convertView.findViewById(R.id.tv_myorder_number);
				viewHolder.tv_myorder_genjinstatus = (TextView) convertView.findViewById(R.id.tv_myorder_genjinstatus);
				viewHolder.tv_myorder_houses = (TextView) convertView.findViewById(R.id.tv_myorder_houses);
				viewHolder.iv_myorder_head = (ImageView) convertView.findViewById(R.id.iv_myorder_head);
				viewHolder.rbtn_myorder_call = (RadioButton) convertView.findViewById(R.id.rbtn_myorder_call);
				viewHolder.rbtn_myorder_chat = (RadioButton) convertView.findViewById(R.id.rbtn_myorder_chat);
				viewHolder.tv_myorder_comment= (TextView) convertView.findViewById(R.id.tv_myorder_comment);
				viewHolder.ll_myorder_item= (LinearLayout) convertView.findViewById(R.id.ll_myorder_item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OrderInfo info=list.get(position);
			viewHolder.tv_myorder_name.setText(info.ownername.trim());
			viewHolder.tv_myorder_number.setText(info.mobilephone.trim());
			viewHolder.tv_myorder_genjinstatus.setText(info.genjinstagename.trim());
			viewHolder.tv_myorder_houses.setText("楼盘: "+info.estatename.trim());
			// Reset to visible first, because a recycled view may still be hidden from a previous
			// row that had no remark.
			viewHolder.tv_myorder_comment.setVisibility(View.VISIBLE);
			if(StringUtils.isNullOrEmpty(info.estateremark)){
				viewHolder.tv_myorder_comment.setVisibility(View.GONE);
			}else
			{
				viewHolder.tv_myorder_comment.setText("备注: "+info.estateremark.trim());
			}
			// Loads the owner's logo into the head image through the shared ImageLoader instance.
			ImageLoader.getInstance().displayImage(info.ownerlogo, viewHolder.iv_myorder_head);
			
			// Listeners are rebound on every bind so that a recycled view reports its current
			// position. The clicked view's id is the 'which' that adapterItemOnclick switches on.
			viewHolder.rbtn_myorder_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myAdapterOnclick.adapterItemOnclick(v.getId(), position);
				}
			});
			
			viewHolder.rbtn_myorder_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myAdapterOnclick.adapterItemOnclick(v.getId(), position);
				}
			});
			
			viewHolder.ll_myorder_item.setOnClickListener(new View.OnClickListener() {
 				@Override
				public void onClick(View v) {
 					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-订单列表", "点击", "进入订单详情");
					// The order is read from the list at click time and its orderid is passed to
					// the details screen.
					OrderInfo orderInfo = list.get(position);
					Intent orderIntent = new Intent(mContext, NewOrderDetailsActivity2.class);
					orderIntent.putExtra("orderId", orderInfo.orderid);
					startActivity(orderIntent);
				}
			});
			return convertView;
		}
		
		/**
		 * Caches a row's child views so they are looked up only when the row is inflated.
		 */
		class ViewHolder{
			public TextView tv_myorder_name;
			public TextView tv_myorder_number;
			public TextView tv_myorder_genjinstatus;
			public TextView tv_myorder_houses;
			public TextView tv_myorder_comment;
			public ImageView iv_myorder_head;
			public LinearLayout ll_myorder_item;
			public RadioButton rbtn_myorder_call;
			public RadioButton rbtn_myorder_chat;
		}
	}
	
	
}
