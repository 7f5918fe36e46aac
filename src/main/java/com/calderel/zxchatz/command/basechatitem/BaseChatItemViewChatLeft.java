/*
 * Binds one chat message into a message-row view, showing it as a plain text bubble, a link
 * preview card or an animated GIF sticker. initView looks up the child views, and initData needs
 * them, so it must run afterwards. initData runs the shared base binding, sets the text, then
 * hands off to onlyUrl, which picks the display mode and fills the matching views. Helper methods
 * attach a long-press copy/forward menu to the text and a touch listener to the link card. That
 * listener writes the last press position into fields shared by the class.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatCommonWebActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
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
 * 文本,回复
 */
@SuppressLint("NewApi")
public class BaseChatItemViewChatLeft extends BaseChatItemView{
	
	private TextView tv_chatcontent;
	private LinearLayout ll_message;
	
	private ImageView linkLogoImageView;
	private TextView linkTitleTextView, linkAddressTextView, linkAddressTextViewDes;
	private LinearLayout linkInfoLinearLayout;
	private ImageView superEmoji;
	/**
	 * Coordinates of the last ACTION_DOWN inside the link card, in view-local pixels, written by
	 * the touch listener set in dealTextLink.
	 */
	private int locationX = 0, locationY = 0;

	public BaseChatItemViewChatLeft(Context context) {
		super(context);
	}

