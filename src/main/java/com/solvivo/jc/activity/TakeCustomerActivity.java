/*
 * Fetches the customers waiting to be taken in the user's city and shows one pager page per
 * customer, with up to three indicator dots, so the user can take the shown customer with one
 * button. pageViews and customerList are parallel lists indexed by pager position, and
 * removeCustomerAt keeps them in step. After a reply of issuccess "1", a background thread waits
 * one second and posts message 1 to handler, which removes the page and sends a chat notice to the
 * owner. The notice goes over the chat socket, then SendNoticeTask waits two seconds and stores it
 * as sent or failed depending on mApp.isMessageFail.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.entity.WaitQiang;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 抢客
 */
public class TakeCustomerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Holds three dots when there are more than three pages, otherwise one per page; it is rebuilt
	 * only when there are at least two pages.
	 */
	private ImageView[] indicatorImages;
	private ViewPager viewPager;
	private Animation leftInAnimation,rightInAnimation;
	/**
	 * Stays null until a load returns a non-empty list; entry i is the page for customerList entry
	 * i.
	 */
	private List<View> pageViews = null;
	private MyPagerAdapter pagerAdapter;
	private TextView emptyText;
	private Button qiangButton;
	private RelativeLayout emptyLayout;
	/**
	 * Set by sendGrabNotice and read again by SendNoticeTask after its delay, so it always refers
	 * to the latest notice.
	 */
	private TelviVel chatMessage;
	private String orderId;
	/**
	 * Pager position captured at click time, so the reply handlers remove the page that was taken
	 * even if the user has swiped since.
	 */
	private int grabIndex;
	private String ownerSolvivoId;
	private String ownerName;
	private String yzSolvivoName;
	/**
	 * Message text sent to the owner as the chat notice once the customer has been taken.
	 */
	private String grabSuccessMessage = "您在易家网下的订单已有应答，稍后我们的装修管家会联系您，祝您装修愉快！";

	/**
	 * Points at the list parsed from the last reply; customerList is the copy that removals
	 * change.
	 */
	private List<WaitQiang.Customer> customers = new ArrayList<WaitQiang.Customer>();
	private List<WaitQiang.Customer> customerList = new ArrayList<WaitQiang.Customer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.takecustomer);
		setTitle("抢客户");
		setLeft1("返回");
		initViews();
		bindListeners();
		loadCustomers();
		Analytics.EventTracker.trackPage(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "-抢客户");
	}

	private void bindListeners() {
		qiangButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		emptyText = (TextView) findViewById(R.id.tv_null);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_null);
		qiangButton = (Button) findViewById(R.id.btn_qiang);
	}
	
	/**
	 * Built on the activity's thread, so handleMessage runs on the UI thread even though message 1
	 * is posted from a plain background thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					ToastUtils2.showToast(mContext, "抢客成功");
					sendGrabNotice(grabSuccessMessage);
					// Chooses the slide-in direction: taking index 0 brings the next page in from
					// the right, and so does taking index 1 when two pages remain (for example,
					// three pages with the middle one taken). Otherwise the page comes in from the
					// left.
					final int currentItem = grabIndex;
					removeCustomerAt(currentItem);
					if (currentItem==0) {
						viewPager.setAnimation(rightInAnimation);
						rightInAnimation.start();
					}else if (pageViews.size()==2&&currentItem==1) {
						viewPager.setAnimation(rightInAnimation);
						rightInAnimation.start();
					}else {
						viewPager.setAnimation(leftInAnimation);
						leftInAnimation.start();
					}
					// Once the last page is removed, the pager is swapped for the empty message.
					if (pageViews.size()==0) {
						viewPager.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText("哇哦，客户被抢完了");
					}
					// Re-enables the button that onClick disabled while the request was in flight.
					qiangButton.setClickable(true);
					break;
				}
			} catch (Exception e) {
			}
		};
	};
	
	/**
	 * More than three pages shows three dots (first, middle, last). Two or three pages show one
	 * dot per page. Zero or one page hides the row and returns before indicatorImages is replaced,
	 * so its old array stays.
	 */
	private void initIndicator() {
		View v = findViewById(R.id.ll_indicator);
		v.setVisibility(View.VISIBLE);
		if (pageViews.size() > 3) {
			indicatorImages = new ImageView[3];
		} else {
			if (pageViews.size() > 1) {
				indicatorImages = new ImageView[pageViews.size()];
			} else {
				v.setVisibility(View.INVISIBLE);
				return;
			}
		}
		((ViewGroup) v).removeAllViews();
		for (int i = 0; i < indicatorImages.length; i++) {
			ImageView imgView = new ImageView(this);
			// LayoutParams sizes are in pixels, so each dot is 15 by 15 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15,15);
			params.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params);
			indicatorImages[i] = imgView;
			if (i == 0) {
				indicatorImages[i].setBackgroundResource(R.drawable.timedian_true);
			} else {
				indicatorImages[i].setBackgroundResource(R.drawable.timedian_false);
			}
			((ViewGroup) v).addView(indicatorImages[i]);
		}
	}
	
	/**
	 * Asks for page 1 with a page size of 500, so the whole waiting list comes in one reply. A
	 * retry or an empty-pager click calls this again and replaces all pages.
	 */
	private void loadCustomers() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Cityname", mApp.getUserInfo2().cityname);
		parameter.put("Page", "1");
		parameter.put("PageSize", "500");
		mHttpApi.request(paramFactory("v3.7", true, "WaitQiang", parameter, true), new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				// A null body leaves the screen as it is apart from loadSuccess.
				if (t != null) {
					emptyLayout.setVisibility(View.GONE);
					qiangButton.setVisibility(View.VISIBLE);
					qiangButton.setClickable(true);
					try {
						WaitQiang wq = JsonParser.parse(t, WaitQiang.class);
						if (wq!=null) {
							customers = wq.list;
							// Cleared before refilling so that a reload does not add the new
							// customers after the old ones.
							customerList.clear();
							if (customers!=null&&customers.size()>0) {
								emptyLayout.setVisibility(View.GONE);
								viewPager.setVisibility(View.VISIBLE);
								customerList.addAll(customers);
								LogUtils.d("MainActivity", customerList.toString());
								pageViews = new ArrayList<View>();
								for (int i = 0; i < customerList.size(); i++) {
									View view = LayoutInflater.from(TakeCustomerActivity.this).inflate(R.layout.takecustomer_item, null);
									TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
									TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
									TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
									TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
									String phone = StringUtils.hide(customerList.get(i).ownertel,3,4);
									tv_name.setText(customerList.get(i).ownername);
									tv_phone.setText(phone);
									// Without an estate name, shows a placeholder followed by
									// ownerarea and a square-metre unit.
									tv_area.setText(StringUtils.isNullOrEmpty(customerList.get(i).estatename)?"楼盘暂无\t\t|\t\t"+customerList.get(i).ownerarea+"平米":customerList.get(i).estatename);
									tv_state.setText(customerList.get(i).sourcename);
									pageViews.add(view);
								}
								pagerAdapter = new MyPagerAdapter(pageViews);
								viewPager.setAdapter(pagerAdapter);
								// Called after the adapter is set, because initIndicator sizes the
								// dots from pageViews.
								initIndicator();
							}else {
								viewPager.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("哇哦，客户被抢完了");
							}
						}else {
							// A body that does not parse to a WaitQiang hides everything and shows
							// the failure view, whose click runs loadCustomers again.
							viewPager.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							qiangButton.setVisibility(View.GONE);
							loadFailure(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadCustomers();
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				viewPager.setVisibility(View.GONE);
				loadFailure(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadCustomers();
					}
				});
			}
		}, true);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_qiang:
			Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion + "抢客户", "点击", "抢");
			if (pageViews!=null&&pageViews.size()>0&&customerList.size()>0) {
				qiangButton.setClickable(false);
				int currentItem = viewPager.getCurrentItem();
				grabIndex = currentItem;
				// The order and owner fields are copied now because the reply handlers and
				// sendGrabNotice read them later from these fields.
				orderId = customerList.get(currentItem).ownerorderid;
				ownerSolvivoId = customerList.get(currentItem).ownersoufunid;
				ownerName = customerList.get(currentItem).ownername;
				yzSolvivoName = customerList.get(currentItem).yzsoufunname;
				grabCustomer();
			}else {
				loadCustomers();
			}
			
			break;
		}
	}

	private void grabCustomer() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		parameter.put("OnwerSolvivoId", ""+ownerSolvivoId);
		mHttpApi.request(paramFactory("v3.7", true, "QiangUser", parameter, true), new AjaxCallBack<String>() {
			private Dialog dialog;
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = ToastUtils2.showLoadingDialog(mContext, "正在抢客...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult qResult = JsonParser.parse(t, RequestResult.class);
					if (qResult != null) {
						// The success path does not touch the views here. It waits one second on a
						// new thread and then lets handler do the removal and send the notice on
						// the UI thread.
						if (qResult.issuccess.equals("1")) {
							new Thread(new Runnable() {
										public void run() {
											try {
												Thread.sleep(1000);
												Message msg = handler.obtainMessage();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
						}else if (qResult.issuccess.equals("0")){
							if (qResult.errormessage.contains("被抢走")) {
								int currentItem = grabIndex;
								ToastUtils2.showToast(mContext, qResult.errormessage);
								removeCustomerAt(currentItem);
								if (currentItem<pageViews.size()) {
									viewPager.setAnimation(rightInAnimation);
									rightInAnimation.start();
								}else {
									viewPager.setAnimation(leftInAnimation);
									leftInAnimation.start();
								}
							}else {
								ToastUtils2.showToast(mContext, qResult.errormessage);
							}
							// Applies to both "0" cases, so the empty state appears when the
							// removal took the final page.
							if (pageViews.size()==0) {
								viewPager.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("哇哦，客户被抢完了");
							}
							qiangButton.setClickable(true);
						} else {
							qiangButton.setClickable(true);
						}
					} else {
						qiangButton.setClickable(true);
						ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
					}
				} else {
					qiangButton.setClickable(true);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog!=null) {
					dialog.dismiss();
				}
				qiangButton.setClickable(true);
				ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
			}
			
		}, true);
	}
	
	/**
	 * The sender is "h:" plus the current user's name, and the recipient is "dl:" plus the owner
	 * name captured at click. user_key joins the two. falg starts at "0" and is settled in
	 * finishSend.
	 */
	private void sendGrabNotice(String message){
		UserInfo info = mApp.getUserInfo2();
		chatMessage = new TelviVel();
		chatMessage.command = "chat";
		chatMessage.form = "h:"+mApp.getUserInfo2().soufunname;
		chatMessage.sendto = "dl:"+yzSolvivoName;
		chatMessage.username = chatMessage.form;
		chatMessage.tousername = chatMessage.sendto;
		chatMessage.message = message;
		chatMessage.type = "home";
		chatMessage.clienttype = "phone";
		chatMessage.sendtime = Tools.getDate();
		chatMessage.messagetime = chatMessage.sendtime;
		chatMessage.datetime = Tools.getDateTime(chatMessage.sendtime);
		chatMessage.state = "0";
		chatMessage.user_key = chatMessage.username + "_" + chatMessage.tousername+ "chat_";
		chatMessage.newcount = 0;
		chatMessage.isComMsg = 0;
		// Users whose getIs4s_type is "1" appear under their company name; everyone else appears
		// under their real name.
		if("1".equals(info.getIs4s_type())){
			chatMessage.agentname = info.companyname;
		}else{
			chatMessage.agentname = info.realname;
		}
		chatMessage.agentcity=mApp.getUserInfo2().cityname;
		chatMessage.agentId = mApp.getUserInfo2().soufunid;
		// A fresh UUID per notice is the key that finishSend passes to mApp.isMessageFail.
		chatMessage.messagekey = UUID.randomUUID().toString();
		chatMessage.falg = "0";
		
		//发送消息通知业主
		sendChatMessage(chatMessage);
	}
	
	/**
	 * Only a subset of the TelviVel fields goes over the socket. A socket failure is only logged,
	 * and the follow-up task still runs and decides from the pending state.
	 */
	public void sendChatMessage(TelviVel c) {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command",c.command);
		map.put("form",c.form);
		map.put("sendto",c.sendto);
		map.put("clienttype",c.clienttype);
		map.put("message",c.message);
		map.put("type",c.type);
		map.put("agentname",c.agentname);
		map.put("agentId",c.agentId);
		map.put("agentcity", c.agentcity);
		map.put("messagekey",c.messagekey);
		try{
			ChatManager.getInstance().sendSocketMessage(map);
		} catch(Exception e){
			e.printStackTrace();
		}
		// Started whether or not the socket call threw, so a record and a toast always follow.
		SendNoticeTask task = new SendNoticeTask();
		task.execute();
	}
	
	/**
	 * Shows a loading dialog, sleeps two seconds off the UI thread, then finishSend records the
	 * outcome on the UI thread.
	 */
	public class SendNoticeTask extends AsyncTask<Void, Void, Void> {
		private Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在发送消息通知业主...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The failure check in finishSend therefore runs two seconds after the socket
				// send.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finishSend(result);
		}
		
		/**
		 * The dialog is dismissed only while the activity is not finishing. The notice is then
		 * inserted into the chat store either way: falg "1" with a success toast, or "0" with a
		 * failure toast.
		 */
		protected void finishSend(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null&&!isFinishing()) {
				progressDialog.dismiss();
			}
			LogUtils.info("chat", "发送判断");
			// The Command chosen for this message decides the second argument of insertToIM, which
			// is whether the chat-list table is also written.
			Command command = CommandControl.getCommandEntityByCommand(chatMessage);
			if (!mApp.isMessageFail(chatMessage.messagekey)) {
				chatMessage.falg = "1";
				ChatManager.getInstance().getChatDbManager().insertToIM(chatMessage, command.isInsertChatListTable(chatMessage), true);
				ToastUtils2.showToast(mContext, "消息发送成功");
			}else {
				chatMessage.falg = "0";
				ChatManager.getInstance().getChatDbManager().insertToIM(chatMessage, command.isInsertChatListTable(chatMessage), true);
				ToastUtils2.showToast(mContext, "消息发送失败");
			}
		}
	}

	/**
	 * Keeps the same list object as pageViews, so removals made by removeCustomerAt show up here
	 * after notifyDataSetChanged.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<View> views;

		public MyPagerAdapter(List<View> list) {
			views = list;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Null or empty lists both give a count of 0.
			return views != null && views.size() > 0 ? views.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page on each
			// notifyDataSetChanged, so pages after a removed one move down an index.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so nothing of the pages is saved across recreation.
			return null;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * With more than three pages, position maps onto three dots: 0 lights the first, the last
	 * position lights the third, and any position in between lights the middle one. For example,
	 * with five pages, position 3 lights the middle dot. With fewer pages, each position has its
	 * own dot.
	 */
	@Override
	public void onPageSelected(int position) {
		if (pageViews.size() > 3) {
			if (position > 0 && position < pageViews.size() - 1) {
				indicatorImages[1].setBackgroundResource(R.drawable.timedian_true);
				indicatorImages[0].setBackgroundResource(R.drawable.timedian_false);
				indicatorImages[2].setBackgroundResource(R.drawable.timedian_false);
			} else if (position == 0) {
				indicatorImages[0].setBackgroundResource(R.drawable.timedian_true);
				indicatorImages[1].setBackgroundResource(R.drawable.timedian_false);
				indicatorImages[2].setBackgroundResource(R.drawable.timedian_false);
			} else if (position == pageViews.size() - 1) {
				indicatorImages[2].setBackgroundResource(R.drawable.timedian_true);
				indicatorImages[1].setBackgroundResource(R.drawable.timedian_false);
				indicatorImages[0].setBackgroundResource(R.drawable.timedian_false);
			}
		} else {
			for (int i = 0; i < indicatorImages.length; i++) {
				indicatorImages[i].setBackgroundResource(R.drawable.timedian_false);
			}
			indicatorImages[position].setBackgroundResource(R.drawable.timedian_true);
		}
	}

	/**
	 * Removes an entry from a list only when position is within that list, then refreshes the
	 * adapter. For example, with four pages and index 2 taken, three remain and the current item
	 * becomes 1. Position 0 asks for -1, which ViewPager clamps to the first page.
	 */
	public void removeCustomerAt(int position) {
		try {
			if (pageViews != null&&pageViews.size()-1 >= position) {
				pageViews.remove(position);
			}
			if (customerList != null&&customerList.size()-1 >= position) {
				customerList.remove(position);
			}
			pagerAdapter.notifyDataSetChanged();
			final int size = pageViews.size();
			if (size>=3) {
				if (position>=0&&position<=size) {
					viewPager.setCurrentItem(position-1);
				}
			}else if(size==2){
				if (position==0) {
					initIndicator();
				}else {
					initIndicator();
					indicatorImages[1].setBackgroundResource(R.drawable.timedian_true);
					indicatorImages[0].setBackgroundResource(R.drawable.timedian_false);
				}
			}else {
				// With one page or none left, initIndicator hides the dot row.
				initIndicator();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
