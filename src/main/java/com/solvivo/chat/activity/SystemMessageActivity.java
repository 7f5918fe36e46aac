/*
 * Shows the current user's zxb_secretary notifications, read from local storage through
 * ChatNotificationDbData, as a list that grows 50 rows at a time. onCreate reads the full list
 * once to get the total count. intdata then fills mList with the first page*50 rows, and
 * onLoadMore appends the next page until mList reaches that count. Each row turns an http or https
 * link in its text into a tappable span that opens WebWindowActivity, shows a dot until the row is
 * opened, sends a tap to a details screen chosen by getTaked, and on long press offers delete or
 * copy in a popup. A delete keeps count and mList in step by lowering count and reloading through
 * intdata.
 */
package com.solvivo.chat.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.chat.manager.ChatNotificationDbData;
import com.solvivo.chat.manager.ChatNotificationDbData.NotifyTypeEnum;
import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.EbsNonlocalActivity;
import com.solvivo.jc.activity.EopCustomerDetailsNewActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.activity.NonnativeDetailsActivity;
import com.solvivo.jc.activity.WebWindowActivity;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemMessageActivity extends BaseActivity implements XListView.XListViewListener{
	/**
	 * mList backs the adapter, list holds only the last batch read from the database, and slist
	 * holds the full list read in onCreate.
	 */
	private List<ChatNotificationDB> mList = new ArrayList<ChatNotificationDB>();
	private XListView xlv;
	private ChatNotificationDbData cdb;
	private MyAdapter adapter;
	private List<ChatNotificationDB> list = new ArrayList<ChatNotificationDB>();
	/**
	 * Number of 50-row pages loaded so far; intdata reads page*50 rows, so page must stay at least
	 * 1 for it to read anything.
	 */
	private int page = 1;
	private List<ChatNotificationDB> slist = new ArrayList<ChatNotificationDB>();
	private int count;
	/**
	 * A single inflated popup view is reused by every long press, and its button listeners are set
	 * again on each show so they act on the row last pressed.
	 */
	private View pop_pic_action;
	private int picWidth;
	private int picHeight;
	private int height;
	private int width;
	private boolean isFromNotifc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.notification);
		setLeft1("返回");
		setTitle("系统消息");
		iniView();
		// This action marks an opening from a system notification, which changes what goBack does.
		if ("com.solvivo.intent.systemmsg".equals(getIntent().getAction())) {
			isFromNotifc = true;
		}
		cdb = new ChatNotificationDbData(mContext);
		// This update runs before the list is read, so the rows loaded below already reflect it.
		cdb.update(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo2().soufunid, 1);
		slist = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo2().soufunid);
		// The total count is read once here and is what onLoadMore compares against, and a delete
		// made later lowers it by one.
		count = slist.size();
		// The adapter must exist before intdata runs, because intdata calls notifyDataSetChanged
		// on it.
		adapter = new MyAdapter();
		mList.clear();
		intdata();
		xlv.setAdapter(adapter);
	}
	
	/**
	 * Reloads pages 1 to page into mList, so after a delete the earlier pages stay and the next
	 * page starts where the list ends.
	 */
	private void intdata() {
		mList.clear();
		// The read starts at page 1 with a size of page*50; for example, after two load-mores page
		// is 3 and one call asks for 150 rows.
		list = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo2().soufunid,1,page*50);
		if (list.size() != 0) {
			xlv.setVisibility(View.VISIBLE);
			mList.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			// This is reached when no rows remain, including after the last one is deleted; the
			// list is hidden behind the empty-state view.
			loadDataEmpty("您暂时没有消息", R.drawable.telvivel_nodata);
			xlv.setVisibility(View.GONE);
		}
	}

	private void iniView() {
		xlv = (XListView) findViewById(R.id.xlv);
		pop_pic_action = LayoutInflater.from(this).inflate(R.layout.chat_pic_pop, null);
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		xlv.setXListViewListener(this);
		// Only bottom load-more is enabled; onRefresh just stops the refresh indicator.
		xlv.setPullRefreshEnable(false);
		xlv.setPullLoadEnable(true);
	}
	
	/**
	 * Shows the copy/delete popup above the pressed text view, centred horizontally on it, for the
	 * given row.
	 */
	protected void showPasteTextActionPop(View v, final ChatNotificationDB detail) {
		picWidth = v.getWidth();
		picHeight = v.getHeight();
		final PopupWindow mPopPicAction = new PopupWindow(pop_pic_action, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopPicAction.setBackgroundDrawable(new ColorDrawable(0));
		mPopPicAction.setOutsideTouchable(true);
		// The popup has not been laid out yet, so it is measured with unspecified specs to learn
		// its natural size before the offsets are worked out.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		pop_pic_action.measure(w, h);
		height = pop_pic_action.getMeasuredHeight();
		width = pop_pic_action.getMeasuredWidth();
		// Example: a 300x80 anchor and a 200x60 popup give an x offset of 300/2 - 200/2 = 50 and a
		// y offset of -(80+60) = -140 from the anchor's bottom, so the popup's bottom edge sits on
		// the anchor's top edge.
		mPopPicAction.showAsDropDown(v, picWidth / 2 - width / 2, -(picHeight + height));
		mPopPicAction.update();
		LinearLayout reverseLayout = (LinearLayout) pop_pic_action.findViewById(R.id.telvivel_chat_pop_pic_reverse);
		LinearLayout saveLayout = (LinearLayout) pop_pic_action.findViewById(R.id.telvivel_chat_pop_pic_save);
		final ClipboardManager mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		reverseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				//删除
				cdb.deletefromId(detail.getId());
				// count drops together with the stored row so that onLoadMore's comparison with
				// mList.size() still matches after the reload.
				count--;
				// Reloading rather than removing one item keeps the positions captured by
				// getView's listeners in line with the data.
				intdata();
				ToastUtils2.showToast(mContext, "删除成功!");
			}
		});
		saveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				// Copies the whole message text, not only the link.
				ClipData clipData = ClipData.newPlainText("ChatText", detail.getMessage());
				mTextClipboardManager.setPrimaryClip(clipData);
				ToastUtils2.showToast(mContext, "复制成功!");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// goBack runs first, and then the default back handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Only when opened through the "com.solvivo.intent.systemmsg" action is MainActivity
		// brought up again. The flag is cleared first so a second back press does not start it
		// twice.
		if (isFromNotifc) {
			isFromNotifc = false;
			// 通知后的从新开启的逻辑
			Intent openintent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the front
			// and removes the activities above it, instead of stacking a new copy.
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}
	private class MyAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call, so it only holds the views of the row being bound
		 * during that call.
		 */
		private ViewHolder holder;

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

		private String time1;
		private String time2;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SystemMessageActivity.this, R.layout.notification_item, null);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) convertView.findViewById(R.id.tv_notification);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
				holder.iv1 = convertView.findViewById(R.id.iv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChatNotificationDB detail = mList.get(position);

			// The date text is StringUtils.formatTime applied to the string form of the message
			// time.
			String createtime = StringUtils.formatTime(detail.getMessagetime().toString());
			holder.tv_date.setText(createtime);
			int start = 0;
			final String messageStr = detail.getMessage();
			// An empty result means no link; start then stays 0 and end becomes 0, so the span
			// covers no characters and taps fall through to the view's own click listener.
			final String  urlStr = getCompleteUrl(messageStr);
			if(!StringUtils.isEmpty(urlStr)){
				// The span begins where the matched URL itself occurs in the text.
				start = messageStr.indexOf(urlStr);
			}
			int end = start + urlStr.length();
			SpannableString spString = new SpannableString(messageStr);
			// The link is drawn in #228ce2 with no underline.
			spString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#228ce2"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					
					Intent intent = new Intent(SystemMessageActivity.this,WebWindowActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("isshare", false);
					intent.putExtra("url", urlStr);
					startActivity(intent);
					
					// Opening the link also counts as reading the row, the same as a plain tap
					// below.
					if (detail.getIsOpen() == 0) {
						cdb.updateNewNotify(detail.getId());
						mList.get(position).setIsOpen(1);
						adapter.notifyDataSetChanged();
					}
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.tv_notification.setText(spString);
			// LinkMovementMethod is what delivers taps inside the text to the ClickableSpan.
			holder.tv_notification.setMovementMethod(LinkMovementMethod.getInstance());
			// iv1 is hidden first because a recycled view may still show it from an earlier last
			// row; it is shown again below only for the last position.
			holder.iv1.setVisibility(View.GONE);
			if (detail.getIsOpen() == 0) {
				holder.iv_dot.setVisibility(View.VISIBLE);
			} else {
				holder.iv_dot.setVisibility(View.GONE);
			}
			
			holder.tv_notification.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detail.getIsOpen() == 0) {
						cdb.updateNewNotify(detail.getId());
						mList.get(position).setIsOpen(1);
						adapter.notifyDataSetChanged();
					}
					// A getTaked value of "1", "2" or "4" opens a details screen with the order
					// id, "3" opens EbsNonlocalActivity with no extras, and any other value only
					// marks the row read.
					if ("1".equals(detail.getTaked())) {
						Intent intent = new Intent();
						intent.setClass(mContext, CustomerDetailsActivity.class);
						intent.putExtra("orderId", detail.getOrderId());
						startActivity(intent);
					} else if ("2".equals(detail.getTaked())) {
						Intent intent = new Intent();
						intent.setClass(mContext, NonnativeDetailsActivity.class);
						intent.putExtra("orderId", detail.getOrderId());
						startActivity(intent);
					} else if ("3".equals(detail.getTaked())) {
						Intent intent = new Intent();
						intent.setClass(mContext, EbsNonlocalActivity.class);
						startActivity(intent);
					} else if ("4".equals(detail.getTaked())) {
						Intent intent = new Intent();
						intent.setClass(mContext, EopCustomerDetailsNewActivity.class);
						intent.putExtra("orderId", detail.getOrderId());
						startActivity(intent);
					}
				}
			});
			if (position == mList.size() - 1) {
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
			ImageView img;
			TextView tv_date;
			TextView tv_notification;
			ImageView iv_dot;
			View iv1;
		}
	}
	/** 正则判断字符串中是否包含有URL网址 */
	public static String getCompleteUrl(String string) {
		Pattern p = Pattern.compile(
				"(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(string);
		boolean found = matcher.find();
		if (!found || (!string.contains("https://") && !string.contains("http://"))) {
			return "";
		} else {
			return matcher.group();
		}

	}

	@Override
	public void onLoadMore() {
		// Paging ends when mList holds count rows; for example, 120 rows arrive as reads of 50, 50
		// and 20.
		if (count == mList.size()) {
			ToastUtils2.showToast(this, "暂无更多消息!");
			xlv.stopLoadMore();
		} else {
			page++;
			// The footer is reset before the read, which runs on this thread.
			xlv.stopLoadMore();
			list = cdb.getNotificationList(NotifyTypeEnum.zxb_secretary,mApp.getUserInfo2().soufunid,page,50);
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
		// Redraws the rows from mList without reading the database again.
		adapter.notifyDataSetChanged();
	}
}
