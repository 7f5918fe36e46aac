/*
 * Shows a text chat message in one of two forms: a text bubble with auto-links and emoji images,
 * or a link card built from the JSON metadata in msgContent. initView must run first, since it
 * binds the views that initData and its helpers fill. initData sets the raw message, and onlyUrl
 * then picks the form, overwriting the text and visibility. Each branch also re-registers the
 * long-click copy/forward menu through dealText. The card branch records touch-down coordinates in
 * locationX/locationY, and clicking the card opens ChatCommonWebActivity with the URL, title,
 * picture and description.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatCommonWebActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.TelviVelUtilsLog;
import com.calderel.telvivel.entity.ParsedURLInfo;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.EmojiUtils;
import com.calderel.telvivel.utils.LinkMovementClickMethod;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从新封装文本聊天信息对象
 */
@SuppressLint("NewApi")
public class BaseChatItemViewChatRight extends BaseChatItemView {

	private TextView tv_chatcontent;
	private LinearLayout linkInfoLinearLayout;
	private LinearLayout ll_message;
	private ImageView linkLogoImageView;
	private TextView linkTitleTextView;
	private TextView linkAddressTextView;
	private TextView linkAddressTextViewDes;

	private int locationX = 0;
	private int locationY = 0;

	/**
	 * Read from the ChatManager singleton's configs once, when each item view is constructed.
	 */
	Class<?> chatUserDetailAgentActivity = ChatManager.getInstance().getChatConfigs().getChatUserDetailActivity();

