/*
 * Shows one construction order for the signed-in foreman and lets the foreman confirm that the
 * work is complete. onCreate binds the views and starts DownloadAsyncTask, which posts an
 * OrderDetail request with the order id from the intent. Its reply fills the header fields and the
 * payment-stage list, and a null reply reveals a retry panel that reruns the same task. The
 * confirm button asks for confirmation and sends the foreman to phone verification when no mobile
 * number is known; otherwise ConfirmAsyncTask runs, and on success message3 is built into a Chat
 * and sent through the chat service. AsycnForSend waits three seconds and then records that chat
 * in the local chat database, with a flag taken from what the database reports for its message
 * key.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.entity.ConfirmFinishOrder;
import com.solvivo.home.entity.OrderDetail;
import com.solvivo.home.entity.Pay;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.LinearLayoutForListView;
import com.solvivo.home.widget.SolvivoDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 类名：OrderDetailActivity
 * 功能： 施工订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * These header views are filled once by DownloadAsyncTask from the parsed OrderDetail.
	 * initDate binds all of them, so it must run before any task posts results.
	 */
	private TextView tv_orderstatus, tv_decorathourse, tv_decoratadd,
			tv_hoursetype;
	private TextView tv_hoursearea, tv_theowner, tv_ownerphone,
			tv_decoratetype;
	private TextView tv_startdata, tv_constructmoney, tv_paidmoney,
			tv_freezetmoney;
	private TextView tv_ordernum, tv_ordertime, tv_back, tv_guarante_explain,
			tv_baozhangdesc1;
	private TextView tv_baozhangdesc2;
	/**
	 * This is the load-failure panel. Each download hides it as it starts, and onLoadingError
	 * shows it when the request returns nothing.
	 */
	private RelativeLayout rl_false;
	private ImageView iv_flag;
	/**
	 * Tapping this view reruns DownloadAsyncTask, so it is the retry control after a failed load.
	 */
	private LinearLayout ll_loading_error;
	private AlertDialog dialog2;
	private Button btn_paysure;
	private LinearLayout ll_orderdetail;
	/**
	 * rl_confirm holds the confirm button and is shown or hidden by order state. Tapping
	 * rl_orderdetail_open collapses or expands ll_orderdetail.
	 */
	private RelativeLayout rl_confirm, rl_orderdetail_open;
	private String orderid;
	private ChatDbManager chatDbManager;
	private View view_softline;
	private OrderDetail detail;
	private String ctime;
	/**
	 * Both request tasks share this progress dialog. Each onPreExecute overwrites it, so code that
	 * dismisses it through this field acts on the most recently shown one.
	 */
	private Dialog dialog;
	/**
	 * This list backs the payment-stage list. Each successful load appends to it with addAll and
	 * does not clear it.
	 */
	private List<Pay> detailList;
	private LinearLayoutForListView lv_orderdetail;
	private OrderDetailListAdapter adapter;
	private ScrollView sv_orderdetail;
	/**
	 * Read again in onResume, so a number set while the verification screen was open is the one
	 * the next confirm request sends.
	 */
	private String gzMobile = mApp.getUserInfo().soufunmobile;
	/**
	 * Holds the numeric value of detail.orderstate. When it is -1, the adapter gives each row a
	 * black status color, a hidden arrow and the payok background.
	 */
	private int orderState;
	/**
	 * Holds the chat most recently built by sendMessage(String). AsycnForSend reads it only after
	 * its delay, so a second send within that window replaces the chat being checked.
	 */
	private Chat cBid;
	/**
	 * Holds the owner's chat name from the loaded order. It stays null until a load succeeds, and
	 * a chat built before then is addressed to "dl:null" by string concatenation.
	 */
	private String yzSolvivoName;

	/**
	 * This text goes to the owner after a successful completion confirmation, and again whenever
	 * the handler receives what 1.
	 */
	String message3 = "您好，我是您的施工工长，目前装修施工进度已竣工，请您在资金保障申请中进行竣工确认，以便解冻装修款，谢谢";

	/**
	 * The default constructor ties this handler to the thread that builds the activity. The worker
	 * threads started in AsycnForSend post their what codes here, so any resulting send runs on
	 * that thread. Only what 1 triggers a send.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				OrderDetailActivity.this.sendMessage(message3);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The order of steps matters. setContentView must come before initDate's lookups, and
	 * setListener needs the views that initDate finds. detailList exists before the task starts,
	 * and its results arrive later in onPostExecute on the main thread.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderdetail);
		if (chatDbManager == null)
			chatDbManager = new ChatDbManager(mContext);
		// This is null if the intent has no "orderid" extra. The value is sent unchanged in both
		// the load and the confirm request.
		orderid = getIntent().getStringExtra("orderid");
		initDate();
		setListener();
		detailList = new ArrayList<Pay>();
		adapter = new OrderDetailListAdapter();
		new DownloadAsyncTask().execute();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-"
				+ "施工订单详情页");

	}

	protected void onResume() {
		super.onResume();
		gzMobile = mApp.getUserInfo().soufunmobile;
	}

	private void setListener() {
		btn_paysure.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		ll_loading_error.setOnClickListener(this);
		rl_orderdetail_open.setOnClickListener(this);
	}

	/**
	 * 找控件id
	 */
	private void initDate() {
		view_softline = findViewById(R.id.view_softline);
		lv_orderdetail = (LinearLayoutForListView) findViewById(R.id.lv_orderdetail);
		sv_orderdetail = (ScrollView) findViewById(R.id.sv_orderdetail);
		// The same scroll is repeated after the views are filled, because filling them changes the
		// content height.
		sv_orderdetail.smoothScrollTo(0, 0);
		tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);
		tv_decorathourse = (TextView) findViewById(R.id.tv_decorathourse);
		tv_decoratadd = (TextView) findViewById(R.id.tv_decoratadd);
		tv_hoursetype = (TextView) findViewById(R.id.tv_hoursetype);
		tv_hoursearea = (TextView) findViewById(R.id.tv_hoursearea);
		tv_decoratetype = (TextView) findViewById(R.id.tv_decoratetype);
		tv_startdata = (TextView) findViewById(R.id.tv_startdata);
		tv_theowner = (TextView) findViewById(R.id.tv_theowner);
		tv_ownerphone = (TextView) findViewById(R.id.tv_ownerphone);
		tv_constructmoney = (TextView) findViewById(R.id.tv_constructmoney);
		tv_paidmoney = (TextView) findViewById(R.id.tv_paidmoney);
		tv_freezetmoney = (TextView) findViewById(R.id.tv_freezetmoney);
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_ordertime = (TextView) findViewById(R.id.tv_ordertime);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_guarante_explain = (TextView) findViewById(R.id.tv_guarante_explain);
		tv_baozhangdesc1 = (TextView) findViewById(R.id.tv_baozhangdesc1);
		tv_baozhangdesc2 = (TextView) findViewById(R.id.tv_baozhangdesc2);
		btn_paysure = (Button) findViewById(R.id.btn_paysure);
		rl_false = (RelativeLayout) findViewById(R.id.rl_false);
		iv_flag = (ImageView) findViewById(R.id.iv_flag);
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error);
		rl_confirm = (RelativeLayout) findViewById(R.id.rl_confirm);
		rl_orderdetail_open = (RelativeLayout) findViewById(R.id.rl_orderdetail_open);
		ll_orderdetail = (LinearLayout) findViewById(R.id.ll_orderdetail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_loading_error:// 加载失败
			new DownloadAsyncTask().execute();
			break;
		case R.id.btn_paysure:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-"
					+ "施工订单详情页", "点击", "确认竣工");
			new SolvivoDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认竣工？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The confirm request needs the foreman's mobile number. Without one,
							// the user goes to verification instead, and pressing confirm again
							// after returning runs the request with the number re-read in
							// onResume.
							if (TextUtils.isEmpty(gzMobile)) {
								Intent intent = new Intent(OrderDetailActivity.this,
										VerifyPhoneActivity.class);
								startActivity(intent);
							} else {
								new ConfirmAsyncTask().execute();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.rl_orderdetail_open:
			// Only VISIBLE and GONE are handled, so an INVISIBLE section would stay as it is. The
			// arrow flips, and the divider shows only while the section is collapsed.
			if (ll_orderdetail.getVisibility() == View.VISIBLE) {
				ll_orderdetail.setVisibility(View.GONE);
				iv_flag.setBackgroundResource(R.drawable.down_image);
				view_softline.setVisibility(View.VISIBLE);
			} else if (ll_orderdetail.getVisibility() == View.GONE) {
				ll_orderdetail.setVisibility(View.VISIBLE);
				iv_flag.setBackgroundResource(R.drawable.up_image);
				view_softline.setVisibility(View.GONE);

			}
			break;

		}
	}

	public void onLoadingError() {
		rl_false.setVisibility(View.VISIBLE);
	}

	/**
	 * 格式化开工日期
	 * 
	 * @param stringValue
	 * @return
	 */
	public String getKaiGongData(String stringValue) {
		String ctime = null;
		String[] split = stringValue.split(" ");
		if (stringValue.indexOf("/") >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date parse = formatter.parse(split[0]);
				ctime = formatter1.format(parse);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			ctime = split[0];
		}

		return ctime;
	}

	/**
	 * 用于获取装修保障说明
	 * 
	 * @param stringValue
	 * @return
	 */
	public String[] getStrings(String stringValue) {
		String[] split = stringValue.split("\\|");
		return split;
	}

	/**
	 * 用于设置订单时间
	 * 
	 * @param stringValue
	 * @return
	 */
	public String getMyData(String stringValue) {
		String ctime = null;
		if (stringValue.indexOf("/") >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat formatter1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date parse = formatter.parse(stringValue);
				ctime = formatter1.format(parse);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			ctime = stringValue;
		}

		return ctime;
	}

	/**
	 * Builds a chat from this foreman ("h:" plus soufunname) to the owner ("dl:" plus
	 * yzSolvivoName, which is set when the order detail loads). Fields copied from the blank Chat
	 * keep that object's defaults.
	 */
	private void sendMessage(String message) {
		Chat chat = new Chat();
		UserInfo info = mApp.getUserInfo();
		cBid = new Chat();
		cBid.command = "chat";
		cBid.form = "h:" + mApp.getUserInfo().soufunname;
		cBid.dataname = "";
		cBid.sendto = "dl:" + yzSolvivoName;
		UtilsLog.log("MainActivity", "&&&&@@" + yzSolvivoName);
		UtilsLog.e("message", "案例发给sendto==" + cBid.sendto);
		cBid.username = cBid.form;
		cBid.tousername = cBid.sendto;
		cBid.message = message;
		cBid.type = "home";
		cBid.clienttype = "phone";
		// sendtime and messagetime share one value, and datetime is derived from it.
		cBid.sendtime = Tools.getDate();
		cBid.messagetime = cBid.sendtime;
		cBid.datetime = Tools.getDateTime(cBid.sendtime);
		cBid.state = "0";
		// This key is built by plain concatenation. A form of "h:X" and a sendto of "dl:Y" give
		// "h:X_dl:Ychat_".
		cBid.user_key = cBid.username + "_" + cBid.sendto + "chat_";
		String user_key = cBid.user_key;
		cBid.newcount = 0;
		cBid.isComMsg = 0;
		cBid.ip = chat.ip;
		cBid.typeid = chat.typeid;
		cBid.port = chat.port;
		cBid.City = chat.City;
		cBid.business_id = chat.business_id;
		cBid.token = chat.token;
		cBid.projname = chat.projname;
		cBid.projinfo = chat.projinfo;
		cBid.name = yzSolvivoName;
		// When is4s_type is "1", the sender is named by company name. Any other value, including
		// null, uses the real name.
		if ("1".equals(info.is4s_type)) {
			cBid.agentname = info.companyname;
		} else {
			cBid.agentname = info.realname;
		}
		cBid.agentcity = mApp.getUserInfo().cityname;
		cBid.agentId = mApp.getUserInfo().soufunid;
		cBid.saleorLease = chat.housetype;
		cBid.shopType = chat.shopType;
		cBid.shopID = chat.shopID;
		cBid.msgPageName = chat.msgPageName;
		cBid.mallName = chat.mallName;
		cBid.msgContent = cBid.message;
		cBid.housetitle = chat.housetitle;
		cBid.comarea = chat.comarea;
		cBid.houseprice = chat.houseprice;
		cBid.housecity = chat.housecity;
		cBid.purpose = chat.purpose;
		// Each message gets a fresh random UUID. AsycnForSend later looks the message up in the
		// chat database by this key to choose the flag it stores.
		cBid.messagekey = UUID.randomUUID().toString();
		// The chat starts flagged "0", and AsycnForSend rewrites the flag before it stores the
		// chat.
		cBid.falg = "0";
		UtilsLog.e("cj", cBid.name + " 222 " + cBid.tousername);
		cBid.messagetype = "";
		sendMessage(cBid);

	}

	/**
	 * Copies the fields the server reads into a map, turns it into JSON with Tools.getJsonForMap,
	 * and writes it to the chat service client. Keys such as housetype, houseid and customerId are
	 * sent with whatever values the Chat holds, because sendMessage(String) never assigns them.
	 */
	public void sendMessage(Chat c) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", c.command);
		params.put("form", c.form);
		params.put("sendto", c.sendto);
		params.put("clienttype", c.clienttype);
		params.put("message", c.message);
		params.put("type", c.type);
		params.put("business_id", c.business_id);
		params.put("token", c.token);
		params.put("projname", c.projname);
		params.put("projinfo", c.projinfo);
		params.put("housetype", c.housetype);
		params.put("housecity", c.housecity);
		params.put("houseid", c.houseid);
		params.put("name", c.name);
		params.put("customerId", c.customerId);
		params.put("agentname", c.agentname);
		params.put("agentId", c.agentId);
		params.put("agentcity", c.agentcity);
		params.put("saleorLease", c.saleorLease);
		params.put("shopType", c.shopType);
		params.put("shopID", c.shopID);
		params.put("msgPageName", c.msgPageName);
		params.put("mallName", c.mallName);
		params.put("msgContent", c.msgContent);
		params.put("messagekey", c.messagekey);
		try {
			// A send error stores the message as failed; otherwise whether the send succeeded is
			// decided afterwards from the chat database, not from this call.
			ChatService.client.send(Tools.getJsonForMap(params));
		} catch (Exception e) {
			// This path stores the chat once and returns before AsycnForSend starts, so no delayed
			// check runs for it.
			c.falg = "0";
			chatDbManager.insert(c);
			UtilsLog.e("cj", "聊天发送失败");
			return;
		}
		UtilsLog.e("message", "发送");
		new AsycnForSend().execute();
	}

	/**
	 * Sleeps three seconds in the background and then, on the main thread, stores cBid with the
	 * flag "1" or "0" that isFail gives for its message key. The chat is inserted in both
	 * branches.
	 */
	public class AsycnForSend extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the thread is interrupted, the check simply runs early.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null && "chat".equals(cBid.command)) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
			UtilsLog.e("chat", "发送判断");
			if (!chatDbManager.isFail(cBid.messagekey)) {
				cBid.falg = "1";
				chatDbManager.insert(cBid);
				UtilsLog.e("cj", "聊天发送成功");
			} else {
				cBid.falg = "0";
				chatDbManager.insert(cBid);
				UtilsLog.e("cj", "聊天发送失败");
			}
			Chat chat = cBid;
			if (cBid.messagetype == "imgMessage") {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			if (cBid.command == "chat") {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}

	}

	/**
	 * 确认竣工
	 */
	private class ConfirmAsyncTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This replaces the shared dialog field, and onPostExecute below dismisses it.
			dialog = Utils.showProcessDialog(mContext, "正在确认");

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "GzConfirmJungong");
					map.put("gzsoufunid", mApp.getUserInfo().soufunid);
					map.put("gzmobile", gzMobile);
					map.put("orderid", orderid);
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					ConfirmFinishOrder confirmMsg = XmlParserManager.getBean(
							result, ConfirmFinishOrder.class);
					UtilsLog.e("MainActivity", confirmMsg.toString());
					// A null issuccess throws here and lands in the catch block, so no toast
					// appears.
					if (confirmMsg.issuccess.equals("1")) {
						Utils.toast(OrderDetailActivity.this, "确认成功");
						// The chat is sent before the screen updates. A send error is caught
						// inside sendMessage(Chat), so the confirm area is still hidden
						// afterwards.
						sendMessage(message3);
						rl_confirm.setVisibility(View.GONE);
						tv_orderstatus.setText("等待业主确认竣工");
					} else if (confirmMsg.issuccess.equals("0")) {
						if (StringUtils.isNullOrEmpty(confirmMsg.errormsg)) {
							Utils.toast(OrderDetailActivity.this, "确认失败");
						} else {
							Utils.toast(OrderDetailActivity.this,
									confirmMsg.errormsg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(OrderDetailActivity.this, "确认失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 接口调用 —— 获取订单详情
	 */
	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the failure panel first, so a retry starts without it.
			rl_false.setVisibility(View.INVISIBLE);
			dialog = Utils.showProcessDialog(mContext, "正在加载");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "OrderDetail");
					map.put("gzsoufunid", mApp.getUserInfo().soufunid);
					map.put("orderid", orderid);
					map.put("type", "1");
					map.put("gzmobile", gzMobile);
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();

			}
			if (result != null) {
				try {
					UtilsLog.log("MainActivity", result);
					detail = XmlParserManager.getBean(result, OrderDetail.class);
					ArrayList<Pay> orderdetailList = XmlParserManager
							.getBeanList(result, "pay", Pay.class);
					if (detail != null) {
						// An order without an id closes the page instead of showing empty fields.
						if (TextUtils.isEmpty(detail.orderid)) {
							finish();
							Utils.toast(mContext, "未获取到订单详情");
						} else {
							tv_orderstatus.setText(detail.orderstatename);// 订单状态
							// A non-numeric orderstate throws NumberFormatException. The catch
							// block below then stops filling the remaining fields.
							orderState = Integer.parseInt(detail.orderstate);
							// "1" shows the confirm area and "2" hides it. "-1" and "3" hide it
							// and gray the status text. Any other state shows the area but grays
							// the button and makes it unclickable.
							if (detail.orderstate.equals("1")) {
								rl_confirm.setVisibility(View.VISIBLE);
							} else if (detail.orderstate.equals("2")) {
								rl_confirm.setVisibility(View.GONE);
							} else if (detail.orderstate.equals("-1")) {
								rl_confirm.setVisibility(View.GONE);
								tv_orderstatus.setTextColor(getResources()
										.getColor(R.color.gray));
							} else if (detail.orderstate.equals("3")) {
								rl_confirm.setVisibility(View.GONE);
								tv_orderstatus.setTextColor(getResources()
										.getColor(R.color.gray));
							} else {
								rl_confirm.setVisibility(View.VISIBLE);
								btn_paysure.setBackgroundColor(getResources()
										.getColor(R.color.gray));
								btn_paysure.setClickable(false);
							}
							// This must be set before any chat is sent, because
							// sendMessage(String) addresses the owner with it.
							yzSolvivoName = detail.yzsoufunname;
							tv_decorathourse.setText(detail.estatename);// 楼盘
							// With loudong "5" and fangno "302", this gives "5栋302号". A null part
							// appears as "null".
							String decoratadd = detail.loudong + "栋"
									+ detail.fangno + "号";
							tv_decoratadd.setText(decoratadd);
							// With counts 3, 2 and 1, this gives "3室2厅1卫".
							String hourseType = detail.roomtypeshicount + "室"
									+ detail.roomtypetingcount + "厅"
									+ detail.roomtypeweicount + "卫";
							tv_hoursetype.setText(hourseType);
							tv_hoursearea.setText(detail.area + "平米");
							tv_theowner.setText(detail.yzrealname);
							tv_ownerphone.setText(detail.yzmobile);
							tv_decoratetype.setText(detail.zxtypename);
							String kaiGongData = getKaiGongData(detail.kaigongdate);// 开工时间
							tv_startdata.setText(kaiGongData);
							String[] strings = getStrings(detail.baozhangdesc);
							tv_guarante_explain.setText(strings[0]);
							tv_baozhangdesc1.setText(strings[1]);
							tv_baozhangdesc2.setText(strings[2]);
							// Only the exact text "0.00" is replaced, so "0.0" would be shown as
							// given. The construction amount has no 元 suffix, unlike the paid and
							// frozen amounts below.
							if (detail.shigongmoney.equals("0.00")) {
								tv_constructmoney.setText("0");
							} else {
								tv_constructmoney.setText(detail.shigongmoney);
							}
							if (detail.paidmoney.equals("0.00")) {
								tv_paidmoney.setText("0元");
							} else {
								tv_paidmoney.setText(detail.paidmoney + "元");
							}
							if (detail.dongjiemoney.equals("0.00")) {
								tv_freezetmoney.setText("0元");
							} else {
								tv_freezetmoney.setText(detail.dongjiemoney
										+ "元");
							}
							tv_ordernum.setText(detail.orderid);
							String myData = getMyData(detail.createtime);
							tv_ordertime.setText(myData);
							if (orderdetailList != null) {
								detailList.addAll(orderdetailList);
								// A new adapter is set here rather than the adapter field. Both
								// read the same detailList.
								lv_orderdetail.setAdapter(new OrderDetailListAdapter());
							} else {
								Utils.toast(mContext, "支付列表获取失败");
							}
							sv_orderdetail.smoothScrollTo(0, 0);
						}
					} else {
						finish();
						Utils.toast(mContext, "订单详情获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only a null reply reaches this branch. Parse failures are handled by the catch
				// above.
				onLoadingError();// 加载失败
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Renders each Pay in detailList as one stage row. It reuses rows through ViewHolder, and each
	 * row's look is set by its servicefee, curstage, paystate and the page's orderState.
	 */
	class OrderDetailListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return detailList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated and its children found only for a new row. A recycled row takes
			// its holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.list_orderdetail, parent, false);
				holder = new ViewHolder();
				holder.tv_stateid = (TextView) convertView
						.findViewById(R.id.tv_stateid);
				holder.tv_projectname = (TextView) convertView
						.findViewById(R.id.tv_projectname);
				holder.tv_projectprogress = (TextView) convertView
						.findViewById(R.id.tv_projectprogress);
				holder.tv_projectmoney = (TextView) convertView
						.findViewById(R.id.tv_projectmoney);
				holder.tv_projectpayoutstatus = (TextView) convertView
						.findViewById(R.id.tv_projectpayoutstatus);
				holder.tv_dealtime = (TextView) convertView
						.findViewById(R.id.tv_dealtime);
				holder.tv_dealtype = (TextView) convertView
						.findViewById(R.id.tv_dealtype);
				holder.tv_receiver = (TextView) convertView
						.findViewById(R.id.tv_receiver);
				holder.tv_receivernum = (TextView) convertView
						.findViewById(R.id.tv_receivernum);
				holder.tv_bankaddr = (TextView) convertView
						.findViewById(R.id.tv_bankaddr);
				holder.tv_openbank = (TextView) convertView
						.findViewById(R.id.tv_openbank);
				holder.tv_servicemoney = (TextView) convertView.findViewById(R.id.tv_servicemoney);
				holder.ll_dealorderdetail = (LinearLayout) convertView
						.findViewById(R.id.ll_dealorderdetail);
				holder.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.ll_servicemoney = (LinearLayout) convertView.findViewById(R.id.ll_servicemoney);
				holder.iv_softline = (ImageView) convertView
						.findViewById(R.id.iv_softline);
				holder.iv_list_flag = (ImageView) convertView
						.findViewById(R.id.iv_list_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UtilsLog.log("MainActivity", detailList.get(position).servicefee);
			// The service-fee line is hidden when the fee is "0" or "0.00"; otherwise the fee is
			// shown. A null servicefee throws.
			if(detailList.get(position).servicefee.equals("0")||detailList.get(position).servicefee.equals("0.00")){
				holder.ll_servicemoney.setVisibility(View.GONE);
			}else{
				holder.tv_servicemoney.setText(detailList.get(position).servicefee);
			}
			
			String paytypename = detailList.get(position).paytypename;
			holder.tv_dealtype.setText(paytypename);
			
			// curstage "0" uses the payok background and "1" uses pay. Any other value leaves the
			// background the row already had.
			if (detailList.get(position).curstage.equals("0")) {
				holder.tv_stateid
						.setBackgroundResource(R.drawable.payok);
			} else if (detailList.get(position).curstage.equals("1")) {
				holder.tv_stateid.setBackgroundResource(R.drawable.pay);
			}
			holder.tv_stateid.setText(detailList.get(position).stageid);
			holder.tv_projectname.setText(detailList.get(position).stagename);
			holder.tv_projectprogress.setText(detailList.get(position).payrate);
			holder.tv_projectmoney.setText(detailList.get(position).paymoney
					+ "元");
			String myData = getMyData(detailList.get(position).paytime);
			holder.tv_dealtime.setText(myData);
			holder.tv_projectpayoutstatus.setText(detailList.get(position).paystatename);

			// paystate "2" gives black status text, fills the bank details, shows the arrow and
			// makes the row expandable. "0" gives red text, hides the arrow and sets no click
			// listener. "1", "3" and "4" give red text with the same bank details and toggle as
			// "2".
			if (detailList.get(position).paystate.equals("2")) {
				holder.tv_projectpayoutstatus.setTextColor(getResources().getColor(R.color.black));
				holder.tv_receiver.setText(detailList.get(position).bankusername);
				holder.tv_openbank.setText(detailList.get(position).bankname);
				String bankcardno = StringUtils.getMiddlStarStr(
						detailList.get(position).bankcardno, 6, 4);
				holder.tv_receivernum.setText(bankcardno);
				holder.tv_bankaddr.setText(detailList.get(position).bankprovince
						+ detailList.get(position).bankcity);
				holder.iv_list_flag.setVisibility(View.VISIBLE);
				final ViewHolder holder1 = holder;
				// The listener captures holder1 and the final position. Each tap flips the detail
				// section, its arrow and its divider. The last row's divider stays hidden after
				// any tap.
				holder.ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder1.ll_dealorderdetail.getVisibility() == View.GONE) {// 展开
							holder1.ll_dealorderdetail
									.setVisibility(View.VISIBLE);
							holder1.iv_list_flag
									.setImageResource(R.drawable.up_image);
							holder1.iv_softline.setVisibility(View.GONE);

						} else {
							holder1.ll_dealorderdetail.setVisibility(View.GONE);
							holder1.iv_list_flag
									.setImageResource(R.drawable.down_image);
							holder1.iv_softline
									.setVisibility(View.VISIBLE);
						}
						if (position + 1 == detailList.size()) {
							holder1.iv_softline.setVisibility(View.GONE);
						}
					}
				});
			} else if (detailList.get(position).paystate.equals("0")) {
				holder.tv_projectpayoutstatus.setTextColor(getResources().getColor(R.color.red));
				holder.iv_list_flag.setVisibility(View.INVISIBLE);
			}

			else if (detailList.get(position).paystate.equals("1")
					|| detailList.get(position).paystate.equals("3")
					|| detailList.get(position).paystate.equals("4")) {
				holder.tv_projectpayoutstatus.setTextColor(getResources().getColor(R.color.red));
				holder.tv_receiver.setText(detailList.get(position).bankusername);
				holder.tv_openbank.setText(detailList.get(position).bankname);
				String bankcardno = StringUtils.getMiddlStarStr(
						detailList.get(position).bankcardno, 6, 4);
				UtilsLog.log("MainActivity", "bankcardno masked");
				UtilsLog.log("MainActivity", bankcardno);
				holder.tv_receivernum.setText(bankcardno);
				holder.tv_bankaddr.setText(detailList.get(position).bankprovince
						+ detailList.get(position).bankcity);
				holder.iv_list_flag.setVisibility(View.VISIBLE);

				final ViewHolder holder1 = holder;
				holder.ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder1.ll_dealorderdetail.getVisibility() == View.GONE) {
							holder1.ll_dealorderdetail
									.setVisibility(View.VISIBLE);
							holder1.iv_list_flag
									.setImageResource(R.drawable.up_image);
							holder1.iv_softline.setVisibility(View.GONE);
						} else {
							holder1.ll_dealorderdetail.setVisibility(View.GONE);
							holder1.iv_list_flag
									.setImageResource(R.drawable.down_image);
							holder1.iv_softline.setVisibility(View.VISIBLE);
						}
						if (position + 1 == detailList.size()) {
							holder1.iv_softline.setVisibility(View.GONE);
						}
					}
				});
			} 
			// This runs after the paystate branches and overrides them for the -1 order state: the
			// status text turns black, the arrow is hidden and the background is payok.
			if(orderState==-1){
				holder.tv_projectpayoutstatus.setTextColor(getResources().getColor(R.color.black));
				holder.iv_list_flag.setVisibility(View.INVISIBLE);
				holder.tv_stateid.setBackgroundResource(R.drawable.payok);
				
			}
			// The last row never shows its bottom divider.
			if (position + 1 == detailList.size()) {
				holder.iv_softline.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches one row's child views so getView skips the lookups when it reuses a row.
		 */
		private class ViewHolder {
			TextView tv_stateid, tv_projectname, tv_projectprogress,
					tv_projectmoney, tv_projectpayoutstatus, tv_dealtime,
					tv_dealtype, tv_receiver, tv_receivernum, tv_bankaddr,
					tv_openbank, tv_servicemoney;
			LinearLayout ll_dealorderdetail, ll_item, ll_servicemoney;
			ImageView iv_softline, iv_list_flag;
		}
	}
}
