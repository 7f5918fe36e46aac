/*
 * Shows the waiting customer orders for the user's city as swipeable pages and lets the user claim
 * the customer on the current page. loadCustomers fills customers and pageViews in the same order,
 * so a pager index also indexes customers; removeItem later trims both at the same index. A grab
 * tap copies the current index and order ids into fields, and grabCustomer posts them. On success
 * a one-second background thread posts message 1 to handler, which sends a chat reply through
 * sendMessage and sendChat and removes the claimed page. SendChatTask later stores that chat with
 * a success flag.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.entity.WaitQiang;
import com.solvivo.home.manager.ContextManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the pager's page-change listener so the dots follow swipes; bindListeners also passes
 * this activity as the button's click listener, and clicks arrive in the overridden onClick.
 */
public class TakeCustomerActivity extends BaseActivity implements OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * Holds the raw list from the last parsed response; it can be null when the response carries
	 * no list.
	 */
	private List<WaitQiang.Customer> fetchedCustomers = new ArrayList<WaitQiang.Customer>();
	/**
	 * Kept in the same order as pageViews; removeItem deletes from both lists at one index so that
	 * page positions and customer positions stay aligned.
	 */
	private List<WaitQiang.Customer> customers = new ArrayList<WaitQiang.Customer>();
	/**
	 * Fixed text passed to sendMessage by handler message 1 after a successful grab.
	 */
	private String replyMessage = "您在安家平台下的订单已有应答，稍后我们的装修管家会联系您，祝您装修愉快！";
	private Button grabButton;

	private MyPagerAdapter pagerAdapter;
	/**
	 * Stays null until a response with at least one customer arrives; the grab click checks for
	 * null before using it.
	 */
	private List<View> pageViews = null;

	private Animation leftInAnimation;
	private Animation rightInAnimation;
	private TextView emptyTextView;
	private RelativeLayout emptyLayout;

	/**
	 * Never more than three dots: with more than three pages they mark first, middle or last
	 * rather than the exact page.
	 */
	private ImageView[] indicators;

	private String orderId;
	/**
	 * Page index captured at tap time and read back when the grab response or handler message 1
	 * arrives, to remove the claimed page.
	 */
	private int grabIndex;
	private String ownerSolvivoId;
	private String agentSolvivoName;
	private String customerName;
	private Dialog progressDialog;

	private ContextManager contextManager;
	/**
	 * SendChatTask reads this field after its delay instead of receiving the message, so it stores
	 * whichever message was built last.
	 */
	private Chat chatMessage;
	private ChatDbManager chatDbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.takecustomer);
		setTitle("抢客户");
		setLeft1("返回");
		contextManager = new ContextManager(this);
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(context);
		}

		// initViews must run first, because it assigns the button and pager that bindListeners
		// dereferences.
		initViews();
		bindListeners();

		// 加载数据
		loadCustomers();

	}

	private void bindListeners() {
		grabButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		emptyTextView = (TextView) findViewById(R.id.tv_null);
		emptyLayout = (RelativeLayout) findViewById(R.id.rl_null);
		grabButton = (Button) findViewById(R.id.btn_qiang);
	}

	private void initIndicators() {
		View view1 = findViewById(R.id.ll_indicator);
		view1.setVisibility(View.VISIBLE);
		// Five pages give three dots, two pages give two dots, and one page hides the dot bar.
		if (pageViews.size() > 3) {
			indicators = new ImageView[3];
		} else if (pageViews.size() > 1) {
			indicators = new ImageView[pageViews.size()];
		} else {
			// INVISIBLE keeps the bar's space; the early return leaves any array built by an
			// earlier call in place.
			view1.setVisibility(View.INVISIBLE);
			return;
		}
		((ViewGroup) view1).removeAllViews();
		for (int i = 0; i < indicators.length; i++) {
			ImageView imgView = new ImageView(this);
			// LayoutParams sizes are in pixels, so each dot is 15 by 15 pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(layoutParams);
			indicators[i] = imgView;
			// The first dot starts as current; removeItem overrides this when it needs the second
			// one.
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.timedian_true);
			} else {
				indicators[i].setBackgroundResource(R.drawable.timedian_false);
			}
			((ViewGroup) view1).addView(indicators[i]);
		}
	}

	private void loadCustomers() {
		HashMap<String, String> params = new HashMap<String, String>();
		// One request with page 1 and page size 500 fetches the whole queue; no later page is
		// requested.
		params.put("Cityname", userManager.getUserInfo().cityname);
		params.put("Page", "1");
		params.put("PageSize", "500");

		// The request runs asynchronously, and the callbacks below update the views when it
		// finishes.
		httpHelper.send(
				buildRequestUrl("3.7.0", true, "WaitQiang", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					public void handleResponse(String response) {
						super.onSuccess(response);
						loadSuccess();
						// A null response changes nothing after loadSuccess, so the button and
						// empty layout keep their earlier state.
						if (response != null) {
							emptyLayout.setVisibility(View.GONE);
							grabButton.setVisibility(View.VISIBLE);
							grabButton.setClickable(true);
							// A parse exception is only printed, leaving the button visible and
							// the empty layout hidden as set above.
							try {
								WaitQiang wq = JsonParser.parse(response,
										WaitQiang.class);
								if (wq != null) {
									// 成功
									fetchedCustomers = wq.list;
									// Cleared on each load so a reload replaces the customers
									// instead of appending; pageViews is also built as a new list.
									customers.clear();

									if (fetchedCustomers != null
											&& fetchedCustomers.size() > 0) {
										emptyLayout.setVisibility(View.GONE);
										viewPager.setVisibility(View.VISIBLE);
										customers.addAll(fetchedCustomers);
										LogUtils.debug("MainActivity",
												customers.toString());
										pageViews = new ArrayList<View>();
										for (int i = 0; i < customers.size(); i++) {
											View view = LayoutInflater.from(
													TakeCustomerActivity.this)
													.inflate(
															R.layout.takecustomer_item,
															null);
											TextView tv_name = (TextView) view
													.findViewById(R.id.tv_name);
											TextView tv_phone = (TextView) view
													.findViewById(R.id.tv_phone);
											TextView tv_area = (TextView) view
													.findViewById(R.id.tv_area);
											TextView tv_state = (TextView) view
													.findViewById(R.id.tv_state);
											String phoneStr = StringUtils.mask(
													customers.get(i).ownertel,
													3, 4);
											tv_name.setText(customers.get(i).ownername);
											tv_phone.setText(phoneStr);
											// Shows the estate name when present; otherwise a
											// fallback label is joined with the owner's area and
											// unit, so an area of 90 produces the label, tabs, a
											// bar, then 90 and the unit.
											tv_area.setText(!StringUtils
													.isNullOrEmpty(customers.get(i).estatename) ? customers
													.get(i).estatename
													: "楼盘暂无\t\t|\t\t"
															+ customers.get(i).ownerarea
															+ "平米");
											tv_state.setText(customers.get(i).sourcename);
											pageViews.add(view);
										}
										// The adapter wraps the same list object, so pages removed
										// from pageViews by removeItem are seen by it.
										pagerAdapter = new MyPagerAdapter(
												pageViews);
										viewPager.setAdapter(pagerAdapter);
										// Runs after pageViews is assigned, because initIndicators
										// reads its size.
										initIndicators();
									} else {
										// The button stays visible and clickable here; a tap then
										// reloads through onClick's else branch.
										viewPager.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										emptyTextView.setText("哇哦，客户被抢完了");
									}
								} else {
									// 失败
									viewPager.setVisibility(View.GONE);
									// When parsing yields null, all three views are hidden and
									// loadFailure gets a retry that calls loadCustomers again.
									emptyLayout.setVisibility(View.GONE);
									grabButton.setVisibility(View.GONE);
									loadFailure(new View.OnClickListener() {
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
					public void onStart() {
						super.onStart();
						loadStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						// A network failure hides only the pager, and loadFailure's listener
						// retries the load.
						viewPager.setVisibility(View.GONE);
						loadFailure(new View.OnClickListener() {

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
			Analytics.AnalyticsTracker
					.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
							+ "抢客户", "点击", "抢");
			// With no pages loaded, the tap reloads the list instead of grabbing.
			if (pageViews != null && pageViews.size() > 0
					&& customers.size() > 0) {
				// The button stays disabled until the response handling or handler message 1 sets
				// it back, so grabIndex keeps pointing at the page that was sent.
				grabButton.setClickable(false);
				// The pager position is valid for customers because both lists are built and
				// trimmed together.
				int index = viewPager.getCurrentItem();
				grabIndex = index;
				orderId = customers.get(index).ownerorderid;
				ownerSolvivoId = customers.get(index).ownersoufunid;
				customerName = customers.get(index).ownername;
				agentSolvivoName = customers.get(index).yzsoufunname;
				grabCustomer();
			} else {
				loadCustomers();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With six pages, position 0 lights the left dot, positions 1 to 4 light the middle dot
		// and position 5 lights the right dot.
		if (pageViews.size() > 3) {
			if (position > 0 && position < pageViews.size() - 1) {
				indicators[1].setBackgroundResource(R.drawable.timedian_true);
				indicators[0].setBackgroundResource(R.drawable.timedian_false);
				indicators[2].setBackgroundResource(R.drawable.timedian_false);
			} else if (position == 0) {
				indicators[0].setBackgroundResource(R.drawable.timedian_true);
				indicators[1].setBackgroundResource(R.drawable.timedian_false);
				indicators[2].setBackgroundResource(R.drawable.timedian_false);
			} else if (position == pageViews.size() - 1) {
				indicators[2].setBackgroundResource(R.drawable.timedian_true);
				indicators[1].setBackgroundResource(R.drawable.timedian_false);
				indicators[0].setBackgroundResource(R.drawable.timedian_false);
			}
		} else {
			// With three pages or fewer there is one dot per page, so the position indexes the dot
			// directly; with two pages, position 1 lights dots[1].
			for (int i = 0; i < indicators.length; i++) {
				indicators[i].setBackgroundResource(R.drawable.timedian_false);
			}
			indicators[position].setBackgroundResource(R.drawable.timedian_true);
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Because of POSITION_NONE the pager rebuilds every page on notifyDataSetChanged, so after
		 * removeItem its positions map onto the shortened list.
		 */
		@Override
		public int getItemPosition(Object object) {
			// pages are rebuilt on every notifyDataSetChanged()
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			if (views != null && views.size() > 0) {
				return views.size();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Pages are prebuilt by loadCustomers, so this only attaches the stored view rather than
		 * inflating one.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across recreation.
			return null;
		}
	}

	/**
	 * Removes the page and customer at location when it is in range; an out-of-range location
	 * leaves both lists alone but still notifies the adapter and redraws the dots.
	 */
	public void removeItem(int location) {
		try {
			// size - 1 >= location is the same as location < size.
			if (pageViews != null && pageViews.size() - 1 >= location) {
				pageViews.remove(location);
			}
			if (customers != null && customers.size() - 1 >= location) {
				customers.remove(location);
			}
			// Notifies only after both removals, so the adapter's count matches customers when the
			// pager rebuilds.
			pagerAdapter.notifyDataSetChanged();
			int size = pageViews.size();
			// With three or more pages left, the pager moves to location - 1: removing page 2 of 5
			// leaves 4 pages and selects page 1, and removing page 0 passes -1, which ViewPager
			// clamps to 0.
			if (size >= 3) {
				if (location >= 0 && location <= size) {
					viewPager.setCurrentItem(location - 1);
				}
			} else if (size == 2) {
				if (location == 0) {
					initIndicators();
				} else {
					initIndicators();
					indicators[1]
							.setBackgroundResource(R.drawable.timedian_true);
					indicators[0]
							.setBackgroundResource(R.drawable.timedian_false);
				}
			} else {
				// With one page or none left, initIndicators hides the dot bar.
				initIndicators();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void grabCustomer() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderId", orderId);
		// Concatenating with "" turns a null id into the text "null" instead of leaving it null.
		params.put("OnwerSolvivoId", ownerSolvivoId + "");
		httpHelper.send(
				buildRequestUrl("3.7.0", true, "QiangUser", params, true),
				new AjaxCallBack() {

					// A per-request dialog, created in onStart and dismissed on both success and
					// failure.
					private Dialog loadingDialog;

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils.showProgressDialog(context, "正在抢客...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						grabButton.setClickable(true);
						ToastUtils.showToast(context, "网络连接有异常，请稍后再试！");
					}

					public void handleResponse(String response) {
						super.onSuccess(response);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						if (!StringUtils.isNullOrEmpty(response)) {
							RequestResult qResult = JsonParser.parse(
									response,
									RequestResult.class);
							if (qResult != null) {
								// On success, a background thread waits one second and posts
								// message 1; handler then does the user-visible work on its own
								// thread.
								if (qResult.issuccess.equals("1")) {
									// 发送文字
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												Message msgMessage = handler
														.obtainMessage();
												msgMessage.what = 1;
												handler.sendMessage(msgMessage);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								} else if (qResult.issuccess.equals("0")) {
									// An error message containing this phrase removes the page and
									// animates the pager; any other error message is only shown as
									// a toast.
									if (qResult.errormessage.contains("被抢走")) {
										int index = grabIndex;
										// 显示当前抢客错误信息，及下一个客户的信息
										ToastUtils.showToast(context,
												qResult.errormessage);
										removeItem(index);
										// If index is still within the shortened list, a later
										// page slid into that slot and the pager enters from the
										// right; otherwise the last page was removed, so with 4
										// pages and index 3, 3 < 3 fails and the pager enters from
										// the left.
										if (index < pageViews.size()) {
											viewPager
													.setAnimation(rightInAnimation);
											rightInAnimation.start();
										} else {
											viewPager
													.setAnimation(leftInAnimation);
											leftInAnimation.start();
										}
									} else {
										ToastUtils.showToast(context,
												qResult.errormessage);
									}
									// When the removal emptied the list, the empty state is shown.
									if (pageViews.size() == 0) {
										viewPager.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										emptyTextView.setText("哇哦，客户被抢完了");
									}
									grabButton.setClickable(true);
								} else {
									grabButton.setClickable(true);
								}
							} else {
								// An unparseable response gets the same toast as a network
								// failure.
								grabButton.setClickable(true);
								ToastUtils.showToast(context, "网络连接有异常，请稍后再试！");
							}
						} else {
							grabButton.setClickable(true);
						}
					}
				}, true);
	}

	private void sendMessage(String text) {
		// The fields copied from ct below carry whatever values a new Chat instance starts with.
		Chat ct = new Chat();
		UserInfo mUserInfo = userManager.getUserInfo();

		chatMessage = new Chat();
		chatMessage.command = "chat";
		chatMessage.form = "h:" + userManager.getUserInfo().soufunname;
		chatMessage.dataname = "";
		chatMessage.sendto = "dl:" + agentSolvivoName;
		LogUtils.debug("MainActivity", "&&&&@@" + customerName);
		LogUtils.log("message", "案例发给sendto==" + chatMessage.sendto);
		chatMessage.username = chatMessage.form;
		chatMessage.tousername = chatMessage.sendto;
		chatMessage.message = text;
		chatMessage.type = "home";
		chatMessage.clienttype = "phone";

		chatMessage.sendtime = Tools.getDate();
		chatMessage.messagetime = chatMessage.sendtime;
		chatMessage.datetime = Tools.getDateTime(chatMessage.sendtime);
		chatMessage.state = "0";
		// With form "h:a" and sendto "dl:b", the key becomes "h:a_dl:bchat_".
		chatMessage.user_key = chatMessage.username + "_"
				+ chatMessage.sendto + "chat_";
		chatMessage.newcount = 0;
		chatMessage.isComMsg = 0;

		chatMessage.ip = ct.ip;
		chatMessage.typeid = ct.typeid;
		chatMessage.port = ct.port;
		chatMessage.City = ct.City;
		chatMessage.business_id = ct.business_id;
		chatMessage.token = ct.token;
		chatMessage.projname = ct.projname;
		chatMessage.projinfo = ct.projinfo;
		chatMessage.name = customerName;

		// agentname is the company name when is4s_type is "1" and the real name in every other
		// case.
		if ("1".equals(mUserInfo.is4s_type)) {
			chatMessage.agentname = mUserInfo.companyname;
		} else if ("2".equals(mUserInfo.is4s_type)) {
			chatMessage.agentname = mUserInfo.realname;
		} else {
			chatMessage.agentname = mUserInfo.realname;
		}
		
		chatMessage.agentcity = userManager.getUserInfo().cityname;
		chatMessage.agentId = userManager.getUserInfo().soufunid;
		chatMessage.saleorLease = ct.housetype;
		chatMessage.shopType = ct.shopType;
		chatMessage.shopID = ct.shopID;
		chatMessage.msgPageName = ct.msgPageName;
		chatMessage.mallName = ct.mallName;
		chatMessage.msgContent = "";
		chatMessage.housetitle = ct.housetitle;
		chatMessage.comarea = ct.comarea;
		chatMessage.houseprice = ct.houseprice;
		chatMessage.housecity = ct.housecity;
		chatMessage.purpose = ct.purpose;

		// SendChatTask later checks this random key with isFail to decide the stored flag.
		chatMessage.messagekey = UUID.randomUUID().toString();
		// Starts at "0" until SendChatTask sets the final flag.
		chatMessage.falg = "0";
		LogUtils.log("cj", chatMessage.name + " 222 "
				+ chatMessage.tousername);
		chatMessage.messagetype = "";

		sendChat(chatMessage);

	}

	/**
	 * Copies the chat's fields into a map, sends it as JSON through the chat service's static
	 * client, then starts SendChatTask to record the outcome.
	 */
	public void sendChat(Chat chat) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", chat.command);
		params.put("form", chat.form);
		params.put("sendto", chat.sendto);
		params.put("clienttype", chat.clienttype);
		params.put("message", chat.message);
		params.put("type", chat.type);
		params.put("business_id", chat.business_id);
		params.put("token", chat.token);
		params.put("projname", chat.projname);
		params.put("projinfo", chat.projinfo);
		params.put("housetype", chat.housetype);
		params.put("housecity", chat.housecity);
		params.put("houseid", chat.houseid);
		// 消费者名字
		params.put("name", chat.name);
		params.put("customerId", chat.customerId);
		params.put("agentname", chat.agentname);
		params.put("agentId", chat.agentId);
		params.put("agentcity", chat.agentcity);
		params.put("saleorLease", chat.saleorLease);
		params.put("shopType", chat.shopType);
		params.put("shopID", chat.shopID);
		params.put("msgPageName", chat.msgPageName);
		params.put("mallName", chat.mallName);
		params.put("msgContent", chat.msgContent);
		params.put("messagekey", chat.messagekey);
		try {
			// Any exception from the send is dropped, and SendChatTask still runs afterwards.
			TelviVel_ChatService.client.send(Tools.getJsonForMap(params));
		} catch (Exception e) {
		}

		LogUtils.log("message", "发送");
		new SendChatTask().execute();

	}

	/**
	 * Waits for the chat send to settle, then stores the message with its send state.
	 */
	public class SendChatTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The result check happens three seconds after the send.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null
					&& "chat".equals(chatMessage.command)) {
				progressDialog.dismiss();
			}

			super.onPostExecute(result);
			LogUtils.log("chat", "发送判断");
			// When isFail reports no failure the flag becomes "1", otherwise "0"; in either case
			// the message is inserted once.
			if (!chatDbManager.isFail(chatMessage.messagekey)) {
				chatMessage.falg = "1";
				chatDbManager.insert(chatMessage);
				LogUtils.log("cj", "聊天发送成功");
			} else {
				chatMessage.falg = "0";
				chatDbManager.insert(chatMessage);
				LogUtils.log("cj", "聊天发送失败");
			}

			// sendMessage sets messagetype to an empty string, so this branch does not run for
			// messages built there.
			if (chatMessage.messagetype == "imgMessage") {

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Message msgMessage = handler
									.obtainMessage();
							msgMessage.what = 1;
							handler.sendMessage(msgMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			// command holds the literal "chat", so this comparison holds and message 2 is posted;
			// handler's switch has no case for 2, so that message has no effect.
			if (chatMessage.command == "chat") {

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Message msgMessage = handler
									.obtainMessage();
							msgMessage.what = 2;
							handler.sendMessage(msgMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}
	}

	/**
	 * Created while the activity is being constructed, so handleMessage runs on that thread's
	 * looper and may touch views; only what == 1 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 抢客成功：通知业主，移除当前客户并切换到下一页
				try {
					// 成功提示
					ToastUtils.showToast(context,
							"抢客成功");
					// The reply goes out before the removal and uses the agent and customer names
					// captured at tap time.
					TakeCustomerActivity.this.sendMessage(replyMessage);
					int index = grabIndex;
					removeItem(index);
					
					// Index 0, or index 1 with two pages left, makes the pager enter from the
					// right; any other index, such as 2 removed from 5, makes it enter from the
					// left.
					if (index == 0) {
						viewPager.setAnimation(rightInAnimation);
						rightInAnimation.start();
					} else if (pageViews.size() == 2 && index == 1) {
						viewPager.setAnimation(rightInAnimation);
						rightInAnimation.start();
					} else {
						viewPager.setAnimation(leftInAnimation);
						leftInAnimation.start();
					}
					
					if (pageViews.size() == 0) {
						viewPager.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyTextView.setText("哇哦，客户被抢完了");
					}
					// An exception earlier in this block jumps to the catch and skips this line.
					grabButton.setClickable(true);
					
				} catch (Exception e) {
				}
				break;
			}

		};
	};

}