	/**
	 * Inflates the layout with this view as root and attaches it, so the findViewById calls below
	 * search this row's own children.
	 */
	@Override
	public void initView(){
		getLayoutInflater().inflate(R.layout.telvivel_discut_text_left, this, true);
		super.initCommenView();
		tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
		// Inflated with no parent, so the popup content is not attached to this row.
		pop_text_action = LayoutInflater.from(context).inflate(R.layout.telvivel_chat_text_pop, null);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		
		linkInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_chat_link_info);
		linkLogoImageView = (ImageView) findViewById(R.id.iv_chat_link_logo);
		superEmoji = (ImageView) findViewById(R.id.iv_chat_super_emoji);
		linkTitleTextView = (TextView) findViewById(R.id.tv_chat_link_title);
		linkAddressTextView = (TextView) findViewById(R.id.tv_chat_link_address);
		linkAddressTextViewDes = (TextView) findViewById(R.id.tv_chat_link_address_des);
	}
	/**
	 * The text set here is only a first pass, because onlyUrl may replace it and change its
	 * movement method for the chosen display mode.
	 */
	@Override
	public void initData(final TelviVel chat, int position, List<TelviVel> mValues){
		super.initCommenData(chat, position, mValues, true);
		tv_chatcontent.setText(chat.message);
        // The view may hold plain text rather than a Spannable, and only a Spannable can have its
        // link spans restyled or receive clicks.
        if( tv_chatcontent.getText() instanceof Spannable){
        	TelviVelStringUtils.removeUnderlines((Spannable)tv_chatcontent.getText(),context);
        	tv_chatcontent.setMovementMethod(LinkMovementMethod.getInstance()) ;	
        }
        onlyUrl(chat);
        dealText(chat);
	}
	
	/**
	 * Chooses the display from three cases: the message is only a URL, the purpose is "emoji", or
	 * anything else. Each case sets the visibility of the bubble, card and sticker views so that a
	 * recycled row shows only one of them.
	 */
	private void onlyUrl(final TelviVel chat) {
		if(TelviVelUtils.isOnlyUrl(chat.message)) {
			superEmoji.setVisibility(View.GONE);
			// No preview JSON, or preview data identical to the raw text, means there is nothing
			// to show beyond the link itself.
			if(TelviVelStringUtils.isNullOrEmpty(chat.msgContent) || chat.msgContent.equals(chat.message)) {
				tv_chatcontent.setVisibility(View.VISIBLE);
				ll_message.setVisibility(View.VISIBLE);
				linkInfoLinearLayout.setVisibility(View.GONE);
				dealText(chat);
				// Mask value 1 is Linkify.WEB_URLS, so the URL becomes a tappable span.
				tv_chatcontent.setAutoLinkMask(1);
				tv_chatcontent.setText(chat.message);
		        if(tv_chatcontent.getText() instanceof Spannable){
		        	TelviVelStringUtils.removeUnderlines((Spannable)tv_chatcontent.getText(), chatActivity);
		        	tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
		        }
			} else {
				ParsedURLInfo parsedURLInfo;
				// If msgContent is not valid JSON for ParsedURLInfo, a fallback preview is built
				// with only the title set, which drives the next check into the plain-text branch.
				try {
					parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
				} catch (Exception e) {
					parsedURLInfo = new ParsedURLInfo();
					parsedURLInfo.title = chat.message;
					parsedURLInfo.pic = "";
					parsedURLInfo.desc = "";
				}
				// A preview whose title is the URL itself and which has no picture or description
				// adds nothing, so the URL is shown as colored text instead of a card.
				if(chat.message.equals(parsedURLInfo.title) && TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.pic) && TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
					tv_chatcontent.setVisibility(View.VISIBLE);
					ll_message.setVisibility(View.VISIBLE);
					linkInfoLinearLayout.setVisibility(View.GONE);
					dealText(chat);
					String fontHtml = "<font color=\"#72ACE3\">" + chat.message;
					tv_chatcontent.setText(Html.fromHtml(fontHtml));
			        if(tv_chatcontent.getText() instanceof Spannable){
			        	TelviVelStringUtils.removeUnderlines((Spannable)tv_chatcontent.getText(), chatActivity);
			        	tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
			        }
			        tv_chatcontent.setOnClickListener(new OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            }
				        });
				} else {
					// Card mode hides the text bubble, so the long-press menu from dealText does
					// not apply here.
					tv_chatcontent.setVisibility(View.GONE);
					ll_message.setVisibility(View.GONE);
					linkInfoLinearLayout.setVisibility(View.VISIBLE);
					dealTextLink(chat);
					if(!TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.pic)) {
						linkLogoImageView.setVisibility(View.VISIBLE);
						ImageUtils.setImage(parsedURLInfo.pic, R.drawable.telvivel_chat_default_link_logo, linkLogoImageView);
					} else {
						// The image is cleared before hiding so a recycled row does not keep an
						// older message's logo.
						linkLogoImageView.setImageDrawable(null);
						linkLogoImageView.setVisibility(View.GONE);
					}
					// The title is shown only when it differs from the URL and is non-empty, in
					// the address view, while the title view stays hidden.
					if(!chat.message.equals(parsedURLInfo.title) && !TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
						linkTitleTextView.setVisibility(View.GONE);
						linkAddressTextView.setVisibility(View.VISIBLE);
						String str = Html.fromHtml("<font color=\"#000000\">" +parsedURLInfo.title).toString();
						// Titles over 7 characters are cut, so a 10-character title shows its
						// first 7 characters followed by "...".
						if(str.length() > 7) {
							linkAddressTextView.setText(str.substring(0, 7)+"...");
						} else {
							linkAddressTextView.setText(str);
						}
					} else {
						linkAddressTextView.setVisibility(View.GONE);
					}
					if(!TelviVelStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
						linkAddressTextViewDes.setVisibility(View.VISIBLE);
						String st=parsedURLInfo.desc;
						// Descriptions over 8 characters are cut the same way, to 8 characters
						// plus "...".
						if(st.length()>8){
							linkAddressTextViewDes.setText(st.substring(0, 8)+"...");
							}else {
								linkAddressTextViewDes.setText(st);
						}
						
					} else {
						// With no description, the raw URL fills the description line.
						linkAddressTextViewDes.setVisibility(View.VISIBLE);
						linkAddressTextViewDes.setText(chat.message);
					}
					// The logo view is stored as the tag so the click handler can reach it through
					// v.getTag().
					linkInfoLinearLayout.setTag(linkLogoImageView);
					linkInfoLinearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A snapshot of the logo is taken from the drawing cache; if that
							// fails, bitmap stays null and the page still opens.
							Bitmap bitmap = null;
							try {
								ImageView mIv =  (ImageView) v.getTag();
								mIv.buildDrawingCache();
								bitmap = mIv.getDrawingCache();
							} catch (Exception e1) {
							}
							// msgContent is parsed again on click rather than captured earlier,
							// and the description falls back to the URL when empty.
							String title = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).title;
							String pic_url = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).pic;
							String content = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class).desc;
							if(TelviVelStringUtils.isNullOrEmpty(content)) {
								content = chat.message;
							}
			                Intent intent = new Intent();
			                intent.setClass(chatActivity, ChatCommonWebActivity.class);		
							intent.putExtra("chatCommonUrl", chat.message);
							intent.putExtra("chatTitle", title);
							intent.putExtra("chatPicUrl", pic_url);
							intent.putExtra("content", content);
							// The snapshot is passed as a Parcelable extra, which may be null.
							intent.putExtra("bitmap" , bitmap);
			               	chatActivity.startActivity(intent);
						}
					});
				}
			}
		} else if (chat.purpose != null && chat.purpose.equals("emoji")) {
			if (chat.message.contains("送鲜花")) {
				tv_chatcontent.setVisibility(View.GONE);
				ll_message.setVisibility(View.GONE);
				linkInfoLinearLayout.setVisibility(View.GONE);
				superEmoji.setVisibility(View.VISIBLE);
				Glide.with(context).load(Integer.valueOf(R.drawable.superemoji_001)).asGif().centerCrop().crossFade().into(superEmoji);
			} else if (chat.message.contains("扔鸡蛋")) {
				tv_chatcontent.setVisibility(View.GONE);
				ll_message.setVisibility(View.GONE);
				linkInfoLinearLayout.setVisibility(View.GONE);
				superEmoji.setVisibility(View.VISIBLE);
				Glide.with(context).load(Integer.valueOf(R.drawable.superemoji_002)).asGif().centerCrop().crossFade().into(superEmoji);
			} else {
				superEmoji.setVisibility(View.GONE);
				tv_chatcontent.setVisibility(View.VISIBLE);
				ll_message.setVisibility(View.VISIBLE);
				linkInfoLinearLayout.setVisibility(View.GONE);
			}
		} else {
			// Default path: an ordinary text message, with links and phone numbers detected and
			// emoji codes drawn as images.
			superEmoji.setVisibility(View.GONE);
			tv_chatcontent.setVisibility(View.VISIBLE);
			ll_message.setVisibility(View.VISIBLE);
			linkInfoLinearLayout.setVisibility(View.GONE);
			dealText(chat);
			// 正则表达式
			String regex = ".*\\d{7,}.*";
			// 用正则表达式编译/创建模式
			Pattern pt = Pattern.compile(regex, Pattern.DOTALL);
			// Without any web markers, a 7-digit run enables mask 4 (Linkify.PHONE_NUMBERS);
			// otherwise auto-linking is turned off.
			if (!chat.message.toString().contains("http:") && !chat.message.toString().contains("https:") && !chat.message.toString().contains("www.")) {
				// 通过pattern.matcher(model)可以获得Matcher对象
				// 该对象直观的表示用该pattern来匹配/查找/替换传入的字符串的一些操作
				Matcher mt = pt.matcher(chat.message);
				if (mt.matches()) {
					tv_chatcontent.setAutoLinkMask(4);
				} else {
					tv_chatcontent.setAutoLinkMask(0);
				}
			} else {
				if (chat.message.toString().contains("http:")) {
					if(!chat.message.contains(" http:")) {
						chat.message = chat.message.replace("http:", " http:");
					}
				} else if (chat.message.toString().contains("https:")) {
					if(!chat.message.contains(" https:")) {
						chat.message = chat.message.replace("https:", " https:");
					}
				} else if (chat.message.toString().contains("www.")) {
					if(!chat.message.contains(" www.")) {
						chat.message = chat.message.replace("www.", " www.");
					}
				}
				// Mask value 1 is Linkify.WEB_URLS.
				tv_chatcontent.setAutoLinkMask(1);
			}
			// Emoji codes become <img src='ID'/> tags, each replaced below by an image span
			// covering the tag's characters.
			String emojiStr = EmojiUtils.replaceEmojiStr(chat.message);
			Spannable span = new SpannableStringBuilder(emojiStr);
			try {
				// Every emoji is drawn as a square, picWidth on each side, based on the text view.
				int picWidth = (int) EmojiUtils.measurePicWidth(tv_chatcontent);
				Pattern p = Pattern.compile("<img src='(\\d+)'/>");
				Matcher m = p.matcher(emojiStr);
				while(m.find()){
					// The captured digits are used directly as a drawable resource id, and
					// isEmojiValid must accept it first.
					int id = Integer.parseInt(m.group(1));
					if(EmojiUtils.isEmojiValid(id)){
						Drawable b = context.getResources().getDrawable(id);
						b.setBounds(0, 0, picWidth, picWidth);
						span.setSpan(new ImageSpan(b), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				TelviVelUtilsLog.e("cga","解析替换表情出错");
			}
			tv_chatcontent.setText(span);
			if(tv_chatcontent.getText() instanceof Spannable){
        		TelviVelStringUtils.removeUnderlines((Spannable)tv_chatcontent.getText(), context);
				tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());	
			}
		}
	}

	/**
	 * Gives the text bubble a long-press menu. The first item copies chat.message as plain text
	 * with no label, and the second passes the message to transmit.
	 */
	private void dealText(final TelviVel chat) {
		tv_chatcontent.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopWindow(new String[] { "复制", "转发" }, true,
						new MessagePopupWindowListener() {
							@Override
							public void onItemClick(String item) {
								if ("复制".equals(item)) {
									@SuppressWarnings("deprecation")
									ClipboardManager clipboardManager = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboardManager.setPrimaryClip(ClipData.newPlainText(null, chat.message));
								}else if ("转发".equals(item)) {
									transmit(chat);
								}
							}
						});
				// Returning true consumes the long press, so no click follows it.
				return true;

			}
		});
	}
	
	/**
	 * Only records where a press began on the card; the card's click listener handles opening the
	 * page.
	 */
	private void dealTextLink(final TelviVel chat) {
		linkInfoLinearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: 
	            	locationX = (int) event.getX();
	            	locationY = (int) event.getY();
	                break;
				}
				// Returning false leaves the event unconsumed, so the card's OnClickListener still
				// receives the tap.
				return false;
			}
		});
	}
}
