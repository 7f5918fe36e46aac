/*
 * Shows the signed-in user's notifications of three types in one paged list. onCreate calls
 * cdb.update with 1 for each type and reads every row once to get a total in count. intdata then
 * fills mList with pages of 50 rows per type, and MyAdapter draws mList. Scrolling to the end runs
 * onLoadMore, which appends the next page until mList holds count rows. A long press opens a
 * delete/copy popup, and a tap on a row or its link marks the row opened.
 */
package com.telvivel.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.hc.WebWindowActivity;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.zxbxlist.XListView;
import com.solvivo.home.R;
import com.telvivel.entity.ChatNotificationDB;
import com.telvivel.manager.ChatNotificationDbData;
import com.telvivel.manager.ChatNotificationDbData.NotifyTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统通知
 * 
 */
public class SystemMessageActivity extends ZXBBaseActivity implements XListView.IXListViewListener{
	private ChatNotificationDbData cdb;
	private MyAdapter adapter;
	private XListView xlv;
	private View pop_pic_action;
	/**
	 * Set only when the starting intent has the system-message action; goBack then reopens
	 * MainTabActivity before finishing.
	 */
	private boolean isFromNotifc;
	/**
	 * Rows the adapter draws. Within each page they are ordered jiajuyun_faqs, then jjy_txqkxuyue,
	 * then zxb_secretary.
	 */
	private List<ChatNotificationDB> mList = new ArrayList<ChatNotificationDB>();
	/**
	 * list, alists and qlists hold one page of each type and are overwritten for every page read.
	 */
	private List<ChatNotificationDB> list = new ArrayList<ChatNotificationDB>();
    private List<ChatNotificationDB> alists = new ArrayList<ChatNotificationDB>();
    private List<ChatNotificationDB> qlists = new ArrayList<ChatNotificationDB>();
	/**
	 * Total rows across the three types, read in onCreate and lowered by one per delete;
	 * onLoadMore compares it with mList.size().
	 */
	private int count;
	/**
	 * Highest page loaded so far. intdata reloads pages 1 to this value.
	 */
	private int page=1;
	/**
	 * slist, alist and qlist hold every row of each type and are used only to compute count.
	 */
	private List<ChatNotificationDB> slist= new ArrayList<ChatNotificationDB>();
	private List<ChatNotificationDB> alist= new ArrayList<ChatNotificationDB>();
	private List<ChatNotificationDB> qlist= new ArrayList<ChatNotificationDB>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists from API 21. The translucent flag is cleared and the
		// bar-background flag added so that the colour takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff0875e7);
		}
		setView(R.layout.notification_zxb);
		setLeft1("返回");
		setTitle("系统消息");
		// xlv must be found before intdata, which shows or hides it.
		iniView();
		if("com.solvivo.intent.systemmsg".equals(getIntent().getAction())){
			isFromNotifc = true;
		}
		cdb = new ChatNotificationDbData(mContext);
		cdb.update(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo().PassportID, 1);
		cdb.update(NotifyTypeEnum.jiajuyun_faqs, mApp.getUserInfo().PassportID, 1);
		cdb.update(NotifyTypeEnum.jjy_txqkxuyue, mApp.getUserInfo().PassportID, 1);
		alist = cdb.getNotificationList(NotifyTypeEnum.jiajuyun_faqs,mApp.getUserInfo().PassportID);
		qlist = cdb.getNotificationList(NotifyTypeEnum.jjy_txqkxuyue,mApp.getUserInfo().PassportID);
		slist = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo().PassportID);
		// Example: 120 secretary, 30 faqs and 0 other rows give 150. Pages of 50 load 80 rows,
		// then 130, then 150, and the next scroll finds no more.
		count = slist.size()+alist.size()+qlist.size();
		// The adapter must exist before intdata, which calls notifyDataSetChanged on it.
		adapter = new MyAdapter();
		mList.clear();
		intdata();
		xlv.setAdapter(adapter);

	}
	/**
	 * This reloads pages 1..page and replaces mList, so after a delete the earlier pages stay and
	 * the next page starts where the list ends.
	 */
	private void intdata() {
		mList.clear();
		for (int p = 1; p <= page; p++) {
			list = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo().PassportID,p,50);
			alists=cdb.getNotificationList(NotifyTypeEnum.jiajuyun_faqs,mApp.getUserInfo().PassportID, p, 50);
			qlists=cdb.getNotificationList(NotifyTypeEnum.jjy_txqkxuyue,mApp.getUserInfo().PassportID,p,50);
			mList.addAll(alists);
			mList.addAll(qlists);
			mList.addAll(list);
		}
		// Deleting the last row also takes this branch, which swaps the list for the empty
		// placeholder.
		if (mList.size()==0) {
			loadDataEmpty("您暂时没有消息", R.drawable.telvivel_nodata);
			xlv.setVisibility(View.GONE);
		}else {
			xlv.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

	}

	private void iniView() {
		
		xlv = (XListView) findViewById(R.id.xlv);
	
		// The popup content is inflated once and reused. Each popup reassigns its click listeners,
		// so they act on the row that was last long-pressed.
		pop_pic_action = LayoutInflater.from(this).inflate(R.layout.chat_pic_pop_zxb, null);
		
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		xlv.setXListViewListener(this);
		// Pull-to-refresh is off and onRefresh only stops the indicator. Load-more is on and
		// drives onLoadMore.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
	}
	private int picHeight;
	private int picWidth;
	private int height;
	private int width;

	/**
	 * Centres the popup horizontally over the pressed view and places it just above that view.
	 * Example: a 300x60 view and a 100x40 popup give offsets 100 and -100.
	 */
	protected void showPasteTextActionPop(View v,final ChatNotificationDB detail) {

		picWidth = v.getWidth();
		picHeight = v.getHeight();
		
		// Being focusable, and having a background drawable, lets a touch outside the popup
		// dismiss it.
		final PopupWindow mPopPicAction = new PopupWindow(pop_pic_action, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		mPopPicAction.setBackgroundDrawable(new ColorDrawable(0));
		mPopPicAction.setOutsideTouchable(true);
		// Measuring with UNSPECIFIED gives the popup's natural size before it is first shown, so
		// the offsets below can be computed.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		pop_pic_action.measure(w, h);
		height = pop_pic_action.getMeasuredHeight();
		width = pop_pic_action.getMeasuredWidth();
		mPopPicAction.showAsDropDown(v, picWidth/2-width/2, -(picHeight+height));
		mPopPicAction.update();
		
		LinearLayout reverseLayout = (LinearLayout) pop_pic_action.findViewById(R.id.telvivel_chat_pop_pic_reverse);
		LinearLayout saveLayout = (LinearLayout) pop_pic_action.findViewById(R.id.telvivel_chat_pop_pic_save);
		final ClipboardManager mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 	
		
		// Deletes the row by id, lowers count to match, and rebuilds mList through intdata so that
		// the page boundaries follow the database.
		reverseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				cdb.deletefromId(detail.getId());
				count--;
				intdata();
				Utils.toast(mContext, "删除成功!");
			}
		});
		
		// Puts the message text on the clipboard as plain text.
		saveLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				ClipData clipData = ClipData.newPlainText("SystemMessage", detail.getMessage());  
				mTextClipboardManager.setPrimaryClip(clipData);
				Utils.toast(mContext, "复制成功!");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainTabActivity forward instead of stacking a
	 * new one. The flag is reset so a second call only finishes.
	 */
	private void goBack() {
		if (isFromNotifc) {
			isFromNotifc = false;
			Intent openintent = new Intent(SystemMessageActivity.this, MainTabActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}

	/**
	 * Binds mList rows to notification_item_zxb views. Recycled views keep their ViewHolder in the
	 * tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private String time1;
		private String time2;

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_item_zxb, null);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) convertView.findViewById(R.id.tv_notification_sys);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
				holder.iv1  = convertView.findViewById(R.id.iv1);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ChatNotificationDB detail = mList.get(position);

			// Formats the message time through StringUtils.getGeLinNiTime for the date label.
			String createtime = StringUtils.getGeLinNiTime(detail.getMessagetime().toString());
			holder.tv_date.setText(createtime);
			
			int start = 0;
			String messageStr = detail.getMessage();
			// When no URL is found, urlStr is "" and start stays 0, so the span covers 0..0 and
			// nothing is clickable. The span starts where the matched URL itself occurs in the
			// text.
			final String urlStr = getCompleteUrl(messageStr);
			if(!StringUtils.isNullOrEmpty(urlStr)){
				start = messageStr.indexOf(urlStr);
			}
			int end = start + urlStr.length();
			SpannableString spString = new SpannableString(messageStr);
			// Tapping the link opens it in WebWindowActivity and, if the row is unopened, marks it
			// opened.
			spString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#228ce2"));
					ds.setUnderlineText(false);
				}
			
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(SystemMessageActivity.this, WebWindowActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("isshare", false);
					intent.putExtra("url", urlStr);
					startActivity(intent);
					// Updating both the database and the in-memory row hides the dot at once,
					// without reloading.
					if (detail.getIsOpen()==0) {
						cdb.updateNewNotify(detail.getId());
						mList.get(position).setIsOpen(1);
						adapter.notifyDataSetChanged();
					}
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_notification.setText(spString);
			// ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
			holder.tv_notification.setMovementMethod(LinkMovementMethod.getInstance());
			// Reset on every bind because views are recycled. Only the last position turns it back
			// on below.
			holder.iv1.setVisibility(View.GONE);
			if (detail.getIsOpen()==0) {
				holder.iv_dot.setVisibility(View.VISIBLE);
			}else{
				holder.iv_dot.setVisibility(View.GONE);
			}
			// A tap anywhere on the text marks the row opened. A jiajuyun_faqs row also opens the
			// question page.
			holder.tv_notification.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (detail.getIsOpen()==0) {
						cdb.updateNewNotify(detail.getId());
						mList.get(position).setIsOpen(1);
						adapter.notifyDataSetChanged();
					}
					if("jiajuyun_faqs".equals(detail.getPurpose())){
						Intent intent = new Intent(SystemMessageActivity.this, BaseWebActivity.class);
						intent.putExtra("url", UtilsLog.HTTP_ASK);
						intent.putExtra("title", "问答");
						startActivity(intent);
					}
				}
			});
			if (position==mList.size()-1) {
				holder.iv1.setVisibility(View.VISIBLE);
			}
			holder.tv_notification.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showPasteTextActionPop(v, detail);
					// Returning true consumes the long press so the click does not also fire.
					return true;
				
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tv_date;
			private TextView tv_notification;
			private ImageView img;
			private ImageView iv_dot;
			private View iv1;
		}
	}
	public static String getCompleteUrl(String text) {
		Pattern p = Pattern
				.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(text);
		boolean found = matcher.find();
		if (found && (text.contains("https://")||text.contains("http://"))) {
			return matcher.group();
		}else {
			return "";
		}
	}
	@Override
	public void onLoadMore() {
		// There are no more pages only when the loaded rows equal the total counted in onCreate.
		// Deleting a row lowers count by one as well.
		if (count==mList.size()) {
			Utils.toast(this, "暂无更多消息!");
			xlv.stopLoadMore();
		}else {
			// page is raised before the three reads, so they fetch the page after the last one
			// loaded.
			page++;
			xlv.stopLoadMore();
			list = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo().PassportID,page,50);
			alists=cdb.getNotificationList(NotifyTypeEnum.jiajuyun_faqs,mApp.getUserInfo().PassportID, page, 50);
			qlists=cdb.getNotificationList(NotifyTypeEnum.jjy_txqkxuyue,mApp.getUserInfo().PassportID,page,50);
			// Appended in the same type order intdata uses, so a later reload rebuilds the same
			// sequence.
			mList.addAll(alists);
			mList.addAll(qlists);
			mList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh() {
		xlv.stopRefresh();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows from mList without querying the database again, so changes made
		// elsewhere appear only after a reload.
		adapter.notifyDataSetChanged();
	}
}
