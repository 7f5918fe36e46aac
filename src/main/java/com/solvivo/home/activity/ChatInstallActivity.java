/*
 * Settings screen for a single or group chat, opened with a Chat passed as the "chat" intent
 * extra. That Chat's issinglechat picks the layout and its houseid becomes the chat number. For
 * group chats, each onResume fetches the group from the server, writes it to the local database
 * through ChatDbControl, reads the member rows back into mList and shows them in a grid through
 * the inner GroupChatAdapter. The adapter appends add and delete tiles for a user whose stored
 * status is positive, and the delete tile toggles a mode in which members can be kicked after a
 * confirm dialog. The fields Userstatus, VisitorNum, iscomplete and isDelect tie the network
 * callbacks, the adapter and the loading, success and error view states together.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.db.ChatGroup;
import com.solvivo.home.db.ChatGroupMember;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.home.entity.GropChatInfo;
import com.solvivo.jc.entity.GroupChatItemInfo;
import com.solvivo.home.manager.ChatDbControl;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.RoundImageView;
import com.solvivo.home.widget.SolvivoDialog;
import com.pelmetro.homecloud.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the switch listener itself; clicks from the registered views arrive through the
 * onClick override at the bottom, which passes each click to the base class first.
 */
public class ChatInstallActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private MyGridView chatInstall_gv;
	private SwitchButton swbtn;
	private LinearLayout chatInstall_top;
	private TextView tv_chatId;
	private Button btn_exit;
	/**
	 * Raw member rows parsed from the last server reply; they are only used to build database
	 * rows, never read by the grid.
	 */
	private List<GroupChatItemInfo> list;
	/**
	 * Grid source, refilled from the database after each load; grid positions index it directly
	 * and kickVisitor removes entries from it.
	 */
	private List<ChatGroupMember> mList;// ChatGroupMember

	/**
	 * Delete mode: while true every member cell shows its badge (unless its status hides it) and
	 * the add tile is disabled; it is cleared when VisitorNum drops below 1.
	 */
	private boolean isDelect;
	private GroupChatAdapter adapter;
	private GropChatInfo groupModel;// 群聊基本信息实体
	private ChatGroupMember cgmModel;// 数据库群聊基本信息实体
	private Chat chat;
	private ChatDbManager mDbManager;
	private ChatDbControl cdc;
	private SolvivoDialog.Builder builder;
	private ScrollView sv;
	private RelativeLayout chearMessage;
	private RelativeLayout chatId_rl;
	private RelativeLayout rank_rl_constructionorder;
	private RelativeLayout rank_rl_orderContainer;
	private LinearLayout rank_ll_orderclick;
	private ProgressBar rank_progress;
	/**
	 * Static reference finished by QuitVisitor after a successful quit; nothing in this class
	 * assigns it.
	 */
	public static Activity mActivity;
	/**
	 * The chat's houseid, null when no chat extra was given; sent as chatno in every request and
	 * used as the database key for member lookups.
	 */
	private String ChatNO;
	/**
	 * Taken from the server reply as text; only the value "1" lets onPageLoadSuccess show the exit
	 * button.
	 */
	private String iscomplete = "0";
	/**
	 * The current user's member status, refreshed by getLoginStatus from getCount; a positive
	 * value enables the trailing tiles and the exit-button logic.
	 */
	private int Userstatus=0;
	/**
	 * 0 when there is no chat extra, 1 for a single chat, 2 for a group chat; only 2 triggers
	 * loading.
	 */
	private int issinglechat = 0;
	/**
	 * Number of rows in mList with status 0; recounted on each load and decremented on each
	 * successful kick.
	 */
	private int VisitorNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.chatinstall);
		setLeft1("返回");
		// initData finds the views that initListener and the adapter use, so it has to run first.
		initData();
		initListener();
		chatInstall_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid starts on the empty mList; a group reply later refills it and sets this same
		// adapter again.
		adapter = new GroupChatAdapter(mContext);
		chatInstall_gv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the member search screen reloads the list; a
		// single chat or a missing extra never loads and leaves the grid empty.
		if (issinglechat == 2)// 群聊
		{
			getChatInstallInfo();//默认
		}
		// Static hook for ChatService; onDestroy clears it so the reference does not outlive this
		// screen.
		ChatService.CurrentChatInstallActivity = ChatInstallActivity.this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatService.CurrentChatInstallActivity = null;
	}

	private void initListener() {
		// All three click targets route to this activity's onClick, which dispatches by view id.
		chearMessage.setOnClickListener(this);
		swbtn.setOnCheckedChangeListener(this);
		btn_exit.setOnClickListener(this);
		rank_ll_orderclick.setOnClickListener(this);
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 45 px at density 2.0
		// gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, truncated to
		// 15.
		return (int) (dipValue * scale + 0.5f);
	}

	private void initData() {
		list = new ArrayList<GroupChatItemInfo>();
		mList = new ArrayList<ChatGroupMember>();
		mDbManager = new ChatDbManager(mContext);
		cdc = new ChatDbControl(ChatInstallActivity.this);
		builder = new SolvivoDialog.Builder(mContext);
		cgmModel = mDbManager.getChatGroupMemberByGroupID(mApp.getUserInfo().soufunname);
		chatInstall_gv = (MyGridView) findViewById(R.id.chatInstall_gv);
		swbtn = (SwitchButton) findViewById(R.id.switchbtn);
		chatInstall_top = (LinearLayout) findViewById(R.id.chatInstall_top);
		tv_chatId = (TextView) findViewById(R.id.tv_chatId);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		sv = (ScrollView) findViewById(R.id.chatInstall_sv);
		chearMessage = (RelativeLayout) findViewById(R.id.chearMessage);
		rank_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		rank_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_progress = (ProgressBar) findViewById(R.id.rank_progress);
		chatId_rl = (RelativeLayout) findViewById(R.id.chatId_rl);
		// Without the "chat" extra, issinglechat stays 0 and ChatNO stays null, so the generic
		// title shows with an empty id row.
		chat = (Chat) getIntent().getSerializableExtra("chat");
		if (chat != null)
			issinglechat = chat.issinglechat;

		// Single chats hide the top panel, the exit button and the chat-number row; the
		// clear-history row stays visible.
		if (issinglechat == 1) {
			setTitle("单聊设置");
			chatInstall_top.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
			chatId_rl.setVisibility(View.GONE);
		} else if (issinglechat == 2) {
			setTitle("群聊设置");
		} else {
			setTitle("聊天设置");
		}
		if (chat != null)
			ChatNO = chat.houseid;
		tv_chatId.setText(ChatNO);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch only shows a toast with its new state; nothing is stored or sent.
		if (isChecked) {
			Toast.makeText(mContext, "开", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "关", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Grid adapter over mList plus up to two trailing action tiles; it reads and writes the
	 * activity's Userstatus, VisitorNum and isDelect fields directly.
	 */
	class GroupChatAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Counts taps on the add tile since that tile was last bound; getView resets it to 0 on
		 * each bind.
		 */
		private int clickCount = 0;
		public GroupChatAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Queries the database on every call, and the value it leaves in Userstatus also
			// decides the exit button in onPageLoadSuccess.
			Userstatus = getLoginStatus(ChatNO,mApp.getUserInfo().soufunname);
			if(Userstatus>0)//是自己，可用多余一格
			{
				// Example: 5 members with 2 visitors and own status 1 give 7 cells, members at
				// 0-4, add at 5 and delete at 6; with no visitors, or with 20 members, the count
				// is size+1.
				if(VisitorNum>=1&&mList.size()<20)
					return mList.size() +2;
				else
					return mList.size()+1;
			}else//不是自己。
				return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells keep their holder in the view tag, so each branch below has to set
			// every state it depends on.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.chatinstallitem, null);
				holder.groupchat_logo = (RoundImageView) convertView
						.findViewById(R.id.groupchat_logo);
				holder.groupchat_delete = (ImageView) convertView
						.findViewById(R.id.groupchat_delete);
				holder.groupchat_identity = (ImageView) convertView
						.findViewById(R.id.groupchat_identity);
				holder.groupchat_name = (TextView) convertView
						.findViewById(R.id.groupchat_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (isDelect)// 如果是删除状态，面板上所有成员头像右上角都显示 删除图标
				holder.groupchat_delete.setVisibility(View.VISIBLE);
			else
				holder.groupchat_delete.setVisibility(View.GONE);

			holder.groupchat_logo.setRectAdius(18);
			// Under 20 members, position size is the add tile and size+1 the delete tile; an empty
			// mList matches neither branch, so the cell keeps its inflated or recycled content.
			if(mList.size()!=0&&VisitorNum>=0&&mList.size()<20)
			{
				if (position == mList.size())
				{
					// 添加成员
					holder.groupchat_logo.setImageResource(R.drawable.add_groupmember);
					holder.groupchat_delete.setVisibility(View.GONE);
					holder.groupchat_identity.setVisibility(View.GONE);// 身份图标
					holder.groupchat_name.setText("");
					// In delete mode the add tile is disabled, so taps there do nothing until the
					// mode is left.
					if (isDelect)
						holder.groupchat_logo.setEnabled(false);
					else
						holder.groupchat_logo.setEnabled(true);
					// Resetting on each bind means the guard below allows one launch per bind;
					// further taps are ignored until this cell is bound again.
					clickCount = 0;
					holder.groupchat_logo
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									clickCount++;
									if (clickCount < 2) {
										// 跳转至搜索好友页面
										Intent intent = new Intent(
												ChatInstallActivity.this.mContext,
												com.solvivo.jc.activity.SearchFriendsActivity.class);
										intent.putExtra("ChatNO", ChatNO);
										ChatInstallActivity.this.startActivity(intent);
									}
								}
							});
				}
				// 删除成员
				else if (position == mList.size()+1) {
					holder.groupchat_logo.setImageResource(R.drawable.del_groupmember);
					holder.groupchat_delete.setVisibility(View.GONE);
					holder.groupchat_identity.setVisibility(View.GONE);// 身份图标
					holder.groupchat_name.setText("");
					holder.groupchat_logo.setEnabled(true);
					holder.groupchat_logo
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// getView reads isDelect on every bind, so toggling and
									// redrawing shows or hides the badges on all member cells at
									// once.
									if (isDelect)// 如果已是删除状态
										isDelect = false;
									else
										// 如果还未删除状态
										isDelect = true;
									adapter.notifyDataSetChanged();
									adapter.notifyDataSetInvalidated();
								}
							});
				} 
				else {
					// 添加具体成员数据
					holder.groupchat_logo.setEnabled(false);
					if (!StringUtils.isNullOrEmpty(mList.get(position).logourl))
						ImageLoader.getInstance().displayImage(
								mList.get(position).logourl,
								holder.groupchat_logo);
					else
						holder.groupchat_logo
								.setImageResource(R.drawable.logo_groupmember);

					int status = mList.get(position).status;
					// Statuses 1 to 6 get an identity icon and lose the delete badge, so only
					// members with other statuses, such as visitors with 0, keep a badge in delete
					// mode.
					switch (status) {
					case 1:// 管家
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_gj);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 2:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_sjs);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 3:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_gz);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 4:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_jl);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 5:// 业主
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_yz);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 6:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_zc);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					}
					// Falls back to the login name when no real name is stored.
					if (!StringUtils.isNullOrEmpty(mList.get(position).truename))
						holder.groupchat_name.setText(mList.get(position).truename);
					else
						holder.groupchat_name.setText(mList.get(position).soufunname);

				}
			}
			else if(mList.size()!=0&&mList.size()>=20)// 成员已满，不显示添加按钮
			{
				// At 20 or more members there is no add tile, so position size holds the delete
				// tile; getCount returns size+1 here for a positive Userstatus.
				if (position == mList.size()) {
					holder.groupchat_logo.setImageResource(R.drawable.del_groupmember);
					holder.groupchat_delete.setVisibility(View.GONE);
					holder.groupchat_identity.setVisibility(View.GONE);// 身份图标
					holder.groupchat_name.setText("");
					holder.groupchat_logo.setEnabled(true);
					holder.groupchat_logo
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (isDelect)// 如果已是删除状态
										isDelect = false;
									else
										// 如果还未删除状态
										isDelect = true;
									adapter.notifyDataSetChanged();
									adapter.notifyDataSetInvalidated();
								}
							});
				} 
				else {
					// 添加具体成员数据
					if (!StringUtils.isNullOrEmpty(mList.get(position).logourl))
						ImageLoader.getInstance().displayImage(
								mList.get(position).logourl,
								holder.groupchat_logo);
					else
						holder.groupchat_logo
								.setImageResource(R.drawable.logo_groupmember);

					// Member rendering matches the branch above except that the logo is not
					// disabled here.
					int status = mList.get(position).status;
					switch (status) {
					case 1:// 管家
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_gj);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 2:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_sjs);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 3:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_gz);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 4:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_jl);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 5:// 业主
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_yz);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					case 6:
						holder.groupchat_identity
								.setBackgroundResource(R.drawable.group_zc);// 身份图标
						holder.groupchat_delete.setVisibility(View.GONE);
						break;
					}
					if (!StringUtils.isNullOrEmpty(mList.get(position).truename))
						holder.groupchat_name.setText(mList.get(position).truename);
					else
						holder.groupchat_name.setText(mList.get(position).soufunname);

				}
			}
			// A listener is set on every bind, even while the badge is hidden; position is
			// captured, so the dialog acts on the index this cell was bound with.
			holder.groupchat_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除时二次确认
					SolvivoDialog dialog = builder		
							.setTitle("提示")
							.setMessage("确定删除该好友？")
							.setPositiveButton("取消",
									new android.content.DialogInterface.OnClickListener() {

										// This handler belongs to the positive button, labelled
										// cancel; the confirm label sits on the negative button.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setNegativeButton("确定",//确定时，调用踢人接口
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Id and name are read from mList when confirm is
													// pressed, so the member must still be at the bound
													// index.
													String soufunid=mList.get(position).soufunid;
													String solvivoName=mList.get(position).soufunname;
													kickVisitor(soufunid,solvivoName,position);
													dialog.dismiss();
												}
												
											}).create();
					dialog.show();
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundImageView groupchat_logo;
			ImageView groupchat_delete;
			ImageView groupchat_identity;
			TextView groupchat_name;
		}
	}
	/**
	 * 获取群聊信息并写入数据库
	 */
	public void getChatInstallInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "ChatInfo");
		map.put("chatno", ChatNO);
		map.put("SolvivoName", mApp.getUserInfo().soufunname);
		// Hides the content and shows the spinner until one of the callbacks switches to the
		// success or error view.
		onPageLoadBefore();// 显示加载界面
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				onPageLoadError();// 显示失败界面
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						// The root element's issuccess must be "1"; otherwise, or on an empty
						// body, the error view with its retry area is shown.
						GropChatInfo bean = XmlParserManager.getBean(t, "root", GropChatInfo.class);
						if (bean != null
								&& "1".equals(bean.issuccess)) {
							iscomplete = bean.iscomplete;
							// Member rows come from the memberinfo elements, while the group
							// fields are parsed again from the whole reply into groupModel.
							list = XmlParserManager.getBeanList(t,
									"memberinfo", GroupChatItemInfo.class);
							groupModel = XmlParserManager.getBean(t,
									GropChatInfo.class);
							// Both stay null when groupModel is null, and are passed to editGroup
							// that way.
							ChatGroup chatgroup=null;
							List<ChatGroupMember> membetList=null;
							if (groupModel != null) {
								// 存入数据库去
								chatgroup = new ChatGroup();
								chatgroup.setGroupName(groupModel.chatname);
								chatgroup.setGroupId(groupModel.chatno);
								chatgroup.setGroupLimit(groupModel.limit);
								chatgroup.setGroupCount(groupModel.currentcount);
								// parseInt throws on non-numeric text. The catch below then shows
								// the error view.
								chatgroup.setIscomplete(Integer.parseInt(groupModel.iscomplete));
								chatgroup.setCreateTime(StringUtils.changeStr2Date(groupModel.createtime));
								chatgroup.setCusloginname(groupModel.yzsoufunname);
								chatgroup.setCusrealname(groupModel.yzrealname);
								chatgroup.setCuslogo(groupModel.yzlogurl);
								if (list != null && list.size() > 0) {
									membetList = new ArrayList<ChatGroupMember>();
									for (GroupChatItemInfo item : list) {
										ChatGroupMember member = new ChatGroupMember();
										// The current user's own row takes logo and name from the
										// local profile, real name first and login name if that is
										// empty.
										if (item.soufunname.equals(mApp
												.getUserInfo().soufunname)) {
											// 如果该成员是自己
											member.logourl = mApp
													.getUserInfo().logo;
											member.truename =StringUtils.isNullOrEmpty(mApp
													.getUserInfo().realname) ? mApp
													.getUserInfo().soufunname
													: mApp.getUserInfo().realname;
										} else {
											member.logourl = item.logourl;
											member.truename = item.truename;
										}
										member.soufunname = item.soufunname;
										member.soufunid = item.soufunid;
										// Like iscomplete, status has to be numeric text; a parse
										// failure lands in the catch and shows the error view.
										member.status = Integer.parseInt(item.status);
										member.createtime = StringUtils.changeStr2Date(item.createtime);
										membetList.add(member); 
									}
								}

							}
							// The reply is written to the database first and the grid is then
							// filled from the database, so mList holds stored rows rather than the
							// parsed reply.
							cdc.editGroup(chatgroup, membetList);
							// 已经写入完毕
							List<ChatGroupMember> chatGroupMemberList = mDbManager.getChatGroupMemberList(ChatNO);
							// A null result leaves mList and VisitorNum as they were after the
							// previous load.
							if (chatGroupMemberList != null) {
								mList.clear();
								mList.addAll(chatGroupMemberList);
								VisitorNum=0;
								// Example: statuses 1, 5, 0, 0 give VisitorNum 2, which lets
								// getCount add the delete tile.
								for(int i=0;i<mList.size();i++)
								{
									if(mList.get(i).status==0)//访客
									{
										VisitorNum++;
									}
								}
							}
							// Setting the adapter again rebuilds every cell, and
							// GridView.setAdapter queries getCount, which refreshes Userstatus
							// before onPageLoadSuccess reads it.
							chatInstall_gv.setAdapter(adapter);
							onPageLoadSuccess();// 显示成功界面
						} else
							onPageLoadError();// 显示失败界面
					} catch (Exception e) {
						e.printStackTrace();
						onPageLoadError();// 显示失败界面
					}
				} else
					onPageLoadError();// 显示失败界面
			}
		}, true);
	}
	/**
	 * 退出该群
	 */
	private void QuitVisitor() {
		// Sends the current user's own id and name, so this removes the user rather than a chosen
		// member.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "QuitVisitor");
		map.put("chatno", ChatNO);// 群聊id
		map.put("soufunid", mApp.getUserInfo().soufunid);
		map.put("soufunname", mApp.getUserInfo().soufunname);
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "网络连接失败，请检查后重试");
				// On failure the content view is restored rather than the error view, so the user
				// stays on the settings screen.
				onPageLoadSuccess();
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Here the spinner appears only once loading progress is reported, unlike
				// getChatInstallInfo, which shows it before the request.
				onPageLoadBefore();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						AllResultInfo allResultInfo = XmlParserManager.getBean(
								t, "root", AllResultInfo.class);
						if (allResultInfo != null
								&& "1".equals(allResultInfo.issuccess)) {
							Utils.toast(mContext, "退出成功");
							// Local group data is removed before both screens close.
							cdc.exitGroupForce(ChatNO);
							//返回列表
							finish();
							// mActivity must have been set from outside this class before a
							// successful quit reaches this line.
							mActivity.finish();
						}
						else
						{
							Utils.toast(mContext, allResultInfo.errormessage);
						}
						onPageLoadSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					onPageLoadSuccess();
			}
		}, true);
	}
	/**
	 * 将访客踢出该群
	 * @param soufunid 该访客的id
	 * @param solvivoName 该访客的用户名
	 */
	private void kickVisitor(String soufunid,String solvivoName,final int position) {
		// OperSolvivoId carries the current user as the operator, alongside the kicked member's id
		// and name.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "kickVisitor");
		map.put("chatno", ChatNO);// 群聊id
		map.put("soufunid",soufunid);
		map.put("soufunname",solvivoName);
		map.put("OperSolvivoId",mApp.getUserInfo().soufunid);//操作人id
		mDbManager.getChatGroupMemberByGroupID(mApp.getUserInfo().soufunname);
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "网络连接失败，请检查后重试");
				onPageLoadSuccess();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						AllResultInfo allResultInfo = XmlParserManager.getBean(
								t, "root", AllResultInfo.class);
						if (allResultInfo != null
								&& "1".equals(allResultInfo.issuccess)) {
							// Only the in-memory list changes here; the next getChatInstallInfo
							// rebuilds it from the server and the database, and the notify calls
							// below rebind cells so later kicks capture the shifted indexes.
							mList.remove(position);//将该访客移除
							VisitorNum--;
							// Example: with one visitor left, a kick brings VisitorNum to 0,
							// delete mode ends and getCount drops the delete tile.
							if(VisitorNum<1)// 没有访客时退出删除状态
							{
								isDelect=false;
							}
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetInvalidated();
							Utils.toast(mContext, "删除成功");
						}
						else
						{
							Utils.toast(mContext, allResultInfo.errormessage);
						}
						onPageLoadSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					onPageLoadSuccess();
			}
		}, true);
	}
	/**
	 * Loading state: content and retry area hidden, spinner shown inside the container.
	 */
	protected void onPageLoadBefore() {
		// 加载界面
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_progress.setVisibility(View.VISIBLE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The exit button is reconsidered only for a positive Userstatus, and then shown only when
	 * iscomplete is "1"; otherwise its visibility is left as it was.
	 */
	protected void onPageLoadSuccess() {
		// 加载成功
		if(Userstatus>0)
		{
			btn_exit.setVisibility(View.GONE);
			if("1".equals(iscomplete))
			btn_exit.setVisibility(View.VISIBLE);
		}
		sv.setVisibility(View.VISIBLE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_ll_orderclick.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.GONE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * Error state keeps the container visible with the retry click area, which onClick maps back
	 * to getChatInstallInfo.
	 */
	protected void onPageLoadError() {
		// 加载失败
		sv.setVisibility(View.GONE);
		rank_rl_constructionorder.setVisibility(View.GONE);
		rank_rl_orderContainer.setVisibility(View.VISIBLE);
		rank_ll_orderclick.setVisibility(View.VISIBLE);
		rank_progress.setVisibility(View.GONE);
	}

	/**
	 * 根据群id与登录名获取自己在群中的状态
	 * 
	 * @param groupId  群聊id
	 * @param loginname 自己的登录名
	 * @return 状态值，查不到时保持原值
	 */
	private int getLoginStatus(String groupId ,String loginname)
	{
		// A row with status 0 also leaves Userstatus unchanged, so once positive it stays positive
		// for the life of the activity; example: previous value 1 and a row with status 0 return
		// 1.
		ChatGroupMember chatInfo= mDbManager.getChatGroupMemberByGroupIdAndLoginname( groupId , loginname);
		if(chatInfo!=null)
		{
		if(chatInfo.status!=0)
		Userstatus=chatInfo.status;
		}
		return Userstatus;
	}
	@Override
	public void onClick(View v) {
		// The base class handles each click first; then the ids below are dispatched.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:
			getChatInstallInfo();//重新加载
			break;
		case R.id.chearMessage:// 清空聊天记录
			// The builder field is shared by all dialogs on this screen, so each dialog overwrites
			// the title, message and buttons set for the one before.
			builder.setTitle("提示")
					.setMessage("确定清空历史聊天记录？")
					.setPositiveButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only single (1) and group (2) chats clear history; with no
									// chat extra the dialog just closes.
									if (issinglechat == 1 || issinglechat == 2)
									{
										cdc.QuiteGroupForce(ChatNO,issinglechat);
										Utils.toast(mContext, "已清空");
									}
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.btn_exit:// 退出该群
			SolvivoDialog dialog = builder.setTitle("提示")
					.setMessage("确定退出该群并不再接收群消息？")
					.setPositiveButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The quit request starts only after confirmation, and
											// the dialog closes while it is in flight.
											QuitVisitor();
											dialog.dismiss();
										}
									}).create();
			dialog.show();
			break;

		default:
			break;
		}
	}
}
