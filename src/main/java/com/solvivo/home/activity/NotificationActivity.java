/*
 * Shows the signed-in user's secretary notifications from the local chat-notification store in a
 * paged list. onCreate calls markNotifyDeleted, reads the full list once to get totalCount, and
 * then refreshList loads every page up to pageIndex. onLoadMore appends the next 50-row page until
 * the shown list reaches totalCount. Tapping a row marks it opened and opens a detail screen
 * chosen by its taked code, and a long press opens a popup that deletes the entry or copies its
 * text. Leaving goes back to MainActivity when the screen was opened through the refresh-home
 * intent action.
 */
package com.solvivo.home.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.NonnativeDetailsActivity;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.home.manager.ChatNotificationDbData;
import com.solvivo.home.manager.ChatNotificationDbData.NotifyTypeEnum;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 */
public class NotificationActivity extends BaseActivity implements XListView.OnXListViewListener {

	/**
	 * Store access for notifications, created in onCreate before the first load and used by every
	 * load, delete and open-mark call.
	 */
	private ChatNotificationDbData dbData;
	private RelativeLayout emptyLayout;
	private NotificationAdapter adapter;
	private XListView notificationList;
	private LinearLayout backLayout;
	/**如果是从新消息提醒点进来，回到主界面,否则finish就可以了*/
	private boolean openedFromHome;
	     //popubWindows 变量
    private View popupView;
    /**
     * Measured size of popupView, recomputed on every long press before the popup is placed.
     */
    private int popupWidth;
    private int popupHeight;
    //长按popubWindow 参考的view的宽高
    private int anchorHeight;
    /**
     * Size of the long-pressed message view, used with popupWidth and popupHeight to center the
     * popup above it.
     */
    private int anchorWidth;
	private List<ChatNotificationDB> notifications =  new ArrayList<ChatNotificationDB>();//用于显示的所有数据
	private List<ChatNotificationDB> pageNotifications =  new ArrayList<ChatNotificationDB>();;//临时存放游标中的数据
	/**
	 * Starts at 1. onLoadMore raises it, and refreshList reloads pages 1 through it, so a delete
	 * keeps every page loaded so far.
	 */
	private int pageIndex = 1;//分页
	private int totalCount;//这里用于加载更多时的判断
	/**
	 * Read only to take totalCount in onCreate and never re-read after deletions; totalCount is
	 * lowered by hand instead.
	 */
	private List<ChatNotificationDB> allNotifications =  new ArrayList<ChatNotificationDB>();//用于存放所有的数据，用于查询一共有多少数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		initViews();
		
