/*
 * Builds the one-line preview text shown under a conversation in the chat list. The preview takes
 * an optional prefix (draft or @-mention), the sender name in group chats and the last message.
 * Emoji image tags in the message are turned into inline drawables. Link-only messages show the
 * title from the JSON in msgContent instead.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.TelviVelUtilsLog;
import com.calderel.telvivel.utils.EmojiUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BaseChatListItemViewChat extends BaseChatListItemView{

	private TextView tv_message;
	/**
	 * The text width available for the preview: screen width minus 84dp. initData uses it to cut
	 * the message to what fits.
	 */
	private int width;

	public BaseChatListItemViewChat(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setTextColor(Color.parseColor("#8D9496"));
		tv_message.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		width = context.getResources().getDisplayMetrics().widthPixels - TelviVelUtils.dip2px(tv_message.getContext(), 84);
		return tv_message;
	}
	
	@Override
	public void initData(TelviVel chatItem, int position, List<TelviVel> mValues) {
		// Cleared first because the view is reused; an empty message, or a non-chat item, leaves
		// it blank.
		tv_message.setText("");
		if (!TelviVelStringUtils.isNullOrEmpty(chatItem.message)) {
			String atmeStr = "";
			String name = "";
			if (chatItem.isdraft == 1) {
				// The draft marker may be overwritten below by the @-me marker, so @-me wins when
				// both apply.
				atmeStr = "[ 草稿 ]";
			}
			if (Tools.isChat(chatItem)) {
				if (Tools.isOnlyUrl(chatItem.message)) {
					try {
						// The title comes from msgContent parsed as JSON. A missing key or invalid
						// JSON falls back to the raw message text.
						JSONObject js = new JSONObject(chatItem.msgContent);
						String title = js.getString("title");
						
						tv_message.setText(new StringBuilder(atmeStr).append(name).append("[链接]"+title).toString());
					
					} catch (Exception e) {
						e.printStackTrace();
						tv_message.setText(chatItem.message);
					}
				} else {
					if (chatItem.isAtMe == 1) {
						atmeStr = "[有人@我]";
					}
					if (Tools.isGroupChat(chatItem)) {
						name = Tools.getNickName(chatItem, context) + ":";
					}
					
					String messageStr = EmojiUtils.replaceEmojiStr(chatItem.message);
					// 截取能在控件宽度内显示的部分
					messageStr = EmojiUtils.getShowStrings(tv_message, width, atmeStr, name, messageStr);
					
					Spannable span = null;
					try {
						span = new SpannableStringBuilder(messageStr);
						if (!TelviVelStringUtils.isNullOrEmpty(atmeStr)) {
							// Colours the first atmeStr.length() characters red, covering the
							// prefix at the start of the text.
							span.setSpan(new ForegroundColorSpan(Color.RED), 0, atmeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Matches tags such as <img src='123'/> and captures the digits as a
						// drawable resource id. Ids that fail isEmojiValid stay as plain text.
						String regex = "<img src='(\\d+)'/>";			// 正则提取resourceId的字符串
						int size = (int) EmojiUtils.measurePicWidth(tv_message);		// 获取表情的尺寸
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(messageStr);
						while (matcher.find()) {
							int resourceId = Integer.parseInt(matcher.group(1));
							if (EmojiUtils.isEmojiValid(resourceId)) {
								Drawable d = context.getResources().getDrawable(resourceId);
								// Each emoji drawable is a square sized from the measured picture
								// width of the text view.
								d.setBounds(0, 0, size, size);
								span.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						TelviVelUtilsLog.e("cga", "解析替换表情出错");
					}

					// span is null only if building it threw. In that case the unstyled prefix,
					// name and original message are shown.
					tv_message.setText(span == null ? new StringBuilder(atmeStr).append(name).append(chatItem.message).toString() : span);
				}
				
				// The identity icon is shown only for one-to-one chats.
				if (!Tools.isGroupChat(chatItem)) {
					showIdentityIcon(chatItem);
				}
			}
		}
	}
}
