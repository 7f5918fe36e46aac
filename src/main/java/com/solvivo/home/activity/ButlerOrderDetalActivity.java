/*
 * Shows one order to a butler user and lets them edit it. DetalTask fetches the order for the
 * "orderId" extra through AgentApi, parses it into orderinfo and binds it to the views in iniData.
 * iniData then attaches watchers that check the three editable discount amounts and keep the total
 * field equal to the order amount minus those discounts. Choosing a designer or foreman in another
 * activity writes the choice back into orderinfo, and the submit button sends all of these values
 * as an OrderEdit request. A successful submit can push a chat message through ChatService's
 * client and record it in chatDbManager three seconds later. Follow-up records load into a list
 * that shows either the first three or the full set, and a connectivity receiver keeps the flag
 * that blocks submitting while offline.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.entity.ButlerOderInfo;
import com.solvivo.jc.entity.EbsSignDesigner;
import com.solvivo.home.entity.IntentBean;
import com.solvivo.home.entity.OrderEditBean;
import com.solvivo.home.entity.OrderFollowListBean;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate loads the layout, binds the views, registers the connectivity receiver and starts the
 * order request; onResume reloads the follow-ups. Every clickable row is routed through this
 * class's onClick, so a new clickable view needs both a listener registration and a case in the
 * switch.
 */
