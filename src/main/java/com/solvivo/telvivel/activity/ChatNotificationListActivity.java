/*
 * Lists notifications, merging those stored locally for userkey with those the server returns,
 * newest first. onResume starts a new GetAlreadySendAsyncTask each time the screen comes to the
 * front, so the list refreshes after returning from the detail or send screen. The task builds a
 * signed getNotification request and merges it with the local database list. It sorts the result
 * by messagetime, and onPostExecute hands it to NotiAdapter. NotiAdapter renders received items
 * (extendS "1") and sent items differently. Tapping a row opens ChatNotifyDetailActivity with that
 * item and its sender title.
 */
package com.solvivo.telvivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.telvivel.entity.AlreadySendDetailInfo;
import com.solvivo.telvivel.entity.GetAlreadySendInfo;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.solvivo.telvivel.utils.StringUtils;
import com.solvivo.telvivel.widget.RoundImageView;
import com.solvivo.jc.widget.XListView;
import com.solvivo.chat.activity.ChatNotifySendActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ChatNotificationListActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_header_left;
	private LinearLayout ll_head_search;
	private LinearLayout ll_head_add;

	private XListView noti_lv;
	private List<AlreadySendDetailInfo> notifyList = new ArrayList<AlreadySendDetailInfo>();// 通知列表
	private NotiAdapter notiadapter;

	private Context mContext;

	private ChatDbManager chatManager;// 管理本地数据库类
	private GetAlreadySendAsyncTask getAlreadySendAsyncTask;

	/**
	 * Read from the intent; selects which locally stored notifications are loaded.
	 */
	private String userkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvivel_chatnotificationlist_layout);
		mContext = this;
		if (getIntent() != null) {
			userkey = getIntent().getStringExtra("userkey");
		}
		chatManager = new ChatDbManager(mContext);
		InitializeView();
		InitializeListener();

		notiadapter = new NotiAdapter(mContext, notifyList);
		noti_lv.setAdapter(notiadapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task is needed on every resume because an AsyncTask instance can execute only
		// once.
		getAlreadySendAsyncTask = new GetAlreadySendAsyncTask();
		getAlreadySendAsyncTask.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void InitializeView() {
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_head_search = (LinearLayout) findViewById(R.id.ll_head_search);
		ll_head_add = (LinearLayout) findViewById(R.id.ll_head_add);
		noti_lv = (XListView) findViewById(R.id.noti_lv);
		// Pull-to-refresh is turned off; the list reloads on resume instead.
		noti_lv.setPullRefreshEnable(false);
		noti_lv.setPullLoadEnable(true);
	}

	private void InitializeListener() {
		ll_header_left.setOnClickListener(this);
		ll_head_search.setOnClickListener(this);
		ll_head_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.ll_head_add:
			intent = new Intent(mContext, ChatNotifySendActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 对参数生成签名，并添加key_验证
	 */
	private static String getSign(Map<String, String> map) {
		// Joins key=value pairs with no separator, in the map's iteration order, skipping
		// im_username. It then appends publickey and a fixed suffix and returns the MD5 of the
		// whole string. Example: {command=getNotification, im_username=u} hashes
		// "command=getNotification" + publickey + suffix.
		StringBuilder sb = new StringBuilder();
		List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(
				map.entrySet());
		for (Entry<String, String> entry : mapList) {
			if ("im_username".equals(entry.getKey())) {
				continue;
			}
			sb.append(entry.getKey() + "=" + entry.getValue());
		}
		sb.append(ChatInit.publickey + "key_2015-09-07 16:34:05");
		String sign = StringUtils.getMD5Str(sb.toString());
		return sign;
	}

	private class GetAlreadySendAsyncTask extends
			AsyncTask<Void, Void, List<AlreadySendDetailInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<AlreadySendDetailInfo> doInBackground(Void... params) {

			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("command", "getNotification");
			parameter.put("im_username", ChatInit.getImusername());
			// The sign is computed before "sign" is put into the map, so it does not cover itself.
			String sign = ChatNotificationListActivity.getSign(parameter);
			parameter.put("sign", sign);
			
			 // Server items are appended to this local list. If the request returns null or no
			 // data, only the local notifications are shown.
			 List<AlreadySendDetailInfo> receiveNotify = chatManager
						.getNotifyList(userkey);
			
			GetAlreadySendInfo getAlreadySendInfo = ChatHttpApi
					.getAlreadySendInfo(parameter);
			if(getAlreadySendInfo!=null && getAlreadySendInfo.getData() != null){
				receiveNotify.addAll(getAlreadySendInfo.getData());
			}
			
			
			// The arguments are reversed, so the larger messagetime string sorts first. The
			// comparison is string order, not parsed time.
			Collections.sort(receiveNotify,new Comparator<AlreadySendDetailInfo>() {
				@Override
				public int compare(AlreadySendDetailInfo sendnotifi1,AlreadySendDetailInfo sendnotifi2) {
					return sendnotifi2.messagetime
							.compareTo(sendnotifi1.messagetime);
				}
			});
			
			return receiveNotify;
		}

		protected void onPostExecute(List<AlreadySendDetailInfo> result) {

			// The field is replaced with the new list as well as handed to the adapter, so both
			// refer to the same list.
			notifyList = result;
			notiadapter.update(notifyList);
		};
	}

	private class NotiAdapter extends BaseListAdapter<AlreadySendDetailInfo> {

		public NotiAdapter(Context context, List<AlreadySendDetailInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
			// the holder from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.telvivel_chatnotilist_item_layout, null);
				holder = new ViewHolder();
				holder.roundImageView = (RoundImageView) convertView
						.findViewById(R.id.roundimageview);
				holder.img_red = (ImageView) convertView
						.findViewById(R.id.img_red);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// LogoUrl and UserTitle come from the msgContent JSON. If parsing fails, both stay
			// empty and the row still renders.
			final AlreadySendDetailInfo Notifibean = mValues
					.get(position);
			String logourl = "";
			String usertitle = "";
			try {
				JSONObject object = new JSONObject(Notifibean.msgContent);
				logourl = StringUtils.getJsonNodeString(object, "LogoUrl");
				usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
			} catch (Exception e1) {
			}
			String extendS = Notifibean.extendS;
			// Received items load the sender's logo, with telvivel_tongzhi as the default; sent
			// items always show the fixed send icon.
			if ("1".equals(extendS)) {
				ImageUtils.setImage(logourl, R.drawable.telvivel_tongzhi,
						holder.roundImageView);
			} else {
				holder.roundImageView.setImageResource(R.drawable.telvivel_sendnotify);
			}
			 // Received items show the sender title, sent items show the recipient. Names over 10
			 // characters are cut: "ABCDEFGHIJKL" becomes "ABCDEFGHIJ...". A blank value
			 // overwrites text left by a recycled row.
			 if ("1".equals(Notifibean.extendS)) {
				if (!StringUtils.isNullOrEmpty(usertitle)) {
					if (usertitle.length() > 10) {
						holder.tv_name.setText(usertitle.substring(0, 10)
								+ "...");
					} else {
						holder.tv_name.setText(usertitle);
					}
				} else {
					holder.tv_name.setText(" ");
				}
			} else {
				if (!StringUtils.isNullOrEmpty(Notifibean.sendto)) {
					if (Notifibean.sendto.length() > 10) {
						holder.tv_name.setText(Notifibean.sendto.substring(0, 10)
								+ "...");
					} else {
						holder.tv_name.setText(Notifibean.sendto);
					}
				} else {
					holder.tv_name.setText(" ");
				}
			}
			String chattheme = Notifibean.title;
			// An empty title clears tv_content, so a recycled row does not keep the previous
			// row's title.
			if (!StringUtils.isNullOrEmpty(chattheme)) {
				// Titles over 15 characters are truncated to 15 plus "...".
				if (chattheme.length() > 15) {
					holder.tv_content
							.setText(chattheme.substring(0, 15) + "...");
				} else {
					holder.tv_content.setText(chattheme);
				}
			} else {
				holder.tv_content.setText("");
			}
			// messagetime is converted with getGeLinNiTime, then formatted for display.
			String createtime = StringUtils.getGeLinNiTime(Notifibean.messagetime);
			holder.tv_time.setText(StringUtils.getNoticeDateTime(createtime));

			// The red dot shows only for received items with state "1". The detail screen sets
			// state to "0" when the item is opened.
			if ("1".equals(Notifibean.state)&&"1".equals(Notifibean.extendS)) {
				holder.img_red.setVisibility(View.VISIBLE);
			} else {
				holder.img_red.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind, so a recycled row opens the item it
			// currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ChatNotifyDetailActivity.class);
					intent.putExtra("chat", Notifibean);
					if (Notifibean != null) {
						try {
							// UserTitle is parsed again from msgContent and passed as its own
							// extra. On a parse failure the detail screen gets the item without
							// it.
							String usertitle = StringUtils.getJsonNodeString(
									new JSONObject(Notifibean.msgContent),
									"UserTitle");
							intent.putExtra("usertitle", usertitle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private RoundImageView roundImageView;
			private ImageView img_red;
			private TextView tv_title;
			private TextView tv_name;
			private TextView tv_content;
			private TextView tv_time;
		}

	}

}