	public BaseChatItemViewChatRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_discut_text_right, this, true);
		super.initCommenView();
		tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
		// Inflated with no parent, so this popup content view is not attached to the item's own
		// hierarchy.
		pop_text_action = LayoutInflater.from(context).inflate(R.layout.telvivel_chat_text_pop, null);
		linkInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_chat_link_info);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		linkLogoImageView = (ImageView) findViewById(R.id.iv_chat_link_logo);
		linkTitleTextView = (TextView) findViewById(R.id.tv_chat_link_title);
		linkAddressTextView = (TextView) findViewById(R.id.tv_chat_link_address);
		linkAddressTextViewDes = (TextView) findViewById(R.id.tv_chat_link_address_des);
	}

	@Override
	public void initData(final TelviVel chat, int position, List<TelviVel> mValues) {
		super.initCommenData(chat, position, mValues, false);
		tv_chatcontent.setText(chat.message);
		// Underlines are removed and link clicks enabled only when the view holds a Spannable.
		// onlyUrl below replaces this text in every branch.
		if (tv_chatcontent.getText() instanceof Spannable) {
			TelviVelStringUtils.removeUnderlines((Spannable) tv_chatcontent.getText(), context);
			tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance());
		}
		onlyUrl(chat);

		dealText(chat);
	}

	/**
	 * Picks the card form only when isOnlyUrl holds and msgContent is non-empty and differs from
	 * the message. An unparseable or metadata-free msgContent falls back to blue link text. Any
	 * other message goes through the emoji and auto-link path.
	 */
	private void onlyUrl(final TelviVel chat) {
		if (TelviVelUtils.isOnlyUrl(chat.message)) {
			if (!TelviVelStringUtils.isNullOrEmpty(chat.msgContent) && !chat.msgContent.equals(chat.message)) {
				ParsedURLInfo parsedURLInfo;
				try {
					// If parsing throws, the fallback copies the message as the title and leaves
					// pic and desc empty. That exactly meets the plain-text test below, so bad
					// JSON never produces a card.
					parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
				} catch (Exception e) {
					parsedURLInfo = new ParsedURLInfo();
					parsedURLInfo.title = chat.message;
					parsedURLInfo.pic = "";
					parsedURLInfo.desc = "";
				}

				// The metadata adds nothing when the title equals the URL and there is no picture
				// or description. The URL is then shown as colored text instead of a card.
				if (chat.message.equals(parsedURLInfo.title) && TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.pic)
						&& TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
					tv_chatcontent.setVisibility(View.VISIBLE);
					ll_message.setVisibility(View.VISIBLE);
					linkInfoLinearLayout.setVisibility(View.GONE);

					dealText(chat);
					String fontHtml = "<font color=\"#72ACE3\">" + chat.message;
					tv_chatcontent.setText(Html.fromHtml(fontHtml));
					if (tv_chatcontent.getText() instanceof Spannable) {
						TelviVelStringUtils.removeUnderlines((Spannable) tv_chatcontent.getText(), chatActivity);
						tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
					}
					// The empty listener still makes the text view clickable, since
					// setOnClickListener sets that flag.
					tv_chatcontent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

				} else {
					tv_chatcontent.setVisibility(View.GONE);
					ll_message.setVisibility(View.GONE);
					linkInfoLinearLayout.setVisibility(View.VISIBLE);

					dealTextLink(chat);
					// The image view is cleared when there is no picture so that no previously
					// loaded logo stays visible.
					if (!TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.pic)) {
						linkLogoImageView.setVisibility(View.VISIBLE);
						ImageUtils.setImage(parsedURLInfo.pic, R.drawable.telvivel_chat_default_link_logo, linkLogoImageView);
					} else {
						linkLogoImageView.setImageDrawable(null);
						linkLogoImageView.setVisibility(View.GONE);
					}
					// The title shows only when it is non-empty and differs from the URL, and it
					// goes into the address view. Html.fromHtml(...).toString() drops the font
					// tag, so only visible characters count: "Example Domain" becomes "Example..."
					// (first 7 characters).
					if (!chat.message.equals(parsedURLInfo.title)
							&& !TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
						linkTitleTextView.setVisibility(View.GONE);
						linkAddressTextView.setVisibility(View.VISIBLE);
						String str = Html.fromHtml("<font color=\"#000000\">" + parsedURLInfo.title).toString();
						if (str.length() > 7) {
							linkAddressTextView.setText(str.substring(0, 7) + "...");
						} else {
							linkAddressTextView.setText(str);
						}

					} else {
						linkAddressTextView.setVisibility(View.GONE);
					}
					if (!TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
						linkAddressTextViewDes.setVisibility(View.VISIBLE);
						String st = parsedURLInfo.desc;
						// Descriptions longer than 8 characters are cut to 8 plus "...", e.g. "A
						// short page" becomes "A short ...". With no description, the raw URL is
						// shown instead.
						if (st.length() > 8) {
							linkAddressTextViewDes.setText(st.substring(0, 8) + "...");
						} else {
							linkAddressTextViewDes.setText(st);
						}
					} else {
						linkAddressTextViewDes.setVisibility(View.VISIBLE);
						linkAddressTextViewDes.setText(chat.message);
					}
					// The logo view travels as the tag so the click listener can read its drawing
					// cache. If that throws, bitmap stays null and is still passed as an extra.
					linkInfoLinearLayout.setTag(linkLogoImageView);
					linkInfoLinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bitmap bitmap = null;
							try {
								ImageView mIv = (ImageView) v.getTag();
								mIv.buildDrawingCache();
								bitmap = mIv.getDrawingCache();
							} catch (Exception e) {
							}
							// Title, picture and description are parsed again from msgContent at
							// click time. The description falls back to the URL when empty.
							String title = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).title;
							String pic_url = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).pic;
							String content = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).desc;
							if (TelviVelStringUtils.isNullOrEmpty(content)) {
								content = chat.message;
							}
							Intent intent = new Intent();
							intent.setClass(chatActivity, ChatCommonWebActivity.class);
							intent.putExtra("chatCommonUrl", chat.message);
							intent.putExtra("chatTitle", title);
							intent.putExtra("chatPicUrl", pic_url);
							intent.putExtra("content", content);
							intent.putExtra("bitmap", bitmap);
							chatActivity.startActivity(intent);
						}
					});
				}
			} else {

				// Here msgContent is empty or equal to the message, so the URL is shown as
				// ordinary auto-linked text.
				tv_chatcontent.setVisibility(View.VISIBLE);
				ll_message.setVisibility(View.VISIBLE);
				linkInfoLinearLayout.setVisibility(View.GONE);

				dealText(chat);
				tv_chatcontent.setAutoLinkMask(Linkify.WEB_URLS);
				tv_chatcontent.setText(chat.message);
				if (tv_chatcontent.getText() instanceof Spannable) {
					TelviVelStringUtils.removeUnderlines((Spannable) tv_chatcontent.getText(), chatActivity);
					tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
				}
			}
		} else {

			tv_chatcontent.setVisibility(View.VISIBLE);
			ll_message.setVisibility(View.VISIBLE);
			linkInfoLinearLayout.setVisibility(View.GONE);

			dealText(chat);
			// With DOTALL, this matches any message containing a run of at least 7 digits, even
			// across line breaks. For example, "call 1234567" enables phone-number linking.
			String regex = ".*\\d{7,}.*";
			Pattern pt = Pattern.compile(regex, Pattern.DOTALL);
			if (chat.message.toString().contains("http:") || chat.message.toString().contains("https:")
					|| chat.message.toString().contains("www.")) {
				if (chat.message.toString().contains("http:")) {
					if (!chat.message.contains(" http:")) {
						chat.message = chat.message.replace("http:", " http:");
					}
				} else if (chat.message.toString().contains("https:")) {
					if (!chat.message.contains(" https:")) {
						chat.message = chat.message.replace("https:", " https:");
					}
				} else if (chat.message.toString().contains("www.")) {
					if (!chat.message.contains(" www.")) {
						chat.message = chat.message.replace("www.", " www.");
					}
				}
				tv_chatcontent.setAutoLinkMask(Linkify.WEB_URLS);
			} else {
				if (pt.matcher(chat.message).matches()) {
					tv_chatcontent.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				} else {
					tv_chatcontent.setAutoLinkMask(0);
				}
			}
			// Each <img src='N'/> tag in the converted string becomes a square ImageSpan, with N
			// taken as a drawable resource id and the side measured from the text view. Ids
			// rejected by isEmojiValid keep their raw tag. Any exception leaves the spans set so
			// far and shows the rest as text.
			String emojiStr = EmojiUtils.replaceEmojiStr(chat.message);
			Spannable span = new SpannableStringBuilder(emojiStr);
			try {
				float f = EmojiUtils.measurePicWidth(tv_chatcontent);
				int picWidth = (int) f;
				String regexs = "<img src='(\\d+)'/>";
				Pattern p = Pattern.compile(regexs);
				Matcher matcher = p.matcher(emojiStr);
				while (matcher.find()) {
					int id = Integer.parseInt(matcher.group(1));
					if (EmojiUtils.isEmojiValid(id)) {
						Drawable b = context.getResources().getDrawable(id);
						b.setBounds(0, 0, picWidth, picWidth);
						span.setSpan(new ImageSpan(b), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				TelviVelUtilsLog.e("cga", "解析替换表情出错");
			}
			tv_chatcontent.setText(span);
			if (tv_chatcontent.getText() instanceof Spannable) {
				TelviVelStringUtils.removeUnderlines((Spannable) tv_chatcontent.getText(), context);
				tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
			}
		}
	}

	/** 记录链接区域按下时的位置 */
	private void dealTextLink(final TelviVel chat) {
		linkInfoLinearLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					locationX = (int) event.getX();
					locationY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});
	}

	/** 处理文本长按事件 */
	private void dealText(final TelviVel chat) {
		// Copy puts chat.message on the clipboard as plain text, and forward hands the message to
		// transmit. Returning true stops the long press from also counting as a click.
		tv_chatcontent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showPopWindow(new String[] { "复制", "转发" }, false, new MessagePopupWindowListener() {

					@Override
					public void onItemClick(String item) {
						if ("复制".equals(item)) {
							// 得到剪贴板管理器
							ClipboardManager clipboardManager = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setPrimaryClip(ClipData.newPlainText(null, chat.message));

						} else if ("转发".equals(item)) {
							transmit(chat);
						}
					}
				});
				return true;
			}
		});
	}

	/**
	 * Its onLongClick returns true, which marks the long click as handled and does nothing else.
	 */
	private final class TextAndLinkLongClickListener implements OnLongClickListener {

		private TelviVel chat;
		private int longClickType;

		public TextAndLinkLongClickListener(TelviVel chat, int type) {
			this.chat = chat;
			this.longClickType = type;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}

	}

}