public class ButlerOrderDetalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by iniData from the parsed order. tv_butle_money_gai holds the order amount cut to
	 * two decimals and is parsed into NUM; tv_zongyouhui shows the computed total.
	 */
	private TextView tv_butle_gai_state, tv_butle_gai_num, tv_butle_name, tv_butle_tel, tv_butler_loupan,
			tv_butler_zhuangkuang, tv_butler_yongtu, tv_butler_mianji, tv_butler_huxing, tv_butler_ting,
			tv_butler_wei, tv_butler_zhaungxiutime, tv_butler_dengji, tv_butle_money_gai, tv_zongyouhui,
			tv_butle_shijipay, tv_butle_zhucai, tv_butle_shejishi_gai, tv_shejistate, tv_butle_gongzhang_gai,
			tv_gongzstate, tv_butle_shigong;
	/**
	 * Editable discount fields for designer, construction and main materials. Each gets a watcher
	 * in AddLisenter and is enabled only when its matching iseditXXXyouhuiamount flag is "1".
	 */
	private EditText tv_butle_shijiyouhui, tv_butle_zhucaiyouhui, tv_butle_shigongyouhui;
	/**
	 * Arrow icons whose background flips between the up and down drawables as their sections
	 * expand or collapse.
	 */
	private ImageView iv_tel_new, btn_money_new, iv_tgen_new;
	private RelativeLayout rl_yezhu, rl_zhanmoney, rL_tgen_new;
	private LinearLayout ll, ll_yezhu, ll_dingdanmoney, tv_zhucai;
	private ListViewInScrollView lisv;
	private ListAdapter listadapter;
	private Button btn_tijiao;
	/**
	 * Load-state containers: the empty view, the error view holding the progress bar and the retry
	 * row, and the scroll view with the details. The onPageLoad methods switch them between
	 * states.
	 */
	private RelativeLayout rl_butlerdetal_wu, rl_butlerdetal_error;
	private LinearLayout ll_butlerdetalclick;
	private ProgressBar butlerdetal_progress;
	private ScrollView sl_detal;
	// 获得传过来的订单ID
	private String orderid;
	// 拿到用户信息
	private UserInfo userInfo;
	/**
	 * Null until DetalTask parses a response. onClick, the discount watchers and the submit path
	 * all read it, and onActivityResult writes the chosen designer or foreman ids into it so
	 * SubmitTask sends them.
	 */
	private ButlerOderInfo orderinfo;

	/**
	 * Text of the designer discount field captured just before each edit. A rejected edit is
	 * undone by restoring this value, and it is set to "0.00" when the amount goes over the cap.
	 */
	private String beforeA = "";
	/**
	 * Same role as beforeA, for the construction discount field.
	 */
	private String beforeB = "";
	/**
	 * Same role as beforeA, for the main-materials discount field.
	 */
	private String beforeC = "";

	// 定义中间变量
	Double designerYouhui = 0.0;
	/**
	 * These mirrors and NUM drive the total: total = NUM - designerYouhui - shigongYouhui -
	 * zhucaiYouhui. For example, NUM 10000, discounts 500, 300 and 200 give 9000 before formatting
	 * by StringUtils.formatNumberNoDoneTow.
	 */
	Double shigongYouhui = 0.0;
	Double zhucaiYouhui = 0.0;
	/**
	 * Order amount parsed from tv_butle_money_gai in iniData. Only iniData sets it after startup.
	 */
	Double NUM = 0.0;
	// 进入推荐工长设计师界面码
	private int SELECT_SHEJISHI = 100, SELECT_GONGZHANG = 101, EDIT_DETAL = 102;
	// 跟进的两个数组
	ArrayList<OrderFollowListBean> flowListONE = new ArrayList<OrderFollowListBean>(),
			flowListTWO = new ArrayList<OrderFollowListBean>();
	/**
	 * isFirst true makes the adapter read flowListONE (at most three records); false makes it read
	 * flowListTWO. GFLAG is set in improveRegistrationCommit and controls whether SubmitTask adds
	 * the foreman keys.
	 */
	private boolean isFirst = true, GFLAG = true;
	/**
	 * mobilemsg holds the message text from the last OrderEdit response, which handler case 1
	 * sends again. isSelectGorS and isSelectGorSId are the type and id that selectGandSTask sends.
	 */
	private String mobilemsg = "", isSelectGorS = "", isSelectGorSId = "";
	/**
	 * Starts true and changes only when mReceiver gets a connectivity broadcast. The submit case
	 * checks it before doing anything else.
	 */
	private boolean isNETWORK = true;
	// 初始化handler
	Handler handler = new Handler() {
		// Runs on the main thread. Case 1 builds and sends a new chat message from mobilemsg;
		// every other what value falls to default.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ButlerOrderDetalActivity.this.sendMessage(mobilemsg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Replacement text for a discount field is posted here instead of being set inside the
	 * watcher, so the setText runs after the current text-change callbacks return. The what value
	 * selects the field: 1 designer, 2 construction, 3 main materials.
	 */
	Handler editTexthandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_butle_shijiyouhui.setText(msg.obj.toString());
				break;
			case 2:
				tv_butle_shigongyouhui.setText(msg.obj.toString());
				break;
			case 3:
				tv_butle_zhucaiyouhui.setText(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * When a flag is true on entry, that field's onTextChanged clears it and skips validation for
	 * that call.
	 */
	private boolean ischangesheji = false, ischangeshigong = false, ischangezhucai = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before iniView so findViewById can find the views; iniLisenter
		// must run after iniView or it would call methods on null fields.
		setView(R.layout.butleroderdetail_layout);
		setTitle("订单详情");
		setLeft1("返回");
		iniView();
		iniLisenter();
		// Created only if BaseActivity or an earlier call has not already set it; AsycnForSend
		// relies on it being non-null when a chat send completes.
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		orderid = getIntent().getStringExtra("orderId");
		userInfo = mApp.getUserInfo();
		// 列表点击没有效果
		listadapter = new ListAdapter();
		// The follow-up list is filled later by the follow-up tasks; disabling it keeps rows from
		// reacting to taps.
		lisv.setAdapter(listadapter);
		lisv.setDividerHeight(0);
		lisv.setEnabled(false);

		// Keeps isNETWORK current for as long as the activity runs, so the submit check reflects
		// the latest broadcast.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		// Fetches the order. The follow-up list is fetched by onResume, which runs right after
		// onCreate, so both requests start on first open.
		new DetalTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears both lists and fetches up to 50 records each time the activity comes back,
		// including returns from the designer, foreman and client pickers.
		flowListONE.clear();
		flowListTWO.clear();
		new FollowUpTaskTWO().execute();
	}

	/**
	 * Returns true for null or empty text, or when the first character is "-", "+" or passes
	 * StringUtils.isAllNumber. For example, "+1" and "7" pass and ".5" fails.
	 */
	private boolean isfirst(String text) {
		boolean temp = false;
		if (!StringUtils.isNullOrEmpty(text)) {
			String firstStr = text.substring(0, 1);
			if (firstStr.equals("-") || firstStr.equals("+") || StringUtils.isAllNumber(firstStr)) {
				temp = true;
			}
		} else {
			temp = true;
		}
		return temp;
	}

	/**
	 * Counts "." characters and passes with at most one. For example, "1.25" passes and "1.2.5"
	 * fails; empty text passes.
	 */
	private boolean isDone(String text) {
		boolean temp = false;
		int count = 0;
		if (!StringUtils.isNullOrEmpty(text)) {
			char[] chars = text.toCharArray();
			for (char ch : chars) {
				if (String.valueOf(ch).equals(".")) {
					count++;
				}
			}
			if (count > 1) {
				temp = false;
			} else {
				temp = true;
			}
		} else {
			temp = true;
		}
		return temp;
	}

	/**
	 * Adds the order amount and each discount that SFRegexes.IsFloatNumber accepts, then writes
	 * the raw Double into the total. For example, "10000.00" and "500" give "10500.0".
	 */
	private void setAddNumber() {
		String Num1 = tv_butle_shijiyouhui.getText().toString();
		String Num2 = tv_butle_shigongyouhui.getText().toString();
		String Num3 = tv_butle_zhucaiyouhui.getText().toString();
		String NumAll = tv_butle_money_gai.getText().toString();
		Double dNumAll = 0.0;
		if (SFRegexes.IsFloatNumber(NumAll)) {
			UtilsLog.e("message", "NumAll=" + NumAll);
			dNumAll = Double.parseDouble(NumAll);
		}
		if (SFRegexes.IsFloatNumber(Num1)) {
			UtilsLog.e("message", "Num1=" + Num1);
			dNumAll = dNumAll + Double.parseDouble(Num1);
		}
		if (SFRegexes.IsFloatNumber(Num2)) {
			UtilsLog.e("message", "Num2=" + Num2);
			dNumAll = dNumAll + Double.parseDouble(Num2);
		}
		if (SFRegexes.IsFloatNumber(Num3)) {
			UtilsLog.e("message", "Num3=" + Num3);
			dNumAll = dNumAll + Double.parseDouble(Num3);
		}
		UtilsLog.e("message", "dNumAll=" + dNumAll);
		tv_zongyouhui.setText(dNumAll + "");
	}

	/**
	 * Drops a leading sign, keeps the part before the first ".", and passes when that part has at
	 * most len digits. With len 6, "-12345.6" checks "12345" (5 characters) and passes.
	 */
	private boolean doneBeforeLenth(String text, int len) {
		boolean temp = false;
		if (!StringUtils.isNullOrEmpty(text)) {
			String firstStr = text.substring(0, 1);
			if (firstStr.equals("+") || firstStr.equals("-")) {
				String dateStr = text.substring(1);
				if (dateStr.contains(".")) {
					dateStr = dateStr.substring(0, dateStr.indexOf("."));
				}
				if (dateStr.length() <= len) {
					temp = true;
				}
			} else {
				String dateStr = text;
				if (dateStr.contains(".")) {
					dateStr = dateStr.substring(0, dateStr.indexOf("."));
				}
				if (dateStr.length() <= len) {
					temp = true;
				}
			}
		} else {
			temp = true;
		}

		return temp;
	}

	/**
	 * Takes the part after the first "." (empty when there is no dot, after any sign) and passes
	 * when it has at most len characters. With len 2, "3.141" checks "141" and fails; "3" passes.
	 */
	private boolean doneAfterLenth(String text, int len) {
		boolean temp = false;
		if (!StringUtils.isNullOrEmpty(text)) {
			String firstStr = text.substring(0, 1);
			if (firstStr.equals("+") || firstStr.equals("-")) {
				String dateStr = text.substring(1);
				if (dateStr.contains(".")) {
					dateStr = dateStr.substring(dateStr.indexOf(".") + 1);
				} else {
					dateStr = "";
				}
				if (dateStr.length() <= len) {
					temp = true;
				}
			} else {
				String dateStr = text;
				if (dateStr.contains(".")) {
					dateStr = dateStr.substring(dateStr.indexOf(".") + 1);
				} else {
					dateStr = "";
				}
				if (dateStr.length() <= len) {
					temp = true;
				}
			}
		} else {
			temp = true;
		}

		return temp;
	}

	/**
	 * Drops one leading sign and tests the rest with StringUtils.isNumber. A lone "+" or "-"
	 * leaves nothing to test and passes, as does empty text.
	 */
	private boolean isNumber(String text) {
		boolean temp = false;
		if (!StringUtils.isNullOrEmpty(text)) {
			String firstStr = text.substring(0, 1);
			String number;
			if (firstStr.equals("+") || firstStr.equals("-")) {
				number = text.substring(1);
			} else {
				number = text;
			}
			if (number.length() > 0) {
				if (StringUtils.isNumber(number)) {
					temp = true;
				}
			} else {
				temp = true;
			}
		} else {
			temp = true;
		}
		return temp;
	}

	/**
	 * Runs the five checks in order and stops at the first failure. Empty text passes every check,
	 * so it is accepted.
	 */
	public boolean isData(String text, int beforLen, int afterLen) {
		return isfirst(text) && isDone(text) && doneBeforeLenth(text, beforLen) && doneAfterLenth(text, afterLen)
				&& isNumber(text);
	}

	boolean isNull(String text) {
		if (text == null || "".equals(text)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pattern is an optional sign, then optionally either 0 or a nonzero digit followed by up
	 * to four digits, then an optional "." with at most afterNum digits. With afterNum 2,
	 * "12345.67", "1." and "-" match, while "123456", "01" and "1.234" do not.
	 */
	public static boolean IsSignNumber(String text, int beforNum, int afterNum) {
		return getRegResult(text, "^(\\+|\\-)?(((0{1})|([1-9]{1}[0-9]{0,4}))(\\.[0-9]{0," + afterNum + "})?)?$");
	}

	/**
	 * Compiles the pattern on every call. matches() must consume the whole text, so a valid prefix
	 * followed by extra characters fails.
	 */
	private static boolean getRegResult(String text, String reg) {
		Pattern pattern = Pattern.compile(reg);
		Matcher match = pattern.matcher(text);
		return match.matches();
	}

	/**
	 * Called from iniData after the server values are in the fields, so setting those values does
	 * not go through the checks below. The phone input class gives a numeric keypad, and the regex
	 * in each watcher decides what input is kept.
	 */
	private void AddLisenter() {
		tv_butle_shijiyouhui.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_butle_shigongyouhui.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_butle_zhucaiyouhui.setInputType(InputType.TYPE_CLASS_PHONE);
		// Callback order for each edit: beforeTextChanged saves the old text in beforeA,
		// onTextChanged checks the new text, and afterTextChanged updates designerYouhui and the
		// total.
		tv_butle_shijiyouhui.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				try {
					if (ischangesheji) {
						ischangesheji = false;
					} else {
						// On a regex failure, queues the saved text back into the field. For
						// example, typing a third decimal in "12.34" restores "12.34".
						if (!IsSignNumber(text.toString(), 6, 2)) {
							ischangesheji = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeA;
							msg.what = 1;
							editTexthandler.sendMessage(msg);
						}
						// Caps the value at the designer amount. With designeramout "2000", typing
						// "2500" sets beforeA to "0.00" and queues it. If the text cannot be
						// parsed (such as "" or "-"), the empty catch skips the selection and flag
						// reset below.
						double parseDouble = Double.parseDouble(tv_butle_shijiyouhui.getText().toString());
						if (parseDouble > Double.parseDouble(orderinfo.designeramout)) {
							beforeA = "0.00";
							ischangesheji = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeA;
							msg.what = 1;
							editTexthandler.sendMessage(msg);
						}
						// Keeps the cursor at the end of the text after a change.
						tv_butle_shijiyouhui.setSelection(tv_butle_shijiyouhui.getText().toString().length());
						ischangesheji = false;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				if (isNull(text.toString())) {
					beforeA = "";
				} else {
					beforeA = String.valueOf(text);
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
				try {
					// Text that cannot be parsed, such as "" or "+", counts as 0.0 toward the
					// total.
					designerYouhui = Double.parseDouble(
							tv_butle_shijiyouhui.getText().toString());
				} catch (Exception e) {
					designerYouhui = 0.0;
				}
				try {
					// Recomputes the total from all three mirrors, so an edit in any field leaves
					// the others' current values in place.
					tv_zongyouhui.setText(StringUtils.formatNumberNoDoneTow(NUM - designerYouhui - shigongYouhui
							- zhucaiYouhui));
					if (!ischangesheji && text.toString().length() == 0) {

					}
				} catch (Exception e) {
				}
			}
		});
		// Same flow as the designer field, using beforeB, ischangeshigong, handler what 2 and the
		// cap orderinfo.shigongamout.
		tv_butle_shigongyouhui.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				try {
					if (ischangeshigong) {
						ischangeshigong = false;
					} else {
						if (!IsSignNumber(text.toString(), 6, 2)) {
							ischangeshigong = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeB;
							msg.what = 2;
							editTexthandler.sendMessage(msg);
						}
						double parseDouble = Double.parseDouble(
								tv_butle_shigongyouhui.getText().toString());
						// For example, a construction amount of "8000" with "9000" typed resets
						// the field to "0.00".
						if (parseDouble > Double.parseDouble(orderinfo.shigongamout)) {
							beforeB = "0.00";
							ischangeshigong = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeB;
							msg.what = 2;
							editTexthandler.sendMessage(msg);
						}
						tv_butle_shigongyouhui.setSelection(tv_butle_shigongyouhui.getText().toString().length());
						ischangeshigong = false;
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				if (isNull(text.toString())) {
					beforeB = "";
				} else {
					beforeB = text.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
				try {
					// Unparsable text counts as 0.0, as in the designer watcher.
					shigongYouhui = Double.parseDouble(
							tv_butle_shigongyouhui.getText().toString());
				} catch (Exception e) {
					shigongYouhui = 0.0;
				}

				// Unlike the designer watcher, this total update is not inside a try block.
				tv_zongyouhui.setText(StringUtils.formatNumberNoDoneTow(NUM - designerYouhui - shigongYouhui
						- zhucaiYouhui));
				if (!ischangeshigong && text.toString().length() == 0) {

				}
			}
		});
		// Same flow as the designer field, using beforeC, ischangezhucai, handler what 3 and the
		// cap orderinfo.zhucaiamount.
		tv_butle_zhucaiyouhui.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				try {
					if (ischangezhucai) {
						ischangezhucai = false;
					} else {
						if (!IsSignNumber(text.toString(), 6, 2)) {
							ischangezhucai = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeC;
							msg.what = 3;
							editTexthandler.sendMessage(msg);
						}
						double parseDouble = Double.parseDouble(
								tv_butle_zhucaiyouhui.getText().toString());
						if (parseDouble > Double.parseDouble(orderinfo.zhucaiamount)) {
							beforeC = "0.00";
							ischangezhucai = true;
							Message msg = editTexthandler.obtainMessage();
							msg.obj = beforeC;
							msg.what = 3;
							editTexthandler.sendMessage(msg);
						}
						tv_butle_zhucaiyouhui.setSelection(tv_butle_zhucaiyouhui.getText().toString().length());
						ischangezhucai = false;
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				if (isNull(text.toString())) {
					beforeC = "";
				} else {
					beforeC = text.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
				try {
					// Unparsable text counts as 0.0, as in the other two watchers.
					zhucaiYouhui = Double.parseDouble(
							tv_butle_zhucaiyouhui.getText().toString());
				} catch (Exception e) {
					zhucaiYouhui = 0.0;
				}
				tv_zongyouhui.setText(StringUtils.formatNumberNoDoneTow(NUM - designerYouhui - shigongYouhui
						- zhucaiYouhui));
				if (!ischangezhucai && text.toString().length() == 0) {

				}
			}
		});
		// Runs when focus is gained and when it is lost, since hasFocus is not checked. Text
		// ending in "." gets "00" added, so "12." becomes "12.00", which still passes the
		// two-decimal regex.
		tv_butle_shijiyouhui.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (tv_butle_shijiyouhui.getText().toString().indexOf(".") + 1 == tv_butle_shijiyouhui.getText()
						.toString().length()) {
					tv_butle_shijiyouhui.setText(tv_butle_shijiyouhui.getText().toString() + "00");
				} else if ("".equals(tv_butle_shijiyouhui.getText().toString())) {
					tv_butle_shijiyouhui.setText("0.00");
				}
			}
		});
		tv_butle_shigongyouhui.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (tv_butle_shigongyouhui.getText().toString().indexOf(".") + 1 == tv_butle_shigongyouhui.getText()
						.toString().length()) {
					tv_butle_shigongyouhui.setText(tv_butle_shigongyouhui.getText().toString() + "00");
				} else if ("".equals(tv_butle_shigongyouhui.getText().toString())) {
					tv_butle_shigongyouhui.setText("0.00");
				}
			}
		});
		tv_butle_zhucaiyouhui.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (tv_butle_zhucaiyouhui.getText().toString().indexOf(".") + 1 == tv_butle_zhucaiyouhui.getText()
						.toString().length()) {
					tv_butle_zhucaiyouhui.setText(tv_butle_zhucaiyouhui.getText().toString() + "00");
				} else if ("".equals(tv_butle_zhucaiyouhui.getText().toString())) {
					tv_butle_zhucaiyouhui.setText("0.00");
				}
			}
		});
	}

	/**
	 * Registers this activity for the taps that onClick handles. tv_zhucai is registered
	 * separately in iniView.
	 */
	private void iniLisenter() {
		iv_tel_new.setOnClickListener(this);
		btn_money_new.setOnClickListener(this);
		btn_tijiao.setOnClickListener(this);
		tv_butle_shejishi_gai.setOnClickListener(this);
		tv_butle_gongzhang_gai.setOnClickListener(this);
		ll_butlerdetalclick.setOnClickListener(this);

		iv_tgen_new.setOnClickListener(this);
		tv_butle_name.setOnClickListener(this);

		rl_yezhu.setOnClickListener(this);
		rl_zhanmoney.setOnClickListener(this);
		rL_tgen_new.setOnClickListener(this);

	}

	/**
	 * Casts each view to the type the layout is expected to provide; a changed view type in the
	 * layout causes a ClassCastException here.
	 */
	private void iniView() {
		tv_butle_gai_state = (TextView) findViewById(R.id.tv_butle_gai_state);
		tv_butle_gai_num = (TextView) findViewById(R.id.tv_butle_gai_num);
		tv_butle_name = (TextView) findViewById(R.id.tv_butle_name);
		tv_butle_tel = (TextView) findViewById(R.id.tv_butle_tel);
		tv_butler_loupan = (TextView) findViewById(R.id.tv_butler_loupan);
		tv_butler_zhuangkuang = (TextView) findViewById(R.id.tv_butler_zhuangkuang);
		tv_butler_yongtu = (TextView) findViewById(R.id.tv_butler_yongtu);
		tv_butler_mianji = (TextView) findViewById(R.id.tv_butler_mianji);
		tv_butler_huxing = (TextView) findViewById(R.id.tv_butler_huxing);
		tv_butler_ting = (TextView) findViewById(R.id.tv_butler_ting);
		tv_butler_wei = (TextView) findViewById(R.id.tv_butler_wei);
		tv_butler_zhaungxiutime = (TextView) findViewById(R.id.tv_butler_zhaungxiutime);
		tv_butler_dengji = (TextView) findViewById(R.id.tv_butler_dengji);
		tv_butle_money_gai = (TextView) findViewById(R.id.tv_butle_money_gai);
		tv_zongyouhui = (TextView) findViewById(R.id.tv_zongyouhui);
		tv_butle_shijipay = (TextView) findViewById(R.id.tv_butle_shijipay);
		tv_butle_shijiyouhui = (EditText) findViewById(R.id.tv_butle_shijiyouhui);
		tv_butle_shigong = (TextView) findViewById(R.id.tv_butle_shigong);
		tv_butle_shigongyouhui = (EditText) findViewById(R.id.tv_butle_shigongyouhui);
		tv_butle_zhucai = (TextView) findViewById(R.id.tv_butle_zhucai);
		tv_butle_zhucaiyouhui = (EditText) findViewById(R.id.tv_butle_zhucaiyouhui);
		tv_butle_shejishi_gai = (TextView) findViewById(R.id.tv_butle_shejishi_gai);
		tv_shejistate = (TextView) findViewById(R.id.tv_shejistate);
		tv_butle_gongzhang_gai = (TextView) findViewById(R.id.tv_butle_gongzhang_gai);
		tv_gongzstate = (TextView) findViewById(R.id.tv_gongzstate);

		iv_tel_new = (ImageView) findViewById(R.id.iv_tel_new);
		btn_money_new = (ImageView) findViewById(R.id.btn_money_new);
		// 业主信息
		rl_yezhu = (RelativeLayout) findViewById(R.id.Rl_yezhu);
		rl_zhanmoney = (RelativeLayout) findViewById(R.id.rl_zhanmoney);
		ll_yezhu = (LinearLayout) findViewById(R.id.ll_yezhu);
		ll_dingdanmoney = (LinearLayout) findViewById(R.id.ll_dingdanmoney);
		// 跟进
		lisv = (ListViewInScrollView) findViewById(R.id.lisv);
		// 提交按钮
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);
		rl_butlerdetal_wu = (RelativeLayout) findViewById(R.id.rl_butlerdetal_wu);
		rl_butlerdetal_error = (RelativeLayout) findViewById(R.id.rl_butlerdetal_error);
		ll_butlerdetalclick = (LinearLayout) findViewById(R.id.ll_butlerdetalclick);
		butlerdetal_progress = (ProgressBar) findViewById(R.id.butlerdetal_progress);
		sl_detal = (ScrollView) findViewById(R.id.sl_detal);
		iv_tgen_new = (ImageView) findViewById(R.id.iv_tgen_new);

		rL_tgen_new = (RelativeLayout) findViewById(R.id.RL_tgen_new);
		// Keeps the scroll view itself from taking focus.
		sl_detal.setFocusable(false);
		tv_zhucai = (LinearLayout) findViewById(R.id.tv_zhucai);
		tv_zhucai.setOnClickListener(this);
	}

	/**
	 * Most cases read orderinfo, so they need a successful DetalTask first.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_butle_name:
			// Opens the client editor with the EDIT_DETAL request code; onActivityResult copies
			// the edited house fields back into the views.
			Intent intent = new Intent(this, ClientDetailActivity.class);
			intent.putExtra("forme", "1");
			intent.putExtra("ownersoufunid", orderinfo.yzsoufunid);
			intent.putExtra("orderId", orderinfo.orderid);
			intent.putExtra("clientname", orderinfo.ownername);
			intent.putExtra("clientphone", orderinfo.ownermobile);
			startActivityForResult(intent, EDIT_DETAL);
			break;
		// 业主信息
		case R.id.Rl_yezhu:
			// Shows or hides the owner section and flips its arrow to match.
			if (ll_yezhu.getVisibility() == View.GONE) {
				ll_yezhu.setVisibility(View.VISIBLE);
				iv_tel_new.setBackgroundResource(R.drawable.up_image);
			} else {
				ll_yezhu.setVisibility(View.GONE);
				iv_tel_new.setBackgroundResource(R.drawable.down_image);
			}
			break;
		case R.id.rl_zhanmoney:
			// Shows or hides the order-amount section and flips its arrow to match.
			if (ll_dingdanmoney.getVisibility() == View.GONE) {
				ll_dingdanmoney.setVisibility(View.VISIBLE);
				btn_money_new.setBackgroundResource(R.drawable.up_image);
			} else {
				ll_dingdanmoney.setVisibility(View.GONE);
				btn_money_new.setBackgroundResource(R.drawable.down_image);
			}
			break;
		// 材料清单
		case R.id.tv_zhucai:
			Intent inte = new Intent(this, MaterialListActivity.class);
			inte.putExtra("orderid", orderid);
			startActivity(inte);
			break;
		// 设计师
		case R.id.tv_butle_shejishi_gai:
			// The designer picker opens only when iseditdesigner is "1". A "0" shows a toast, and
			// any other value does nothing.
			if ("1".equals(orderinfo.iseditdesigner)) {
				Intent intentSJ = new Intent(this, SearchDesignerOrOvermanActivity.class);
				intentSJ.putExtra("type", "0");
				intentSJ.putExtra("orderid", orderinfo.orderid);
				// type=0是设计师，type=1是工长
				startActivityForResult(intentSJ, SELECT_SHEJISHI);
			} else if ("0".equals(orderinfo.iseditdesigner)) {
				Utils.toast(this, "业主已付设计款，不能更改设计师！");
			}
			break;
		// 工长
		case R.id.tv_butle_gongzhang_gai:
			// Same rule as the designer case, using iseditgongzhang and SELECT_GONGZHANG.
			if ("1".equals(orderinfo.iseditgongzhang)) {
				Intent intentGZ = new Intent(this, SearchDesignerOrOvermanActivity.class);
				intentGZ.putExtra("type", "1");
				intentGZ.putExtra("orderid", orderinfo.orderid);
				startActivityForResult(intentGZ, SELECT_GONGZHANG);
			} else if ("0".equals(orderinfo.iseditgongzhang)) {
				Utils.toast(this, "业主已付施工首期款，不能更改工长！");
			}
			break;
		// 动画的跟进
		case R.id.RL_tgen_new:
			// The adapter reads isFirst, so flipping it and notifying switches the list between
			// the short and full follow-up lists. The first tap shows the full list.
			if (isFirst) {
				isFirst = false;
				UtilsLog.e("message", flowListONE.size() + "");
				listadapter.notifyDataSetChanged();
				iv_tgen_new.setBackgroundResource(R.drawable.up_image);
			} else {
				isFirst = true;
				UtilsLog.e("message", flowListTWO.size() + "");
				listadapter.notifyDataSetChanged();
				iv_tgen_new.setBackgroundResource(R.drawable.down_image);
			}
			break;
		// 提交
		case R.id.btn_tijiao:
			// Submitting needs the network flag set and a designer name in the field. The confirm
			// dialog shows orderinfo.sendalert, and only the positive button starts the request.
			if (!isNETWORK) {
				Utils.toast(mContext, "网络异常，请检查！");
				break;
			}
			String flowSJ = tv_butle_shejishi_gai.getText().toString();
			if (StringUtils.isNullOrEmpty(flowSJ)) {
				Utils.toast(this, "请选择跟单设计师");
			} else {
				dialog = new SolvivoDialog.Builder(this).setTitle("提示").setMessage(orderinfo.sendalert)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String shejiyouhui = null, shigongyouhui = null, zhucaiyouhui = null;
								String flowSJ = tv_butle_shejishi_gai.getText().toString();
								String flowGZ = tv_butle_gongzhang_gai.getText().toString();
								// For each discount, an edit flag of "0" sends "-1" and "1" sends
								// the field text. Any other value leaves the argument null, and it
								// goes into the request map as null.
								if (orderinfo.iseditdesigneryouhuiamount.equals("0")) {// 不能更改
									shejiyouhui = "-1";
								} else if (orderinfo.iseditdesigneryouhuiamount.equals("1")) {// 能够修改
									shejiyouhui = tv_butle_shijiyouhui.getText().toString();
								}
								if (orderinfo.iseditshigongyouhuiamount.equals("0")) {
									shigongyouhui = "-1";
								} else if (orderinfo.iseditshigongyouhuiamount.equals("1")) {
									shigongyouhui = tv_butle_shigongyouhui.getText().toString();
								}
								if (orderinfo.iseditzhucaiyouhuiamount.equals("0")) {
									zhucaiyouhui = "-1";
								} else if (orderinfo.iseditzhucaiyouhuiamount.equals("1")) {
									zhucaiyouhui = tv_butle_zhucaiyouhui.getText().toString();
								}
								improveRegistrationCommit(shejiyouhui, shigongyouhui, zhucaiyouhui, flowSJ, flowGZ);
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		// Retry: shows the loading layout, then starts the order request and the short follow-up
		// request again.
		case R.id.ll_butlerdetalclick:
			setReloadView();
			onPageReload();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes nine values in the order SubmitTask reads them by index (0 to 8); reordering here
	 * changes which request key gets which value.
	 */
	private void improveRegistrationCommit(String shejiyouhui, String shigongyouhui, String zhucaiyouhui, String flowSJ,
			String flowGZ) {
		// An empty foreman name makes SubmitTask leave out the gzid, gzname and GzPhone keys.
		if (StringUtils.isNullOrEmpty(flowGZ)) {
			GFLAG = false;
		} else {
			GFLAG = true;
		}
		new SubmitTask().execute(shejiyouhui, shigongyouhui, zhucaiyouhui, orderinfo.designersoufunid,
				orderinfo.designerrealname, orderinfo.designerphone,
				orderinfo.gzsoufunid, orderinfo.gzrealname, orderinfo.gzphone);
	}

	/**
	 * The picker results update the text and orderinfo ids that submit sends. typeCode records
	 * which picker returned last. Because onActivityResult runs before onResume, the
	 * FollowUpTaskTWO started in onResume uses that typeCode for its failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_SHEJISHI) {
			if (resultCode != RESULT_CANCELED) {
				// A result that is not cancelled is expected to carry an EbsSignDesigner under
				// "SearchResult".
				EbsSignDesigner designer = (EbsSignDesigner) data.getSerializableExtra("SearchResult");
				tv_butle_shejishi_gai.setText(designer.rename);
				orderinfo.designersoufunid = designer.soufunid;
				orderinfo.designerrealname = designer.rename;
				orderinfo.designerphone = designer.tel;
				typeCode = 0;
			}
		} else if (requestCode == SELECT_GONGZHANG) {
			if (resultCode != RESULT_CANCELED) {
				EbsSignDesigner designer = (EbsSignDesigner) data.getSerializableExtra("SearchResult");
				tv_butle_gongzhang_gai.setText(designer.rename);
				orderinfo.gzsoufunid = designer.soufunid;
				orderinfo.gzrealname = designer.rename;
				orderinfo.gzphone = designer.tel;
				typeCode = 1;
			}
		} else if (requestCode == EDIT_DETAL) {
			if (resultCode != RESULT_CANCELED) {
				Bundle bundle = data.getExtras();
				// The client editor returns an IntentBean under "result"; only the house fields
				// are copied, and orderinfo is not updated.
				IntentBean editBean = (IntentBean) bundle.getSerializable("result");
				tv_butler_loupan.setText(editBean.ename);
				tv_butler_zhuangkuang.setText(editBean.name_houseStatus);
				tv_butler_yongtu.setText(editBean.name_houseUse);
				tv_butler_mianji.setText(editBean.area);
				tv_butler_huxing.setText(editBean.name_room);
				tv_butler_zhaungxiutime.setText(editBean.KaigongDate);
				tv_butler_dengji.setText(editBean.name_userRank);
			}
		}
	}

	// 为相应的控件赋值
	private void iniData(ButlerOderInfo butleroderinfo) {
		// The server uses "0" as a placeholder for several names, and those are shown as empty
		// text.
		tv_butle_gai_state.setText(butleroderinfo.orderstate);
		tv_butle_gai_num.setText(butleroderinfo.orderid);
		tv_butle_name.setText(butleroderinfo.ownername);
		tv_butle_tel.setText(butleroderinfo.ownermobile);
		tv_butler_loupan.setText(butleroderinfo.estatename);
		if ("0".equals(butleroderinfo.housestatusname)) {
			tv_butler_zhuangkuang.setText("");
		} else {
			tv_butler_zhuangkuang.setText(butleroderinfo.housestatusname);
		}
		if ("0".equals(butleroderinfo.houseusename)) {
			tv_butler_yongtu.setText("");
		} else {
			tv_butler_yongtu.setText(butleroderinfo.houseusename);
		}
		tv_butler_mianji.setText(butleroderinfo.userarea);
		if ("0".equals(butleroderinfo.roomname)) {
			tv_butler_huxing.setText("");
		} else {
			tv_butler_huxing.setText(butleroderinfo.roomname);
		}
		tv_butler_ting.setText(butleroderinfo.hall);
		tv_butler_wei.setText(butleroderinfo.toilet);
		if (StringUtils.isNullOrEmpty(butleroderinfo.prezxdata)) {
			tv_butler_zhaungxiutime.setText("");
		} else {
			// The substring covers the whole string, so the field shows the full
			// StringUtils.getStringDate result.
			tv_butler_zhaungxiutime.setText(StringUtils.getStringDate(butleroderinfo.prezxdata).substring(0,
					StringUtils.getStringDate(butleroderinfo.prezxdata).length()));
		}
		tv_butler_dengji.setText(butleroderinfo.ownerrankname);

		tv_butle_money_gai.setText(butleroderinfo.orderamount);
		// Cuts the amount to two decimals without rounding. "1234.5678" becomes "1234.56",
		// "1234.5" stays as it is, and "1234" becomes "1234.00".
		if (butleroderinfo.orderamount.contains(".")) {
			if (butleroderinfo.orderamount.indexOf('.') + 3 <= butleroderinfo.orderamount.length()) {
				tv_butle_money_gai.setText(butleroderinfo.orderamount.substring(0,
						butleroderinfo.orderamount.indexOf('.') + 3));
			} else {
				tv_butle_money_gai.setText(butleroderinfo.orderamount);
			}
		} else {
			tv_butle_money_gai.setText(butleroderinfo.orderamount + ".00");
		}
		// Throws on an empty or non-numeric amount; DetalTask catches it and shows the error view.
		tv_butle_shijipay.setText(StringUtils.formatNumberNoDoneTow(Double.parseDouble(butleroderinfo.designeramout))
				+ "元");
		tv_butle_shijiyouhui.setText(butleroderinfo.designeryouhui);
		tv_butle_shigong.setText(StringUtils.formatNumberNoDoneTow(Double.parseDouble(butleroderinfo.shigongamout))
				+ "元");
		tv_butle_shigongyouhui.setText(butleroderinfo.shigongyouhui);
		tv_butle_zhucai.setText(StringUtils.formatNumberNoDoneTow(Double.parseDouble(butleroderinfo.zhucaiamount))
				+ "元");
		tv_butle_zhucaiyouhui.setText(butleroderinfo.zhucaiyouhui);
		tv_butle_shejishi_gai.setText(butleroderinfo.designerrealname);
		if ("0".equals(butleroderinfo.designerstatename)) {
			tv_shejistate.setText("");
		} else {
			tv_shejistate.setText(butleroderinfo.designerstatename);
		}

		tv_butle_gongzhang_gai.setText(butleroderinfo.gzrealname);
		if ("0".equals(butleroderinfo.shigongstatename)) {
			tv_gongzstate.setText("");
		} else {
			tv_gongzstate.setText(butleroderinfo.shigongstatename);
		}
		// 改变中间变量
		designerYouhui = Double.parseDouble(tv_butle_shijiyouhui.getText().toString());
		shigongYouhui = Double.parseDouble(tv_butle_shigongyouhui.getText().toString());
		zhucaiYouhui = Double.parseDouble(tv_butle_zhucaiyouhui.getText().toString());
		NUM = Double.parseDouble(tv_butle_money_gai.getText().toString());
		tv_zongyouhui.setText(StringUtils.formatNumberNoDoneTow(NUM - designerYouhui - shigongYouhui - zhucaiYouhui));
		// 判断优惠金额是否能够编辑
		if (butleroderinfo.iseditdesigneryouhuiamount.equals("0")) {
			// 不能修改
			tv_butle_shijiyouhui.setEnabled(false);
		} else if (butleroderinfo.iseditdesigneryouhuiamount.equals("1")) {
			// 设计优惠价格可以改变
			tv_butle_shijiyouhui.setEnabled(true);
		}
		if (butleroderinfo.iseditshigongyouhuiamount.equals("0")) {
			tv_butle_shigongyouhui.setEnabled(false);
		} else if (butleroderinfo.iseditshigongyouhuiamount.equals("1")) {
			tv_butle_shigongyouhui.setEnabled(true);
		}
		if (butleroderinfo.iseditzhucaiyouhuiamount.equals("0")) {
			tv_butle_zhucaiyouhui.setEnabled(false);
		} else if (butleroderinfo.iseditzhucaiyouhuiamount.equals("1")) {
			tv_butle_zhucaiyouhui.setEnabled(true);
		}
		// The button text comes from the server, and SubmitTask.onPostExecute branches on this
		// text later.
		btn_tijiao.setText(butleroderinfo.btntext.toString());
		if ("订单已完成".equals(btn_tijiao.getText().toString())) {
			btn_tijiao.setClickable(false);
			btn_tijiao.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
		} else {
			btn_tijiao.setClickable(true);
			btn_tijiao.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
		}
		// The button is hidden for either of the two final order states.
		if ("管家已确认完工".equals(butleroderinfo.orderstate.toString())
				|| "交易完成".equals(butleroderinfo.orderstate.toString())) {
			btn_tijiao.setVisibility(View.GONE);
		} else {
			btn_tijiao.setVisibility(View.VISIBLE);
		}
		// This check runs last, so its clickable state and background replace those set by the
		// label check above.
		if ("6".equals(butleroderinfo.orderstateid.toString())) {
			btn_tijiao.setClickable(false);
			btn_tijiao.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
		} else {
			btn_tijiao.setClickable(true);
			btn_tijiao.setBackgroundResource(R.drawable.btn_confirmcomoletion_normal);
		}
		// Adds the watchers and focus listeners on every iniData call, which includes each reload
		// after a submit or retry.
		AddLisenter();
	}

	/**
	 * Loading layout used by retry: details visible, error container shown with only its progress
	 * bar, retry row hidden.
	 */
	private void setReloadView() {
		try {
			sl_detal.setVisibility(View.VISIBLE);
			rl_butlerdetal_wu.setVisibility(View.GONE);
			rl_butlerdetal_error.setVisibility(View.VISIBLE);
			ll_butlerdetalclick.setVisibility(View.GONE);
			butlerdetal_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loading layout before the order request: details hidden, progress shown inside the error
	 * container.
	 */
	protected void onPageLoadBefore() {
		try {
			sl_detal.setVisibility(View.GONE);
			rl_butlerdetal_wu.setVisibility(View.GONE);
			rl_butlerdetal_error.setVisibility(View.VISIBLE);
			ll_butlerdetalclick.setVisibility(View.GONE);
			butlerdetal_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Leaves the progress bar and retry row visibility as they were, since the whole error
	 * container is hidden.
	 */
	protected void onPageLoadSuccess() {
		try {
			sl_detal.setVisibility(View.VISIBLE);
			rl_butlerdetal_wu.setVisibility(View.GONE);
			rl_butlerdetal_error.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Error layout: progress hidden and the retry row shown, which leads to setReloadView and
	 * onPageReload.
	 */
	protected void onPageLoadError() {
		try {
			sl_detal.setVisibility(View.GONE);
			rl_butlerdetal_wu.setVisibility(View.GONE);
			rl_butlerdetal_error.setVisibility(View.VISIBLE);
			ll_butlerdetalclick.setVisibility(View.VISIBLE);
			butlerdetal_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Both tasks run in parallel, and FollowUpTaskONE appends to flowListONE without clearing it
	 * first.
	 */
	protected void onPageReload() {
		new DetalTask().execute();
		new FollowUpTaskONE().execute();
	}

	// 发送消息
	private void sendMessage(String message) {
		// Builds the outgoing message in the cBid field, because AsycnForSend reads it three
		// seconds later; a second send within that time replaces it. The fields copied from chat
		// hold whatever a new Chat starts with.
		Chat chat = new Chat();
		UserInfo info = mApp.getUserInfo();
		cBid = new Chat();
		cBid.command = "chat";
		// Sender and receiver ids carry the prefixes "h:" and "dl:"; user_key joins them with
		// "chat_".
		cBid.form = "h:" + mApp.getUserInfo().soufunname;
		cBid.dataname = "";
		cBid.sendto = "dl:" + orderinfo.yzsoufunname;
		UtilsLog.i("MainActivity", "&&&&@@" + orderinfo.yzsoufunname);
		UtilsLog.e("message", "案例发给sendto==" + cBid.sendto);
		cBid.username = cBid.form;
		cBid.tousername = cBid.sendto;
		cBid.message = message;
		cBid.type = "home";
		cBid.clienttype = "phone";
		cBid.sendtime = Tools.getDate();
		cBid.messagetime = cBid.sendtime;
		cBid.datetime = Tools.getDateTime(cBid.sendtime);
		cBid.state = "0";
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
		cBid.name = orderinfo.yzsoufunname;
		cBid.agentname = info.realname;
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
		// A random key per message, which AsycnForSend uses to ask chatDbManager whether this send
		// failed.
		cBid.messagekey = UUID.randomUUID().toString();
		// "0" until AsycnForSend sets the final flag and inserts the record.
		cBid.falg = "0";
		UtilsLog.e("cj", cBid.name + " 222 " + cBid.tousername);
		cBid.messagetype = "";
		sendMessage(cBid);
	}

	/**
	 * Copies the message into a map, serializes it with Tools.getJsonForMap and sends it over
	 * ChatService.client. A send failure, including a null client, is swallowed, and the delayed
	 * status check starts anyway.
	 */
	public void sendMessage(Chat chatInfo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", chatInfo.command);
		map.put("form", chatInfo.form);
		map.put("sendto", chatInfo.sendto);
		map.put("clienttype", chatInfo.clienttype);
		map.put("message", chatInfo.message);
		map.put("type", chatInfo.type);
		map.put("business_id", chatInfo.business_id);
		map.put("token", chatInfo.token);
		map.put("projname", chatInfo.projname);
		map.put("projinfo", chatInfo.projinfo);
		map.put("housetype", chatInfo.housetype);
		map.put("housecity", chatInfo.housecity);
		map.put("houseid", chatInfo.houseid);
		map.put("name", chatInfo.name);
		map.put("customerId", chatInfo.customerId);
		// The agent name is sent with a fixed prefix; the stored Chat keeps the plain name.
		map.put("agentname", "装修管家--" + chatInfo.agentname);
		map.put("agentId", chatInfo.agentId);
		map.put("agentcity", chatInfo.agentcity);
		map.put("saleorLease", chatInfo.saleorLease);
		map.put("shopType", chatInfo.shopType);
		map.put("shopID", chatInfo.shopID);
		map.put("msgPageName", chatInfo.msgPageName);// 在哪个页面进行的聊天
		map.put("mallName", chatInfo.mallName);
		map.put("msgContent", chatInfo.msgContent);
		map.put("messagekey", chatInfo.messagekey);
		try {
			ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
		UtilsLog.e("message", "发送");
		new AsycnForSend().execute();
	}

	/**
	 * Loads the order for the screen. onPreExecute shows the loading layout, and any request
	 * exception becomes a null result that leads to the error view.
	 */
	private class DetalTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPageLoadBefore();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object obj = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// An OrderInfo request for this butler's id and the current orderid, with type
				// "0".
				map.put("messagename", "OrderInfo");
				map.put("gjsoufunid", userInfo.soufunid);
				map.put("orderid", orderid);
				map.put("type", "0");
				obj = AgentApi.getString(map);
			} catch (Exception e) {
				obj = null;
			}
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A parse or bind failure here (an empty or non-numeric amount) shows the error
					// view with its retry row, as a failed request does.
					ButlerOderInfo butleroderinfo = XmlParserManager.getBean(result.toString(), ButlerOderInfo.class);
					orderinfo = butleroderinfo;
					iniData(butleroderinfo);
					onPageLoadSuccess();
				} catch (Exception e) {
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}

	/**
	 * Fetches the first three follow-ups into flowListONE, used only by the retry path. Failures
	 * leave the list unchanged and show nothing.
	 */
	private class FollowUpTaskONE extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			Object object = null;
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				map.put("messagename", "OrderFollowUpList");
				map.put("page", "1");
				map.put("pagesize", "3");
				map.put("orderid", orderid);
				map.put("gjsoufunid", userInfo.soufunid);
				object = AgentApi.getString(map);
			} catch (Exception e) {
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					ArrayList<OrderFollowListBean> flowbeanList = XmlParserManager.getBeanList(result.toString(),
							"followup", OrderFollowListBean.class);
					flowListONE.addAll(flowbeanList);
					listadapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches up to 50 follow-ups. On success it clears both lists, puts every record into
	 * flowListTWO and the first three into flowListONE; five records give ONE 0..2 and TWO 0..4.
	 * It then scrolls the details to the top.
	 */
	private class FollowUpTaskTWO extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			Object object = null;
			try {
				map.put("messagename", "OrderFollowUpList");
				map.put("page", "1");
				map.put("pagesize", "50");
				map.put("orderid", orderid);
				map.put("gjsoufunid", userInfo.soufunid);
				object = AgentApi.getString(map);
			} catch (Exception e) {
				object = null;
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				flowListTWO.clear();
				flowListONE.clear();
				try {
					ArrayList<OrderFollowListBean> flowbeanList = XmlParserManager.getBeanList(result.toString(),
							"followup", OrderFollowListBean.class);
					flowListTWO.addAll(flowbeanList);
					if (flowbeanList != null || flowbeanList.size() > 0) {
						if (flowbeanList.size() <= 3) {
							flowListONE.addAll(flowbeanList);
						} else {
							for (int i = 0; i < 3; i++) {
								flowListONE.add(flowbeanList.get(i));
							}
						}
						listadapter.notifyDataSetChanged();
						sl_detal.smoothScrollTo(0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a failed request the toast names the picker that returned last (typeCode 0
				// designer, 1 foreman), or shows a general message.
				if (typeCode == 0) {
					Utils.toast(ButlerOrderDetalActivity.this, "设计师跟进失败！");
				} else if (typeCode == 1) {
					Utils.toast(ButlerOrderDetalActivity.this, "工长跟进失败！");
				} else {
					Utils.toast(ButlerOrderDetalActivity.this, "加载跟进失败！");
				}
			}
		}
	}

	// 为跟进设置adapter
	private class ListAdapter extends BaseAdapter {
		/**
		 * Inflater bound to the activity context, created once for all rows.
		 */
		private LayoutInflater inflater;

		public ListAdapter() {
			inflater = LayoutInflater.from(ButlerOrderDetalActivity.this);
		}

		@Override
		public int getCount() {
			if (isFirst) {
				return flowListONE.size();
			} else if (!isFirst) {
				return flowListTWO.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (isFirst) {
				return flowListONE.get(position);
			} else if (!isFirst) {
				return flowListTWO.get(position);
			}
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.butleroderdetaladapter_layout, null);

				holder.tv_gentime = (TextView) convertView.findViewById(R.id.tv_gentime);
				holder.tv_gentitle = (TextView) convertView.findViewById(R.id.tv_gentitle);
				holder.tv_gencontent = (TextView) convertView.findViewById(R.id.tv_gencontent);
				holder.tv_gentime_you = (TextView) convertView.findViewById(R.id.tv_gentime_you);
				holder.tv_gentitle_you = (TextView) convertView.findViewById(R.id.tv_gentitle_you);
				holder.tv_gencontent_you = (TextView) convertView.findViewById(R.id.tv_gencontent_you);
				holder.Rl_content_you = (RelativeLayout) convertView.findViewById(R.id.Rl_content_you);
				holder.Rl_content = (RelativeLayout) convertView.findViewById(R.id.Rl_content);
				holder.iv_timedian02 = (ImageView) convertView.findViewById(R.id.iv_timedian02);
				holder.iv_sanjiao_zuo = (ImageView) convertView.findViewById(R.id.iv_sanjiao_zuo);
				holder.iv_sanjiao_you = (ImageView) convertView.findViewById(R.id.iv_sanjiao_you);
				holder.v_xian = convertView.findViewById(R.id.v_xian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderFollowListBean flowbean = null;
			if (isFirst) {
				flowbean = flowListONE.get(position);
			} else if (!isFirst) {
				flowbean = flowListTWO.get(position);
			}
			if (position % 2 == 0) {
				try {
					holder.tv_gentime.setVisibility(View.VISIBLE);
					holder.Rl_content.setVisibility(View.GONE);
					holder.Rl_content_you.setVisibility(View.VISIBLE);
					holder.tv_gentime_you.setVisibility(View.GONE);
					holder.iv_sanjiao_zuo.setVisibility(View.GONE);
					holder.iv_sanjiao_you.setVisibility(View.VISIBLE);

					holder.tv_gentime.setText(flowbean.createtime);
					holder.tv_gentitle_you.setText(flowbean.followname);
					holder.tv_gencontent_you.setText(flowbean.followdesc);
				} catch (Exception e) {
				}
			} else {
				try {
					holder.tv_gentime_you.setVisibility(View.VISIBLE);
					holder.Rl_content_you.setVisibility(View.GONE);
					holder.tv_gentime.setVisibility(View.GONE);
					holder.Rl_content.setVisibility(View.VISIBLE);
					holder.iv_sanjiao_zuo.setVisibility(View.VISIBLE);
					holder.iv_sanjiao_you.setVisibility(View.GONE);

					holder.tv_gentime_you.setText(flowbean.createtime);
					holder.tv_gentitle.setText(flowbean.followname);
					holder.tv_gencontent.setText(flowbean.followdesc);
				} catch (Exception e) {
				}
			}
			// iv_timedian02 is hidden on every row, position 4 included.
			if (position == 4) {
				holder.iv_timedian02.setVisibility(View.GONE);
			} else {
				holder.iv_timedian02.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the row's views in the convertView tag so a recycled row skips the findViewById
		 * calls.
		 */
		private class ViewHolder {
			private TextView tv_gentime, tv_gentitle, tv_gencontent, tv_gentitle_you, tv_gencontent_you, tv_gentime_you;
			private RelativeLayout Rl_content_you, Rl_content;
			private ImageView iv_sanjiao_zuo, iv_sanjiao_you, iv_timedian02;
			private View v_xian;
		}
	}

	// 提交修改的执行
	private class SubmitTask extends AsyncTask<String, Void, Object> {
		/**
		 * Built when the task object is created on the main thread; onPreExecute shows it and
		 * onPostExecute dismisses it.
		 */
		Dialog improveRegistrationDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			improveRegistrationDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			String resultString = null;
			// An OrderEdit request. Param indexes follow the order in improveRegistrationCommit,
			// and the three foreman keys are added only when GFLAG is true.
			map.put("messagename", "OrderEdit");
			map.put("orderid", orderid);
			map.put("gjsoufunid", userInfo.soufunid);
			map.put("DesignerYouhui", params[0]);
			map.put("ShigongYouhui", params[1]);
			map.put("zhucaiYouhui", params[2]);
			map.put("designerSfid", params[3]);
			map.put("designerName", params[4]);
			map.put("designerPhone", params[5]);
			if (GFLAG) {
				map.put("gzid", params[6]);
				map.put("gzname", params[7]);
				map.put("GzPhone", params[8]);
			}
			try {
				// Any failure leaves resultString null, so onPostExecute only closes the dialogs.
				resultString = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Closes the confirm dialog together with the progress dialog.
			dialog.dismiss();
			improveRegistrationDialog.dismiss();
			if (result != null) {
				String resultText = result.toString();
				try {
					OrderEditBean bean = XmlParserManager.getBean(resultText, OrderEditBean.class);
					// Stored for handler case 1 even when the edit did not succeed.
					mobilemsg = bean.mobilemsg;
					// On success the action depends on the current button text: the send label
					// shows a toast and sends mobilemsg, the confirm-completion label sends it and
					// then sets the completed label. Both then reload the order and follow-ups. An
					// issuccess of "0" shows the server's errormessage.
					if ("1".equals(bean.issuccess)) {
						if ("发送".equals(btn_tijiao.getText().toString())) {
							Utils.toast(ButlerOrderDetalActivity.this, "发送成功！");
							if (!StringUtils.isNullOrEmpty(bean.mobilemsg)) {
								sendMessage(bean.mobilemsg.toString());
							}
						} else if ("确认竣工".equals(btn_tijiao.getText().toString())) {
							if (!StringUtils.isNullOrEmpty(bean.mobilemsg)) {
								sendMessage(bean.mobilemsg.toString());
							}
							Utils.toast(ButlerOrderDetalActivity.this, "确认成功！");
							btn_tijiao.setText("订单已完成");
							btn_tijiao.setClickable(false);
							btn_tijiao.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
						}
						new DetalTask().execute();
						new FollowUpTaskTWO().execute(); // 动态页面显示更新
					} else if ("0".equals(bean.issuccess)) {
						Utils.toast(ButlerOrderDetalActivity.this, bean.errormessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A ChangeDesignerOrGongzhang request built from isSelectGorS and isSelectGorSId. The result
	 * is parsed, but neither outcome changes any view.
	 */
	public class selectGandSTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			String resultString = null;
			map.put("messagename", "ChangeDesignerOrGongzhang");
			map.put("orderid", orderinfo.orderid);
			map.put("gjsoufunid", userInfo.soufunid);
			map.put("type", isSelectGorS);
			map.put("selectedsoufunid", isSelectGorSId);
			try {
				resultString = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				String resultText = result.toString();
				try {
					OrderEditBean bean = XmlParserManager.getBean(resultText, OrderEditBean.class);
					if ("1".equals(bean.issuccess)) {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * -1 until a picker returns; 0 after a designer pick and 1 after a foreman pick.
	 */
	public int typeCode = -1;
	// 判断网络变化
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {
		// A null active network or one that is not available clears isNETWORK; any other
		// connectivity broadcast sets it.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// 连上了网络
					isNETWORK = true;
				} else {
					// 断开网络
					isNETWORK = false;
				}
			}
		}
	};

	// 聊天
	Chat cBid;
	/**
	 * Written to by AsycnForSend with each sent message's final status.
	 */
	ChatDbManager chatDbManager;
	/**
	 * The submit confirm dialog; it stays null until the first submit tap.
	 */
	SolvivoDialog dialog;

	/**
	 * Waits three seconds off the main thread, then on the main thread asks chatDbManager whether
	 * messagekey failed. It stores the message with falg "1" or "0" and may post to handler from a
	 * new thread, which handles the message on the main thread.
	 */
	public class AsycnForSend extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the confirm dialog if it is still showing after a chat send.
			if (dialog != null && "chat".equals(cBid.command)) {
				dialog.dismiss();
			}
			super.onPostExecute(result);
			UtilsLog.e("chat", "发送判断");
			// The record is inserted in both outcomes; only falg tells success ("1") from failure
			// ("0").
			if (!chatDbManager.isFail(cBid.messagekey)) {
				cBid.falg = "1";
				chatDbManager.insert(cBid);
				UtilsLog.e("ButlerOrderDetalActivity", "聊天发送成功");
			} else {
				cBid.falg = "0";
				chatDbManager.insert(cBid);
				UtilsLog.e("ButlerOrderDetalActivity", "聊天发送失败");
			}
			// A local copy of the field, so the checks below read the same message that was just
			// stored.
			Chat cBid = ButlerOrderDetalActivity.this.cBid;
			if (cBid.messagetype == "imgMessage") {
				Thread thread = new Thread(new Runnable() {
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
				});
				thread.start();
			}
			if (cBid.command == "chat") {
				Thread thread = new Thread(new Runnable() {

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
				});
				thread.start();
			}
		}
	}
}
