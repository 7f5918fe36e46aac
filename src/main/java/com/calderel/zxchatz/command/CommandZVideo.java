/*
 * Handles video chat messages. The constructor registers the view classes used to draw video items
 * in the chat list, the message list, the left and right bubbles and the grid. A grid tap shows a
 * bottom popup, which starts either the recorder or the album picker. The activity result is
 * turned into a data map with the file path and a semicolon-joined info string, and handed to
 * ChatActivity.sendMessage. Incoming messages are split at their first semicolon. The commands
 * "video" and "group_video" are claimed, and the group form keys conversations by houseid.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.ChatRecordVideoActivity_new;
import com.calderel.telvivel.activity.ChatSelectAlbumActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.telvivel.widget.BottomPopWindow;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemViewVideo;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVideoLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVideoRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewVideo;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewVideo;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZVideo extends Command {
	/**
	 * Request codes given to startActivityForResult by the popup listener and matched again in the
	 * switch of afterChatActivityGridViewOnActivityResult.
	 */
	final public int TAKE_VIDEO = 202; // 录制视频requestCode
	final public int PICK_VIDEO = 203; // 选择视频requestCode

	/**
	 * Limit in megabytes, compared with the picked byte size after two integer divisions by 1024:
	 * 6,186,598 bytes gives 5 and passes, while 6,291,456 gives 6 and is rejected.
	 */
	int MAX_VIDEO_SIZE = 5; // 视频最大尺寸为5M;

	/**
	 * Assigned each time the popup is shown and read by the click listener to dismiss it; it stays
	 * null until a popup has been created with an SD card present.
	 */
	public BottomPopWindow bottomPopWindow;

	public CommandZVideo() {
		baseChatListItemView = BaseChatListItemViewVideo.class;
		baseChatMessageListItemView = BaseChatMessageItemViewVideo.class;
		baseChatItemViewLeft = BaseChatItemViewVideoLeft.class;
		baseChatItemViewRight = BaseChatItemViewVideoRight.class;

		// Holds one entry, so position 0 is the only index getChatActivityGridViewItem accepts.
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewVideo.class);

	}

	@Override
	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel tempchat) {
		// Any nonzero isComMsg picks the left layout and zero picks the right; a null isComMsg
		// throws on unboxing.
		return tempchat.isComMsg.intValue() != 0 ? baseChatItemViewLeft
				: baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// Any position other than 0 throws IndexOutOfBoundsException.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {

		// c and chat are the same object, so the caller's chat is changed in place.
		c = chat;

		// Only the first semicolon splits: "abc;12;3" leaves message "abc" and videoInfo "12;3"; a
		// message without a semicolon is left as it is.
		if (chat.message.contains(";")) {
			int position = chat.message.indexOf(";");
			c.videoInfo = chat.message.substring(position + 1);
			c.message = chat.message.substring(0, position);
		}

		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel currentChat,
			HashMap<String, String> data, String houseId) {
		// dealChat builds the base chat first, then the video fields overwrite it: the path goes
		// to dataname, the info string to videoInfo, and message and falg are emptied.
		TelviVel chat = dealChat(currentChat, data);
		chat.messagetype = "videoMessage";
		chat.dataname = data.get("dataname");
		chat.videoInfo = data.get("videoInfo");
		chat.message = "";

		chat.falg = "";

		forGroupChat(chat, houseId);

		return chat;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int requestCode, Intent data) {

		switch (requestCode) {
		case TAKE_VIDEO:
			// The returned intent and its extras are used without null checks, so the recorder
			// must always send them back.
			Bundle mbundle = data.getExtras(); // 获取bundle数据
			String videoFile = mbundle.getString("videoFile"); // 得到视频路径

			StringBuffer sbuffer = new StringBuffer();
			// 录制视频,对传回的视频大小和时长进行处理
			int videoSize = mbundle.getInt("videoSize");
			int videoTime = mbundle.getInt("videoTime");

			if (videoSize != 0 && videoTime != 0) {
				sbuffer.append(videoSize);
				sbuffer.append(";");
				sbuffer.append(videoTime);
				sbuffer.append(";");
			}

			double lan = mbundle.getDouble("lan", -1);
			double lng = mbundle.getDouble("lng", -1);
			String positionInfo = mbundle.getString("positionInfo");
			// Latitude and longitude are appended as received. If the "lan" extra is absent the
			// default -1 is written.
			sbuffer.append(lan);
			sbuffer.append(";");
			sbuffer.append(lng);
			sbuffer.append(";");
			sbuffer.append(positionInfo);

			// A message is sent only when a file path came back; otherwise the built info is
			// dropped.
			if (!TelviVelStringUtils.isNullOrEmpty(videoFile)) {
				HashMap<String, String> takeData = new HashMap<String, String>();
				takeData.put("command", "video");
				takeData.put("messagetype", "voiceMessage");
				takeData.put("videoInfo", sbuffer.toString());
				takeData.put("message", "");
				takeData.put("dataname", videoFile);
				((ChatActivity) context).sendMessage(chat, takeData);

			}

			break;
		case PICK_VIDEO:
			// 选择视频: 数据格式为 路径;大小;时长
			String videoPathSizeTime = data
					.getStringExtra("videoPathSizeTime");
			// The picker returns "path;size;time", with size in bytes and time in milliseconds.
			// "/s/a.mp4;3145728;12500" passes the limit and yields the info "3072;12;-1;-1;".
			// Fewer than three parts, or a non-numeric or out-of-int-range number, throws while
			// parsing.
			if (!TelviVelStringUtils.isNullOrEmpty(videoPathSizeTime)) {
				String shipinPath = videoPathSizeTime.split(";")[0];
				long videoPickSize = Integer.valueOf(videoPathSizeTime
						.split(";")[1]);
				long videoPickTime = Integer.valueOf(videoPathSizeTime
						.split(";")[2]) / 1000;

				StringBuffer pickSbuffer = new StringBuffer();
				// A path that contains ".mp4" anywhere is accepted; any other path only gets the
				// format toast.
				if (shipinPath.contains(".mp4")) {
					if (videoPickSize / 1024 / 1024 > MAX_VIDEO_SIZE) {
						TelviVelUtils.showToast(context, "该视频过大，仅支持20M以内的视频，您可以去录制一段");
						// This break leaves the whole switch, so nothing is sent for an oversized
						// file.
						break;
					}

					if (videoPickSize != 0 && videoPickTime != 0) {
						pickSbuffer.append(videoPickSize / 1024);
						pickSbuffer.append(";");
						pickSbuffer.append(videoPickTime);
						pickSbuffer.append(";");
					}

					// 无位置信息，故传-1；
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					pickSbuffer.append("-1");
					pickSbuffer.append(";");
					// The empty place name keeps the same trailing "lat;lng;place" layout that
					// recorded videos use.
					pickSbuffer.append("");

					if (!TelviVelStringUtils.isNullOrEmpty(shipinPath)) {
						HashMap<String, String> pickData = new HashMap<String, String>();
						pickData.put("command", "video");
						pickData.put("messagetype", "voiceMessage");
						pickData.put("videoInfo", pickSbuffer.toString());
						pickData.put("message", "");
						pickData.put("dataname", shipinPath);
						((ChatActivity) context).sendMessage(chat, pickData);
					}
				} else {
					TelviVelUtils.showToast(context, "不支持这种视频格式，您可以去录制一段");
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(final Context context,
			TelviVel chat, int position) {
		
		// 为弹出窗口实现监听类
		OnClickListener itemsOnClick = new OnClickListener() {
			// The popup is dismissed before branching, so cancel and any other button simply close
			// it.
			public void onClick(View v) {
				bottomPopWindow.dismiss();

				if (v.getId() == R.id.btn_take_video) {
					// Both launch branches hide rl_message_type_more after starting the child
					// activity; the album branch checks for an SD card again at click time.
					Intent intentTake = new Intent((ChatActivity) context,ChatRecordVideoActivity_new.class);
					((ChatActivity) context).startActivityForResult(intentTake,TAKE_VIDEO);
					((ChatActivity) context).rl_message_type_more.setVisibility(View.GONE);
				}

				else if (v.getId() == R.id.btn_pick_video) {
					if (Tools.hasSdcard()) {
						Intent chatVideoIntent = new Intent(context,ChatSelectAlbumActivity.class);
						chatVideoIntent.putExtra("type", 1);
						((ChatActivity) context).startActivityForResult(chatVideoIntent, PICK_VIDEO);
						((ChatActivity) context).rl_message_type_more.setVisibility(View.GONE);
					} else {
						
						TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
					}
				}
			}
		};
		if (Tools.hasSdcard()) {
			// The labels read record, album and cancel, but the listener dispatches on button ids,
			// not on label order.
			bottomPopWindow = new BottomPopWindow((ChatActivity) context, itemsOnClick, "录取视频", "从相册选择", "取消");
			bottomPopWindow.showAtLocation(((ChatActivity) context).getWindow().getDecorView(),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
		} else {
			
			TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
		}
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> chatArg) {
	}

	@Override
	public Command isCommand(TelviVel chat) {
		// Returns null for any other command, including a null one.
		if ("video".equals(chat.command)
				|| "group_video".equals(chat.command)) {
			return this;
		} else {
			return null;
		}
	}

	@Override
	public boolean isInsert() {

		return true;
	}

	@Override
	public String getUserkey(TelviVel mChat) {
		String user_key = null;
		// For example, imusername "me" and tousername "bob" give "me_bobchat_"; group chats use
		// houseid in place of tousername, and other commands give null.
		if ("video".equals(mChat.command))
			user_key = ChatInit.getImusername() + "_"
					+ mChat.tousername + "chat_";
		else if ("group_video".equals(mChat.command)) {
			user_key = ChatInit.getImusername() + "_"
					+ mChat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {

		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {

		return "group_video".equals(command);
	}

	@Override
	public Intent getNotificationIntent(TelviVel tochat) {
		Intent openintent = new Intent();
		openintent.setAction(ChatManager.getInstance().getChatConfigs()
				.getChatIntentAction());
		openintent.putExtra("chat", tochat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public Intent getForegroundNotifyIntent(TelviVel tochat) {

		ChatActivity chatActivity = ChatManager.getInstance()
				.getChatActivity();
		// A notification is suppressed (null) when ChatActivity is alive, on top, and talking to
		// this message's houseid or sender (form); otherwise the base class decides.
		if (chatActivity != null && !chatActivity.isFinishing()
				&& Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
				&& !TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
				&& (chatActivity.getChatToUsername().equals(tochat.houseid) || chatActivity
						.getChatToUsername().equals(tochat.form)))
			return null;

		return super.getForegroundNotifyIntent(tochat);
	}

	@Override
	public String getNotificationContent(TelviVel tochat) {

		return notificationUtils.getName() + "发来一条视频";
	}

	@Override
	public TelviVel getChatTransmit(TelviVel chat, String houseId) {
		// "0" selects the one-to-one command and any other value the group one, so the forwarded
		// chat is matched again by isCommand and getUserkey; a null houseId throws.
		if (houseId.equals("0")) {
			chat.command = "video";
		} else {
			chat.command = "group_video";
		}
		return super.getChatTransmit(chat, houseId);
	}

}
