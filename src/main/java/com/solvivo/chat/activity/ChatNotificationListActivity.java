/*
 * Lists chat notifications for the current user, mixing rows saved in the local database with rows
 * fetched from the server. Each time the activity resumes, it reloads the local rows, requests the
 * server list with a signed query, turns the server items into database entities, and shows the
 * joined list newest first. The header's right button opens the send screen; tapping a row marks
 * it through the database helper and opens the detail screen.
 */
package com.solvivo.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvivel.entity.ChatNotification;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.chat.manager.ChatNotificationDbData;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.pelmetro.homecloud.view.RoundImageView;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.comment.ChatInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ChatNotificationListActivity extends BaseActivity {

	private Context mContext;
	private XListView noti_lv;
	private NotiAdapter notiadapter;
	private UserInfo userInfo;
	private String userkey;
	private ChatNotificationDbData chatNotificationDbData;
	/**
	 * Reassigned on each resume, while the adapter keeps the list it was built with; updateList
	 * hands the fresh list to the adapter.
	 */
	private List<ChatNotificationDB> notifyList = new ArrayList<ChatNotificationDB>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_chatnotificationlist_layout);
		setLeft1("返回");
		setTitle("通知列表");
		setRightDrawable(getResources().getDrawable(R.drawable.bar_add));

		InitializeView();
		mContext = this;
		userInfo = AgentApp.getInstance().getUserInfo2();
		if (getIntent() != null) {
			userkey = getIntent().getStringExtra("userkey");
		}

		chatNotificationDbData = new ChatNotificationDbData(mContext);
		// Called once on create with the notification type, the current user's soufunid and 1,
		// before the list is first loaded.
		chatNotificationDbData.update(ChatNotificationDbData.NotifyTypeEnum.tongzhi,userInfo.soufunid,1);
		InitializeListener();
		notiadapter = new NotiAdapter(mContext, notifyList);
		noti_lv.setAdapter(notiadapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again after returning from the send or
		// detail screen.
		getSendNotifications();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 初始化控件 */
	private void InitializeView() {
		noti_lv = (XListView) findViewById(R.id.noti_lv);
		noti_lv.setPullRefreshEnable(false);
		noti_lv.setPullLoadEnable(false);
	}

	// 初始化监听事件
	private void InitializeListener() {

		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChatNotifySendActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Builds the request signature. Each entry except im_username is added as key=value with no
	 * separator, then the public key and a fixed suffix, and the whole string is hashed. For
	 * {command=getNotification, im_username=u} the hashed text is "command=getNotification"
	 * followed by the key and suffix. Entries come in HashMap order, which the map does not
	 * define.
	 */
	private static String getSign(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();

		List<Map.Entry<String, String>> maplist = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		for (Map.Entry<String, String> entry : maplist) {
			 if("im_username".equals(entry.getKey())){
			 continue;
			 }
			sb.append(entry.getKey() + "=" + entry.getValue());
		}
		sb.append(ChatInit.publickey + "key_2015-09-07 16:34:05");
		String sign = StringUtils.hash(sb.toString());
		return sign;
	}

	/** 获取推送通知 */
	public void getSendNotifications() {
		// Local rows come first; server rows are appended to this same list on success, so the
		// screen shows both together.
		notifyList = chatNotificationDbData.getNotificationList(ChatNotificationDbData.NotifyTypeEnum.tongzhi,userInfo.soufunid);
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("command", "getNotification");
		parameter.put("im_username", ChatInit.getImusername());
		// Signs before "sign" is put into the map, so the signature never covers itself.
		String sign = getSign(parameter);
		parameter.put("sign", sign);

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The same values are sent as query parameters, so the server can check the sign against
		// them.
		params.put("command", "getNotification");
		params.put("im_username", ChatInit.getImusername());
		params.put("sign", sign);

		fh.get(System.getProperty("solvivo.server", "http://chat.client.example") + "/ClientInterface", params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				loadSuccess();
				if (s != null) {
					ChatNotification c = JsonParser.parse(s, ChatNotification.class);
					if (c != null && c.getData() != null && c.getData().size() > 0) {
						// Server items are appended after the local rows without any check for
						// duplicates.
						notifyList.addAll(changeModel("getNotification", c.getData()));
					}
					if (notifyList.size() == 0) {
						loadDataEmpty("暂无通知", R.drawable.telvivel_nodata);
					} else {
						updateList(notifyList);
					}

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (notifyList.size() == 0) {
					loadDataEmpty("暂无通知", R.drawable.telvivel_nodata);
				} else {
					loadSuccess();
					updateList(notifyList);
				}
			}
		});
	}

	private List<ChatNotificationDB> changeModel(String command, List<ChatNotification.AlreadySendDetailInfo> list) {
		List<ChatNotificationDB> dbList = new ArrayList<ChatNotificationDB>();
		for (ChatNotification.AlreadySendDetailInfo info : list) {
			ChatNotificationDB cn = new ChatNotificationDB();
			cn.setSoufunid(AgentApp.getInstance().getUserInfo2().soufunid);
			cn.setSendto(info.getSendto());
			cn.setCommand(command);
			cn.setHousetitle(info.getTitle());
			cn.setMsgContent(info.getMsgContent());
			cn.setMessage(info.getMessage());
			cn.setMessagetime(info.getMessagetime());
			cn.setUsertitle(info.getSendto());
			cn.setIsOpen(1);
			// The server state becomes isDel; when blank, 1 is used. A state that is not a whole
			// number throws NumberFormatException here.
			if (!StringUtils.isNullOrEmpty(info.getState()))
				cn.setIsDel(Integer.parseInt(info.getState()));
			else {
				cn.setIsDel(1);
			}
			dbList.add(cn);
		}

		return dbList;
	}

	private void updateList(List<ChatNotificationDB> newList) {
		Collections.sort(newList, new Comparator<ChatNotificationDB>() {
			@Override
			public int compare(ChatNotificationDB lhs, ChatNotificationDB rhs) {
				// Comparing rhs to lhs reverses the natural String order, so rows sort descending
				// by messagetime text, such as "b" before "a".
				return rhs.getMessagetime().compareTo(lhs.getMessagetime());
			}
		});
		notiadapter.update(newList);
	}

	private class NotiAdapter extends BaseListAdapter<ChatNotificationDB> {

		public NotiAdapter(Context context, List<ChatNotificationDB> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.im_chatnotilist_item_layout, null);
				holder = new ViewHolder();

				holder.img = (RoundImageView) convertView.findViewById(R.id.img);
				holder.img_red = (ImageView) convertView.findViewById(R.id.img_red);

				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ChatNotificationDB Notifibean = mValues.get(position);
			if (StringUtils.isNullOrEmpty(Notifibean.getLogourl())) {
				holder.img.setImageResource(R.drawable.telvivel_tongzhi);
			} else {
				ImageLoader.getInstance().displayImage((Notifibean.getLogourl()), holder.img);
			}
			if (!StringUtils.isNullOrEmpty(Notifibean.getUsertitle())) {
				// Names longer than 10 characters are cut: a 12-character title shows its first 10
				// followed by "...". An empty name is set to a space so a recycled row drops its
				// old text.
				if (Notifibean.getUsertitle().length() > 10) {
					holder.tv_name.setText(Notifibean.getUsertitle().substring(0, 10) + "...");
				} else {
					holder.tv_name.setText(Notifibean.getUsertitle());
				}
			} else {
				holder.tv_name.setText(" ");
			}
			if (!StringUtils.isNullOrEmpty(Notifibean.getHousetitle())) {
				// Content is cut at 15 characters in the same way. An empty value clears the
				// recycled view's old text.
				if (Notifibean.getHousetitle().length() > 15) {
					holder.tv_content.setText(Notifibean.getHousetitle().substring(0, 15) + "...");
				} else {
					holder.tv_content.setText(Notifibean.getHousetitle());
				}
			} else {
				holder.tv_content.setText("");
			}

			String createtime = StringUtils.toCreateTime(Notifibean.getMessagetime());
			holder.tv_time.setText(StringUtils.toDisplayTime(createtime));

			// The red mark shows for every row whose isOpen is not 1; rows built from server data
			// are always given 1 in changeModel.
			if (Notifibean.getIsOpen() == 1) {
				holder.img_red.setVisibility(View.GONE);
			} else {
				holder.img_red.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Notifibean != null) {
						chatNotificationDbData.updateNewNotify(Notifibean.getId());
						Intent intent = new Intent(mContext, ChatNotifyDetailActivity.class);
						intent.putExtra("chat", Notifibean);
						try {
							// The detail screen needs UserTitle from the message's JSON content;
							// if that content does not parse, the exception is caught and the
							// detail screen is not started.
							String usertitle = StringUtils.getJsonString(new JSONObject(Notifibean.getMsgContent()), "UserTitle");
							intent.putExtra("usertitle", usertitle);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			return convertView;

		}

		private class ViewHolder {
			private RoundImageView img;
			private ImageView img_red;
			private TextView tv_title, tv_name, tv_content, tv_time;
		}

	}
}