		// Only the refresh-home action counts as coming from a new-message alert; any other launch
		// just finishes on exit.
		if("com.solvivo.intent.notifincation.refresh.home".equals(getIntent().getAction())){
			openedFromHome = true;
		}
		dbData = new ChatNotificationDbData(mContext);
		// Called before the full list is read, so whatever it changes in the store is already
		// reflected in totalCount and the first page.
		dbData.markNotifyDeleted(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo().soufunid,1);
		allNotifications =  dbData.getNotifyList(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo().soufunid);
		// The total comes from the full list fetched once here; onLoadMore stops paging when the
		// shown list reaches this size, and each deletion lowers it by one.
		totalCount = allNotifications.size();
		adapter = new NotificationAdapter();
		notifications.clear();
		refreshList();
		notificationList.setAdapter(adapter);
	}
	/**
	 * 刷新界面
	 */
	private void refreshList(){
		// Clears everything shown and reloads all pages up to pageIndex in one query.
		notifications.clear();
		// Pages hold 50 rows; for example pageIndex 2 asks for rows 1 to 100 of this user's
		// secretary notifications.
		pageNotifications = dbData.getNotifyPage(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo().soufunid,1,pageIndex*50);
		// With no rows the list is hidden and rl_none is shown instead; for example, deleting the
		// last entry lands here.
		if (pageNotifications.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			notificationList.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			notificationList.setVisibility(View.VISIBLE);
			notifications.addAll(pageNotifications);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 显示界面信息
	 */
	private void initViews() {
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_none);
		notificationList = (XListView) findViewById(R.id.xlv);
		backLayout = (LinearLayout)findViewById(R.id.activity_notification_ll_back);
	    // Inflated once and reused by every PopupWindow that showPopup creates.
	    this.popupView = LayoutInflater.from(this).inflate(R.layout.chat_pic_pop, null);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();
			}
		});
		notificationList.setXListViewListener(this);
		// Only pull-up loading is on, so onLoadMore is the paging entry point.
		notificationList.setPullRefreshEnable(false);
		notificationList.setPullLoadEnable(true);
	}
	 
	/**长按对话框*/
	protected void showPopup(View v,final ChatNotificationDB detail) {
		anchorWidth = v.getWidth();
		anchorHeight = v.getHeight();
		// Focusable, with a transparent background and outside touch enabled, so tapping elsewhere
		// dismisses it.
		final PopupWindow mPopPicAction = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopPicAction.setBackgroundDrawable(new ColorDrawable(0));
		mPopPicAction.setOutsideTouchable(true);
		// UNSPECIFIED specs let popupView report its natural size before it is shown, which the
		// offsets below need.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		popupView.measure(w, h);
		popupHeight = popupView.getMeasuredHeight();
		popupWidth = popupView.getMeasuredWidth();
		// The offsets center the popup above the row. With a 400x100 row and a 200x80 popup, x is
		// 200-100=100 and y is -(100+80)=-180, which lifts it from below the row's bottom edge to
		// end at its top.
		mPopPicAction.showAsDropDown(v, anchorWidth / 2 - popupWidth / 2,
				-(anchorHeight + popupHeight));
		mPopPicAction.update();
		
		// The reverse item deletes the entry and the save item copies its text.
		LinearLayout reverseLayout = (LinearLayout) popupView
				.findViewById(R.id.telvivel_chat_pop_pic_reverse);
		LinearLayout saveLayout = (LinearLayout) popupView
				.findViewById(R.id.telvivel_chat_pop_pic_save);
		final ClipboardManager mTextClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		reverseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				// Deletes by id, lowers totalCount and then reloads the loaded pages.
				dbData.deleteNotifyById(detail.getId());//根据id删除一组数据
				totalCount--;
				refreshList();//刷新界面
				ToastUtils.showToast(NotificationActivity.this.mContext, "删除成功!");
			}
		});
		saveLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				mPopPicAction.dismiss();
				// Copies only the message text, under the label Solvivo.
				ClipData clipData = ClipData.newPlainText("Solvivo", detail.getMessage());//复制文字内容
				mTextClipboardManager.setPrimaryClip(clipData);
				ToastUtils.showToast(NotificationActivity.this.mContext, "复制成功!");
			}
		});
	}
	/**
	 * 实现点击back键，关闭界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs exitPage first, then still passes the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitPage();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出界面
	 */
	private void exitPage() {
		// The flag is cleared so any later exitPage call only finishes.
		if(openedFromHome) {
			openedFromHome = false;
			Intent openintent = new Intent(NotificationActivity.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and drops the
			// screens above it rather than stacking a new one; NEW_TASK is added as well.
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}
	/* 加载更多
	 * @see com.solvivo.home.widget.XListView.OnXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Equality ends paging. For example, with totalCount 120, pages 2 and 3 take the shown
		// list from 50 to 100 to 120, and the next call only toasts.
		if (totalCount == notifications.size()) {
			ToastUtils.showToast(this, "暂无更多消息!");
			notificationList.stopLoadMore();
		} else {
			pageIndex++;
			// The page is read from the store and appended in place, so the footer can be stopped
			// right away.
			notificationList.stopLoadMore();
			pageNotifications =  dbData.getNotifyPage(NotifyTypeEnum.zxb_secretary, mApp.getUserInfo().soufunid,pageIndex,50);
			notifications.addAll(pageNotifications);
			adapter.notifyDataSetChanged();
		}
	
	}
	/* 下拉刷新
	 * @see com.solvivo.home.widget.XListView.OnXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Pull refresh is disabled in initViews; this only resets the header if it is ever
		// triggered.
		notificationList.stopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows so that an entry marked opened before leaving for a detail screen loses its
		// dot on return.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 通知列表适配器
	 */
	private class NotificationAdapter extends BaseAdapter {
		
		/**
		 * Shared holder field, reassigned on each getView call; only the current call's value is
		 * used.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			// Backed directly by the activity's notifications list, so every change to that list
			// needs notifyDataSetChanged.
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			return notifications.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position, not the notification id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
				// reuse it.
				convertView = View.inflate(NotificationActivity.this, R.layout.notification_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				holder.messageView = (TextView) convertView.findViewById(R.id.tv_notification);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img);
				holder.dotView = (ImageView) convertView.findViewById(R.id.iv_dot);
				holder.lineView =  convertView.findViewById(R.id.iv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ChatNotificationDB detail = notifications.get(position);
			// getMessagetime must be non-null, since its string form is passed to
			// StringUtils.formatDate.
			String createtime = StringUtils.formatDate(detail.getMessagetime().toString());
			holder.dateView.setText(createtime);
			holder.messageView.setText(detail.getMessage());
			// Hidden first because rows are recycled; it is shown again below only for the last
			// position.
			holder.lineView.setVisibility(View.GONE);
			// isOpen 0 means unread and shows the dot.
			if (detail.getIsOpen()==0) {
				holder.dotView.setVisibility(View.VISIBLE);
			}else {
				holder.dotView.setVisibility(View.GONE);
			}
			holder.messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// detail is the same object as notifications.get(position), so both the store
					// and the shown row become opened; onResume then redraws the row without the
					// dot.
					if (detail.getIsOpen()==0) {
						dbData.markNotifyOpened(detail.getId());
						notifications.get(position).setIsOpen(1);
					}
					// The taked code picks the target. Codes 1, 2 and 4 pass orderId to their
					// detail screens, 3 opens EbsNonlocalActivity without extras, and any other
					// value only marks the entry opened.
					if ("1".equals(detail.getTaked())) {
						Intent intent = new Intent();	
						intent.setClass(mContext, CustomerDetailsActivity.class);
						intent.putExtra("orderId", detail.getOrderId());
						startActivity(intent);
					}else if ("2".equals(detail.getTaked())) {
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
						intent.setClass(mContext, EopCustomerDetailsActivity.class);
						intent.putExtra("orderId", detail.getOrderId());
						startActivity(intent);
					}
				}
			});
			if (position == notifications.size()-1) {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			holder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					showPopup(v, detail);
					return true;
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView dateView;
			TextView messageView;
			ImageView imageView;
			ImageView dotView;
			View lineView;
		}
	}

	
	
	
}
