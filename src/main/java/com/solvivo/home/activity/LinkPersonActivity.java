/*
 * Shows a searchable, paged contact list that switches between two remote lists, designers and
 * foremen, according to the messagename field. A tab switch, keyword edit, pull-to-refresh, reload
 * or load-more sets a page counter and starts an AsyncTask. The task sends messagename, city,
 * keyword, page and pagesize to AgentApi, and its onPostExecute replaces or extends the matching
 * list, sets the end flag and toggles the list, empty, error and progress views. One adapter reads
 * whichever list messagename selects, so messagename must be set before a fetch or
 * notifyDataSetChanged. Row buttons dial the contact or open ChatActivity, and set the static
 * isclear to false so onResume skips its reset when the user comes back.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.solvivo.home.entity.LinkPerson_GZBean;
import com.solvivo.home.entity.LinkPerson_SJBean;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 类名: LinkPersonActivity 处理联系人业务
 */
public class LinkPersonActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Chat record built by chatToDesigner or chatToOverman and passed to ChatActivity; it is
	 * replaced by the newest stored chat when one exists for the same user_key.
	 */
	private Chat mChat;
	private UserInfo userInfo;
	private RelativeLayout rl_linkperson_wu;
	private TextView tv_linkperson_wu;
	private RelativeLayout rl_linkperson_error;
	private LinearLayout ll_linkpersonclick;
	private ProgressBar linkperson_progress;
	/**
	 * Despite its name, this one adapter serves both the designer and the foreman list.
	 */
	private xlistAdapter sJadapter;
	private XListView link_lv;
	private Button btn_xiaoxi;
	private Button btn_lianxi;
	private Button btn_zuo;
	private Button btn_you;
	private RelativeLayout ll_framentzuo;
	private RelativeLayout ll_framentyou;
	private TextView tv_bianjiId;
	private TextView tv_bia1oti;
	private EditText et_bianji;
	private ImageLoader imageLoader;
	private ImageView iv_cha;
	private TextView tv_clear;
	/**
	 * Holds "EbsSignDesigner" or "EbsSignGongzhang" and is sent as the messagename request
	 * parameter; it stays null until onResume or a tab click sets it, and while null the adapter
	 * reports zero rows.
	 */
	private String messagename;

	/**
	 * 设计师页数
	 */
	private int pageSJ = 1;
	/**
	 * 工长页数
	 */
	private int pageGZ = 1;
	/**
	 * 每页几条
	 */
	private int pagesize = 10;
	/**
	 * True means more pages remain, because the server total exceeded the rows loaded so far; as
	 * statics these flags belong to the class, not to one activity instance.
	 */
	public static boolean isEndSJ = false;
	public static boolean isEndGZ = false;
	/**
	 * While true, onResume resets the search box and reloads the designer tab; within this class
	 * it is only ever set to false, by the row call and chat buttons.
	 */
	public static boolean isclear = true;
	/**
	 * 设计师数据集合
	 */
	private List<LinkPerson_SJBean> SJBeanlist = new ArrayList<LinkPerson_SJBean>();
	/**
	 * 工长数据集合
	 */
	private List<LinkPerson_GZBean> GZBeanlist = new ArrayList<LinkPerson_GZBean>();
	/**
	 * Used by chatToOverman to store a ChatFriends row before opening the chat.
	 */
	private ChatDbManager chatDbManager;
	/**
	 * 编辑框输入关键字
	 */
	private String keyWord = "";

	/**
	 * 设计师请求等待
	 */
	private boolean progressSJ = true;

	/**
	 * 工长请求等待
	 */
	private boolean progressGZ = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.linkperson_layout);
		setTitle("联系人");
		setLeft1("返回");
		// iniView must run before iniLisenter and addEDLisenter, because both attach listeners to
		// the views it looks up.
		iniView();
		iniLisenter();
		addEDLisenter();
		chatDbManager = new ChatDbManager(LinkPersonActivity.this);
		imageLoader = ImageLoader.getInstance();
		userInfo = mApp.getUserInfo();
		// Created here but attached to the list only in onResume, so the first fetch has an
		// adapter to notify.
		sJadapter = new xlistAdapter();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return from another screen; the reset happens only
		// while isclear is true.
		if (isclear== true) {
			// setText notifies the watcher, which fetches for the current messagename; on the
			// first resume that is still null, so only the explicit designer fetch below runs.
			et_bianji.setText("");// 防止在拨打电话后回到当前页面,edittext上文字还存在的问题
			messagename = "EbsSignDesigner";
			link_lv.setAdapter(sJadapter);
			new LinkPersonTaskSJ().execute();
			btn_zuo.setBackgroundResource(R.drawable.btn_zuo);
			btn_you.setBackgroundResource(R.drawable.qiehuan_you);
			btn_you.setTextColor(Color.BLACK);
			btn_zuo.setTextColor(Color.WHITE);
		}

	}

	// 编辑框增加监听
	private void addEDLisenter() {
		et_bianji.addTextChangedListener(new TextWatcher() {
			// 实时监听编辑框变动
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != "") {
					// Each change resets both page counters to 1 so that results for the new
					// keyword replace the list instead of being appended to it.
					keyWord = s.toString();
					pageSJ = 1;
					pageGZ = 1;
					iv_cha.setVisibility(View.VISIBLE);
					if ("EbsSignDesigner".equals(messagename)) {
						new LinkPersonTaskSJ().execute();
					} else if ("EbsSignGongzhang".equals(messagename)) {
						new LinkPersonTaskGZ().execute();
					}
				} else {
					iv_cha.setVisibility(View.GONE);
					if ("EbsSignDesigner".equals(messagename)) {
						new LinkPersonTaskSJ().execute();
					} else if ("EbsSignGongzhang".equals(messagename)) {
						new LinkPersonTaskGZ().execute();
					}
				}
				// The clear icon's final visibility is decided here from the trimmed text,
				// overriding the branches above, so whitespace-only text hides it.
				if (StringUtils.isNullOrEmpty(et_bianji.getText().toString().trim())) {
					iv_cha.setVisibility(View.GONE);
				} else {
					iv_cha.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 编辑框中只保留中文、字母、数字和单引号
			@Override
			public void afterTextChanged(Editable s) {
				// Checks each character in turn and deletes the first one that is not a CJK
				// ideograph in the range 4E00 to 9FA5, an ASCII letter, a digit or an apostrophe,
				// then shows a toast and returns; the deletion edits the Editable and runs the
				// watchers again, so pasting "a#b$" removes '#' and then '$', leaving "ab" after
				// two toasts.
				if (s.length() > 0) {
					int index = s.length() - 1;
					for (int i = 0; i < index + 1; i++) {
						char charAt = s.charAt(i);
						if (!Character.toString(charAt).matches("^[\u4e00-\u9fa5]+$")
								&& !Character.toString(charAt).matches("^[a-zA-Z]+$")
								&& !Character.toString(charAt).matches("^[0-9]+$")
								&& !Character.toString(charAt).matches("^[']+$")) {
							s.delete(i, i + 1);
							Utils.toast(LinkPersonActivity.this,
									"只能输入字母、数字和中文！");
							return;
						} else {
							continue;
						}
					}
				}
			}
		});
	}

	private void iniData() {
		xlistAdapter adapter = new xlistAdapter();
		link_lv.setAdapter(adapter);

	}

	/**
	 * The activity handles clicks for both tabs, the clear icon, the clear text and the reload
	 * area, and receives the list's pull-to-refresh and load-more callbacks.
	 */
	private void iniLisenter() {
		btn_zuo.setOnClickListener(this);
		btn_you.setOnClickListener(this);
		iv_cha.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		ll_linkpersonclick.setOnClickListener(this);
		link_lv.setXListViewListener(this);
		link_lv.setPullRefreshEnable(true);
		link_lv.setPullLoadEnable(true);

	}

	private void iniView() {
		LinearLayout backbutton = (LinearLayout) findViewById(R.id.activity_link_ll_back);
		tv_bia1oti = (TextView) findViewById(R.id.tv_biaoti);
		LinearLayout llrightbutton = (LinearLayout) findViewById(R.id.ll_linkperson_right);
		tv_bianjiId = (TextView) findViewById(R.id.tv_bianji);
		ll_framentzuo = (RelativeLayout) findViewById(R.id.ll_framentzuo);
		ll_framentyou = (RelativeLayout) findViewById(R.id.ll_framentyou);
		btn_lianxi = (Button) findViewById(R.id.btn_lianxi);
		btn_xiaoxi = (Button) findViewById(R.id.btn_xiaoxi);
		btn_zuo = (Button) findViewById(R.id.btn_zuo);
		btn_you = (Button) findViewById(R.id.btn_you);
		link_lv = (XListView) findViewById(R.id.link_lv);
		iv_cha = (ImageView) findViewById(R.id.iv_cha);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		et_bianji = (EditText) findViewById(R.id.et_bianji);
		rl_linkperson_wu = (RelativeLayout)findViewById(R.id.rl_linkperson_wu);
		rl_linkperson_error = (RelativeLayout)findViewById(R.id.rl_linkperson_error);
		ll_linkpersonclick = (LinearLayout)findViewById(R.id.ll_linkpersonclick);
		linkperson_progress = (ProgressBar)findViewById(R.id.linkperson_progress);
		tv_linkperson_wu = (TextView)findViewById(R.id.tv_linkperson_wu);

		

	}

	public void onClick(View v) {

		// BaseActivity gets the click first, then the ids below are handled here.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.ll_linkpersonclick:// 重新加载效果及点击事件
			// Shows the spinner in place of the retry area, then refetches page 1 of the current
			// tab.
			setReloadView();
			onPageReload();
			break;
		case R.id.btn_zuo:// 设计师
			// setText fires the watcher, which starts a fetch for the tab still selected, because
			// messagename is switched only a few lines below.
			et_bianji.setText("");
			btn_zuo.setBackgroundResource(R.drawable.btn_zuo);
			btn_you.setBackgroundResource(R.drawable.qiehuan_you);
			btn_you.setTextColor(Color.BLACK);
			btn_zuo.setTextColor(Color.WHITE);
			messagename = "EbsSignDesigner";
			pageSJ = 1;
			new LinkPersonTaskSJ().execute();
			// Makes the adapter reread counts right after messagename changes, so rows loaded
			// earlier for this tab appear until the new fetch returns.
			sJadapter.notifyDataSetChanged();

			break;
		case R.id.btn_you:// 工长
			et_bianji.setText("");
			btn_zuo.setBackgroundResource(R.drawable.qiehuan_zuo);
			btn_you.setBackgroundResource(R.drawable.btn_you);
			btn_zuo.setTextColor(Color.BLACK);
			btn_you.setTextColor(Color.WHITE);
			messagename = "EbsSignGongzhang";
			pageGZ = 1;
			new LinkPersonTaskGZ().execute();
			sJadapter.notifyDataSetChanged();
			break;
		case R.id.iv_cha:// x号
			// Clearing the box fires the watcher, which reloads the current tab with an empty
			// keyword.
			et_bianji.setText("");
			iv_cha.setVisibility(View.GONE);
			break;
		case R.id.tv_clear:// 清空按钮
			// Acts only when the box holds non-whitespace text, so an empty box starts no extra
			// fetch.
			if (!StringUtils.isNullOrEmpty(et_bianji.getText().toString().trim()))
			{
				et_bianji.setText("");
				iv_cha.setVisibility(View.GONE);
			}
				break;
		default:
			break;
		}
	}

	// 从第一页重新加载当前列表
	private void onPageReload() {
		if ("EbsSignDesigner".equals(messagename))
		{// 设计师
			// Setting the progress flag makes the task show the full loading view again, as on the
			// first load.
			progressSJ = true;
			pageSJ = 1;
			new LinkPersonTaskSJ().execute();
		}
		else if ("EbsSignGongzhang".equals(messagename))
		{// 工长
			progressGZ = true;
			pageGZ = 1;
			new LinkPersonTaskGZ().execute();
		}
	}

	/**
	 * Builds a Chat from the current user to the given designer: form is "h:" plus the user's
	 * soufunname, sendto is "h:" plus the designer's trimmed soufunname, and the display name
	 * prefers rename. A designer without a soufunname gets sendto "***" and the name "客户".
	 */
	private void chatToDesigner( LinkPerson_SJBean detail){
		ChatActivity.isFromBtConsult = true;
		Intent intent = new Intent(mContext, ChatActivity.class);
		UserInfo info = mApp.getUserInfo();
		// chat is a fresh default Chat; the fields copied from it into mChat keep whatever
		// defaults Chat assigns.
		Chat chat = new Chat();
		mChat = new Chat();
		mChat.command = "chat";// 对话内容发送
		mChat.form = "h:" + mApp.getUserInfo().soufunname;// 发送者
		mChat.dataname = null;
		if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
			mChat.sendto = "h:" + detail.soufunname.trim();// 接收者
			if (StringUtils.isNullOrEmpty(detail.rename)) {

				mChat.name = detail.soufunname.trim();
			} else {
				mChat.name = detail.rename;
			}
		} else {
			mChat.sendto = "***";
			mChat.name = "客户";
		}
		mChat.username = mChat.form;
		mChat.tousername = mChat.sendto;
		mChat.message = "";
		mChat.type = "home";// 业务分类
		mChat.clienttype = "phone";// 终端类型
		mChat.sendtime = Tools.getDate();
		mChat.messagetime = mChat.sendtime;
		mChat.datetime = Tools.getDateTime(mChat.sendtime);
		mChat.state = "0";
		// Key used to find stored conversations; for form "h:u1" and sendto "h:d1" it is
		// "h:u1_h:d1chat_".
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
		// 经纪人信息
		if ("1".equals(info.is4s_type)) {
			mChat.agentname = info.companyname;
		} else {
			mChat.agentname = info.realname;
		}
		mChat.agentcity = mApp.getUserInfo().cityname;
		mChat.agentId = mApp.getUserInfo().soufunid;

		// 更多信息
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
		// Every built record gets a new random message key.
		mChat.messagekey = UUID.randomUUID().toString();
		mChat.falg= chat.falg;
		
		
		// 如果有该人与经纪人的对话则进入该对话
		if (new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L)
				.size() > 0) {
			mChat = new ChatDbManager(mContext).getChatList(mChat.user_key,
					10000L).get(
					new ChatDbManager(mContext).getChatList(mChat.user_key,
							10000L).size() - 1);
		}
		
		intent.putExtra("message", mChat);
		startActivity(intent);
	
	
	}
	
	/**
	 * 打开与工长的对话，并往联系人数据库中添加联系人
	 */
	private void chatToOverman(LinkPerson_GZBean detail) {
		// Builds the chat the same way as chatToDesigner, then sets a status and records a contact
		// row before starting the activity.
		ChatActivity.isFromBtConsult = true;
		Intent intent = new Intent(mContext, ChatActivity.class);
		UserInfo info = mApp.getUserInfo();
		Chat chat = new Chat();
		mChat = new Chat();
		mChat.command = "chat";// 对话内容发送
		mChat.form = "h:" + mApp.getUserInfo().soufunname;// 发送者
		mChat.dataname = null;
		if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
			mChat.sendto = "h:" + detail.soufunname.trim();// 接收者
			if (StringUtils.isNullOrEmpty(detail.rename)) {

				mChat.name = detail.soufunname.trim();
			} else {
				mChat.name = detail.rename;
			}
		} else {
			mChat.sendto = "***";
			mChat.name = "客户";
		}
		mChat.username = mChat.form;
		mChat.tousername = mChat.sendto;
		mChat.message = "";
		mChat.type = "home";// 业务分类
		mChat.clienttype = "phone";// 终端类型
		mChat.sendtime = Tools.getDate();
		mChat.messagetime = mChat.sendtime;
		mChat.datetime = Tools.getDateTime(mChat.sendtime);
		mChat.state = "0";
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
		// 经纪人信息
		if ("1".equals(info.is4s_type)) {
			mChat.agentname = info.companyname;
		} else {
			mChat.agentname = info.realname;
		}
		mChat.agentcity = mApp.getUserInfo().cityname;
		mChat.agentId = mApp.getUserInfo().soufunid;

		// 更多信息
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
		mChat.falg= chat.falg;
		
		
		// 如果有该人与经纪人的对话则进入该对话
		if (new ChatDbManager(mContext).getChatList(mChat.user_key, 10000L)
				.size() > 0) {
			mChat = new ChatDbManager(mContext).getChatList(mChat.user_key,
					10000L).get(
					new ChatDbManager(mContext).getChatList(mChat.user_key,
							10000L).size() - 1);
		}
		
		// Computed after the database lookup, so it also applies to a resumed chat; parseInt
		// throws NumberFormatException if getuserType returns text that is not an integer.
		mChat.status = Integer.parseInt((StringUtils.getuserType(info.knowcurrent, info.ebs_type, info.is4s_type)));
		// 添加到联系人表中
		ChatFriends chatFriends = new ChatFriends();
		chatFriends.setType(mChat.status);
		chatFriends.setLogo(info.logo);
		chatFriends.setLoginname(info.soufunname);
		
		chatDbManager.addChatFriends(chatFriends);
		intent.putExtra("message", mChat);
		startActivity(intent);
	
				
		
	}


	/**
	 * Pull-to-refresh reloads page 1 of the current tab; the progress flag is left unchanged, so
	 * the full loading view appears only if it is still true.
	 */
	public void onRefresh() {
			if ("EbsSignDesigner".equals(messagename))
			{// 设计师
				pageSJ=1;
				new LinkPersonTaskSJ().execute();
			}
			else if ("EbsSignGongzhang".equals(messagename))
			{// 工长
				pageGZ=1;
				new LinkPersonTaskGZ().execute();
				
			}

	}

	/**
	 * With a total of 23 and pagesize 10, page 1 leaves 10 of 23 loaded and the end flag true,
	 * page 2 reaches 20 and stays true, page 3 reaches 23 and sets it false, and a further pull
	 * shows the toast.
	 */
	public void onLoadMore() {
			if ("EbsSignDesigner".equals(messagename))
			{// 设计师
				
				if (isEndSJ)
				{
					// Clearing the progress flag keeps the list visible while the next page loads.
					progressSJ = false;
					pageSJ++;
					new LinkPersonTaskSJ().execute();
				}
				else
				{
					Utils.toast(LinkPersonActivity.this, "暂无更多数据");
				}
				
			}
			else if ("EbsSignGongzhang".equals(messagename))
			{ // 工长
				
				if (isEndGZ)
				{
					progressGZ = false;
					pageGZ++;
					new LinkPersonTaskGZ().execute();
				}
				else
				{
					Utils.toast(LinkPersonActivity.this, "暂无更多数据");
				}
				
			}

	}

	/**
	 * This ends both the pull-to-refresh and load-more animations. It runs after every result,
	 * including empty and failed ones.
	 */
	private void onLoad() {
		link_lv.stopRefresh();
		link_lv.stopLoadMore();
	}

	/**
	 * Serves whichever list messagename selects at the moment of each call, so a tab switch must
	 * be followed by notifyDataSetChanged.
	 */
	class xlistAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public xlistAdapter() {
			inflater = LayoutInflater.from(LinkPersonActivity.this);
		}

		@Override
		public int getCount() {
			// An unknown or null messagename yields an empty list.
			return "EbsSignDesigner".equals(messagename) ? SJBeanlist.size()
					: "EbsSignGongzhang".equals(messagename) ? GZBeanlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return "EbsSignDesigner".equals(messagename) ? SJBeanlist.get(position)
					: "EbsSignGongzhang".equals(messagename) ? GZBeanlist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row layout is inflated only when no recycled view is offered; its child views
			// are cached in a ViewHolder stored as the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				// Inflating with a null parent means the root's layout parameters from the XML are
				// not applied.
				convertView = inflater.inflate(R.layout.linkadapter_layout, null);
				holder.iv_linkagent = (ImageView) convertView.findViewById(R.id.iv_linkagent);
				holder.tv_agentame = (TextView) convertView.findViewById(R.id.tv_agentame);
				holder.tv_agentlei = (TextView) convertView.findViewById(R.id.tv_agentlei);
				holder.rbtn_call_link = (RadioButton) convertView.findViewById(R.id.rbtn_call_link);
				holder.rbtn_chat_link = (RadioButton) convertView.findViewById(R.id.rbtn_chat_link);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if ("EbsSignDesigner".equals(messagename))
			{// 设计师
				imageLoader.displayImage(SJBeanlist.get(position).logo,holder.iv_linkagent);
				holder.iv_linkagent.setScaleType(ImageView.ScaleType.FIT_XY);

				holder.tv_agentame.setText(SJBeanlist.get(position).rename);
				holder.tv_agentlei.setText("设计师");
				UtilsLog.e("tag", "设计师"+SJBeanlist.get(position));
			}
			else if ("EbsSignGongzhang".equals(messagename))
			{// 工长
				UtilsLog.e("tag", "工长"+GZBeanlist.get(position).soufunname);
				imageLoader.displayImage(GZBeanlist.get(position).logo,holder.iv_linkagent);
				holder.iv_linkagent.setScaleType(ImageView.ScaleType.FIT_XY);

				holder.tv_agentame.setText(GZBeanlist.get(position).rename);
				holder.tv_agentlei.setText("工长");
			}
			// New listeners are set on each bind so they capture this row's position; they read
			// the list chosen by messagename when clicked.
			holder.rbtn_call_link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("EbsSignDesigner".equals(messagename))
					{// 设计师
						if (!StringUtils.isNullOrEmpty(SJBeanlist.get(position).tel))
						{
							String replaceBlank2 = SJBeanlist.get(position).tel.toString().trim();
							IntentUtils.dialPhone(mContext, replaceBlank2);
						}
					}
					else if ("EbsSignGongzhang".equals(messagename))
					{ // 工长
						if (!StringUtils.isNullOrEmpty(GZBeanlist.get(position).tel))
						{
							String replaceBlank2 = GZBeanlist.get(position).tel.toString().trim();
							IntentUtils.dialPhone(mContext, replaceBlank2);
						}
					}
					// Stops onResume from clearing the search and resetting the tab when the user
					// returns from the dialer.
					isclear = false;
				}
			});
			holder.rbtn_chat_link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatDbControl chatDbControl = new ChatDbControl(mContext);
				
					if ("EbsSignDesigner".equals(messagename))
					{// 设计师
						chatToDesigner(SJBeanlist.get(position));
						// The last argument passed to addFriend is 2 for designers and 3 for
						// foremen.
						chatDbControl.addFriend(SJBeanlist.get(position).soufunname, SJBeanlist.get(position).logo,2);
					}
					else if ("EbsSignGongzhang".equals(messagename))
					{ // 工长
						chatToOverman(GZBeanlist.get(position));
						chatDbControl.addFriend(GZBeanlist.get(position).soufunname, GZBeanlist.get(position).logo,3);
						
					}
					isclear = false;
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv_linkagent;
			TextView tv_agentame, tv_agentlei;
			RadioButton rbtn_call_link, rbtn_chat_link;
		}
	}

	/**
	 * Fetches one page of designers; request exceptions are caught and give a null result, which
	 * onPostExecute shows as the error view.
	 */
	class LinkPersonTaskSJ extends
			AsyncTask<Void, Void, QueryResult<LinkPerson_SJBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			

			// Shows the full loading view only for first loads and reloads, not for load-more.
			if (progressSJ)
			{
				onPageLoadBefore();
			}
		}

		@Override
		protected QueryResult<LinkPerson_SJBean> doInBackground(Void... arg) {
			QueryResult<LinkPerson_SJBean> result = null;
			try {
				// Fields are read on the background thread, so the request uses the page and
				// keyword current when it actually runs.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", messagename);
				map.put("cityname", userInfo.cityname);
				map.put("rename", keyWord);
				map.put("page", String.valueOf(pageSJ));
				map.put("pagesize", String.valueOf(pagesize));

				result = AgentApi.getQueryResultByPullXml(
						map, "list", LinkPerson_SJBean.class);

			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<LinkPerson_SJBean> result) {
			if (result != null)
			{
				// An empty count string leaves the list and every view unchanged.
				if (!"".equals(result.count)) {
					// Page 1 replaces the list; later pages are appended to it.
					if (pageSJ == 1)
					{
						SJBeanlist.clear();// 防止数据重复

					}
					// The count is the server's total of matches, not the size of this page; a
					// non-numeric value throws NumberFormatException here on the UI thread.
					int Count = Integer.parseInt(result.count);
					if (Count > 0) {
						SJBeanlist.addAll(result.getList());// 添加数据
						sJadapter.notifyDataSetChanged();
						onPageLoadSuccess();
						onLoad();
						// Fewer rows loaded than the total means load-more may fetch another page.
						if (Count > SJBeanlist.size()) {// 总条数大于已显示的条数时可以加载更多
							isEndSJ = true;
						} else {
							isEndSJ = false;
						}
						progressSJ = false;
					}
					else
					{
						// A zero total hides the list and shows the empty view with the "no
						// contacts" text.
						isEndSJ = false;
						onLoad();
						rl_linkperson_error.setVisibility(View.GONE);
						try
						{
							link_lv.setVisibility(View.GONE);
							rl_linkperson_wu.setVisibility(View.VISIBLE);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						tv_linkperson_wu.setText("暂无联系人");
						
					}

				}
			}
			else
			{
				// A null result, from a failed request or a caught exception, shows the retry
				// area.
				onPageLoadError();
			}

		}
	};

	/**
	 * Fetches one page of foremen using pageGZ and progressGZ, with the same request parameters
	 * and result handling as the designer task.
	 */
	class LinkPersonTaskGZ extends
			AsyncTask<Void, Void, QueryResult<LinkPerson_GZBean>> {

		@Override
		protected void onPreExecute() {
			// Shows the full loading view only when progressGZ is still set.
			if (progressGZ)
			{
				onPageLoadBefore();
			}
		}

		@Override
		protected QueryResult<LinkPerson_GZBean> doInBackground(Void... arg) {
			QueryResult<LinkPerson_GZBean> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", messagename);
				map.put("cityname", userInfo.cityname);
				map.put("rename", keyWord);
				map.put("page", String.valueOf(pageGZ));
				map.put("pagesize", String.valueOf(pagesize));
				result = AgentApi.getQueryResultByPullXml(
						map, "list", LinkPerson_GZBean.class);

			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<LinkPerson_GZBean> result) {
			if (result != null)
			{
				// An empty count string changes nothing here either.
				if (!"".equals(result.count)) {
					if (pageGZ == 1)
					{
						// Page 1 replaces the foreman list; later pages are appended.
						GZBeanlist.clear();

					}
					// A non-numeric count throws NumberFormatException here, as in the designer
					// task.
					int Count = Integer.parseInt(result.count);
					if (Count > 0) {
						GZBeanlist.addAll(result.getList());
						sJadapter.notifyDataSetChanged();
						onPageLoadSuccess();
						onLoad();
						// Total greater than rows loaded lets load-more fetch another page.
						if (Count > GZBeanlist.size()) {
							isEndGZ = true;
						} else {
							isEndGZ = false;
						}
						progressGZ = false;
					}
					else
					{
						// A zero total shows the empty view instead of the list.
						isEndGZ = false;
						onLoad();
						rl_linkperson_error.setVisibility(View.GONE);
						try
						{
							link_lv.setVisibility(View.GONE);
							rl_linkperson_wu.setVisibility(View.VISIBLE);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						tv_linkperson_wu.setText("暂无联系人");
					}
				}
			}
			else
			{
				// A null result shows the retry area.
				onPageLoadError();
			}

		}
	};

	/**
	 * 点击重新加载后显示的View
	 */
	private void setReloadView()
	{
		// Keeps the list visible while showing the spinner inside the error container, in place of
		// the retry area that was just clicked.
		try {
			link_lv.setVisibility(View.VISIBLE);
			rl_linkperson_wu.setVisibility(View.GONE);//暂无联系人界面消失
			rl_linkperson_error.setVisibility(View.VISIBLE);
			ll_linkpersonclick.setVisibility(View.GONE);
			linkperson_progress.setVisibility(View.VISIBLE);//加载进度可见
		} catch (Exception e) {

		}

	}

	/**
	 * 请求前显示的界面
	 */
	protected void onPageLoadBefore() {
		// The error container holds both the spinner and the retry area; before a full load the
		// spinner is shown and the list and empty view are hidden.
		try {
			link_lv.setVisibility(View.GONE);
			rl_linkperson_wu.setVisibility(View.GONE);//暂无联系人界面消失
			rl_linkperson_error.setVisibility(View.VISIBLE);
			ll_linkpersonclick.setVisibility(View.GONE);
			linkperson_progress.setVisibility(View.VISIBLE);
								
		} catch (Exception e) {

		}
	}

	/**
	 * 请求成功时显示的界面
	 */
	protected void onPageLoadSuccess() {
		// Hiding the error container also hides the spinner and retry area inside it, so their own
		// visibility is left unchanged.
		try {
			link_lv.setVisibility(View.VISIBLE);
			rl_linkperson_wu.setVisibility(View.GONE);
			rl_linkperson_error.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 请求失败时显示的界面
	 */
	protected void onPageLoadError() {
		// Stops the list's refresh and load-more animations and swaps the spinner for the
		// clickable retry area.
		try {
			link_lv.setVisibility(View.GONE);
			rl_linkperson_wu.setVisibility(View.GONE);
			rl_linkperson_error.setVisibility(View.VISIBLE);//请求失败界面可见
			onLoad();
			ll_linkpersonclick.setVisibility(View.VISIBLE);
			linkperson_progress.setVisibility(View.GONE);
			
		} catch (Exception e) {

		}
	}

}
