/*
 * Withdrawal screen for the user's cash balance. Each resume fetches the account record (balance,
 * withdrawable limit, minimum amount, tips), and that request then starts a bank-card list
 * request. The card request fills selectable card rows, and it closes the screen two seconds later
 * when the balance is empty or "0.00". Submitting checks the typed amount and pay password
 * locally, then runs a password-verify request; only a "true" reply starts the payout application
 * with the selected card id and the amount. The fields balance, accountInfo, amount, password,
 * bankCardId and hasBankCard carry state between these tasks, so submit depends on the account and
 * card tasks having filled them.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.GetUserBankCardList_V1;
import com.solvivo.jc.entity.PayOutApply_V1;
import com.solvivo.jc.entity.UserPayPasswordVerify_V1;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 我的钱 提现
 *
 */
public class MyMoneyTiXianActivity extends BaseActivity {
	private TextView balanceText,bankNameText,cardNumText,tipsText;
	private EditText priceInput,passwordInput;
	private Button submitButton,addBankCardButton,forgetPasswordButton;
	private LinearLayout bankCardContainer;
	private ScrollView scrollView;
	private ImageView bankIcon,choiceIcon,rightArrow,problemIcon;
	/**
	 * amount and password are captured by submitWithdraw and read later by the background tasks.
	 * bankCardId is set to the first card when the list loads and replaced when a row is tapped.
	 * balance holds the text from the account reply, or "" when loading it failed.
	 */
	private String balance,amount,password,bankCardId;
	private GestureDetector gestureDetector;
	/**
	 * Time in ms of the last accepted submit click; it starts at 0, so the first click always
	 * passes the 2000 ms check.
	 */
	private long lastClickTime;
	/**
	 * Set only by BankCardListTask; submitWithdraw refuses to continue while it is false.
	 */
	private boolean hasBankCard = false;
	 /**
	  * First entry of the account reply. It is not cleared when a later parse throws, so the
	  * previous value stays in use.
	  */
	 Content accountInfo = null;
    ProgressBar progressBar;
	LinearLayout reloadLayer;
	RelativeLayout loadingContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mymoney_tixian_activity);
		setTitle("提现");
		setLeft1("返回");
		Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页");
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after adding a card; because the
		// account task starts the card task, the card rows are rebuilt too.
		new AccountInfoTask().execute();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		balanceText = (TextView) findViewById(R.id.tv_ky_price);
		
		priceInput = (EditText) findViewById(R.id.et_tx_price);
		
		// Only afterTextChanged does work. Each edit of s fires the watcher again, so each rule
		// removes one character and the next pass checks the result again.
		priceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			/**
			 * 限制金额输入框输入格式：只可输入到小数点后两位
			 */
			@Override
			public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // A leading 0 not followed by a dot is cut down to the last character: "05"
                // becomes "5", and "000" becomes "0". Note that temp and posDot still hold the
                // text as it was before this delete.
                if (temp.startsWith("0")&&temp.length()>1 && 1 != posDot) {//不能随机输入0开头
                    s.delete(0, temp.length() - 1);
                }
                // posDot is -1 when there is no dot, so nothing more is checked. A dot at index 0
                // is removed, so ".5" becomes "5".
                if (posDot <= 0) { //如果一开始就是小数点，直接删去
                    if (posDot == 0) {
                        s.delete(posDot, posDot + 1);
                    }
                    return;
                } else {//只能输入一个小数点，小数点后只能保留两位
                	// A second dot is removed: "1.2." becomes "1.2".
                	if (temp.lastIndexOf(".") > temp.indexOf(".")) {
						s.delete(temp.lastIndexOf("."),temp.lastIndexOf(".")+1);
					} else if (temp.length()-posDot-1 == 2 && temp.endsWith("0")) {//最后一位为0时，去除此输入
                        s.delete(posDot+2, posDot + 3);
					} else if(temp.length()-posDot-1 > 2) {
						s.delete(posDot+3, posDot + 4);
					}
                }
			}
		});
		
		passwordInput = (EditText) findViewById(R.id.et_password);
		tipsText = (TextView) findViewById(R.id.tv_description);
		problemIcon = (ImageView) findViewById(R.id.iv_problem);
		submitButton = (Button) findViewById(R.id.btn_submit);	
		addBankCardButton = (Button) findViewById(R.id.btn_add_bankcard);
		forgetPasswordButton= (Button) findViewById(R.id.btn_forget_password);
		bankCardContainer = (LinearLayout) findViewById(R.id.ll_bankcard_item);
		scrollView = (ScrollView) findViewById(R.id.sv_tx);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// Tapping the loading or reload area starts the account and card requests again.
		loadingContainer.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		addBankCardButton.setOnClickListener(clickListener);
		forgetPasswordButton.setOnClickListener(clickListener);
		problemIcon.setOnClickListener(clickListener);
		// Touches on the scroll view go to the gesture detector, which is created on the next
		// line; touches only arrive after bindListeners has returned.
		scrollView.setOnTouchListener(touchListener);
		gestureDetector = new GestureDetector(this, new KeyboardFlingListener());
	}

	/** 点击事件监听接口 */
	private OnClickListener clickListener = new OnClickListener(){
		public void onClick(View v) {
			
			Intent intent = null;
			switch(v.getId()){
			case R.id.pageloadingContainer:
				reloadAccount();
				showLoading();
				break;
			case R.id.btn_submit:
				//提交提现申请
				if(isClickAllowed()){
					submitWithdraw();
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
							"点击","确认提现");
				}
				break;
			case R.id.et_password:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
				"点击","密码");
				break;
			case R.id.iv_problem:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
				"点击","常见问题");
				intent = new Intent(MyMoneyTiXianActivity.this, MyMoneyReminderActivity.class);
				// Both this route and the forget-password route open the same reminder screen, and
				// the "type" extra ("mymoney" or "findpw") selects what it shows.
				intent.putExtra("type", "mymoney");
				startActivity(intent);
				break;
			case R.id.et_tx_price:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
				"点击","输入金额");
				break;
			case R.id.btn_forget_password:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
						"点击","忘记密码");
				intent = new Intent(MyMoneyTiXianActivity.this, MyMoneyReminderActivity.class);
				intent.putExtra("type", "findpw");
				startActivity(intent);
				break;
			case R.id.btn_add_bankcard:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
				"点击","添加银行卡");
				intent = new Intent(MyMoneyTiXianActivity.this, AddBankCard.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * 屏幕滑动事件监听接口
	 */
	OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // The detector returns what the listener returns. onFling returns false, so the scroll
            // view still handles the motion.
            return gestureDetector.onTouchEvent(event);
        }
	};
	
	/**
	 * 防快速点击
	 */
	private boolean isClickAllowed() {
		long currentTime = System.currentTimeMillis();
		long timeInterval = 2000L;
		boolean canClick = false;
		// Example: lastClickTime is 10000 and a click comes at 11500, so 1500 is not above 2000
		// and the click is rejected. lastClickTime stays the same, so the window counts from the
		// last accepted click, and a click at 12001 passes.
		if (currentTime - lastClickTime > timeInterval) {
			canClick = true;
			lastClickTime = System.currentTimeMillis();
		}
		return canClick;
	}
	
	/**
	 * 提交提现申请
	 */
	private void submitWithdraw(){
		amount = priceInput.getText().toString().trim();
		if(StringUtils.isNullOrEmpty(amount)){
			ToastUtils2.showToast(MyMoneyTiXianActivity.this, "请输入提现金额");
			priceInput.requestFocus();
			return;
		} else {
			try {
				// The checks run in order against balance, then accountInfo.balanceforkiting, then
				// accountInfo.lowestquantity, all parsed as double. Example: balance "100.00",
				// withdrawable "80" and amount "90" pass the first check and fail the second. An
				// unparsable value, such as balance "" after a failed load, or a null accountInfo,
				// ends in the catch block with the generic error toast.
				if(Double.parseDouble(amount) > Double.parseDouble(balance)){
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "可用现金不足，请重新输入提现金额");
					priceInput.requestFocus();
					return;
				}
				if(Double.valueOf(amount) > Double.valueOf(accountInfo.balanceforkiting)){
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "提现金额大于可提现金额，请重新输入提现金额");
					priceInput.requestFocus();
					return;
				}
				if(Double.valueOf(amount) < Double.valueOf(accountInfo.lowestquantity)){
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "单笔最低提现10元，请重新输入提现金额");
					priceInput.requestFocus();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils2.showToast(MyMoneyTiXianActivity.this, "请求错误，请稍后再试");
				return;
			}
		}
		
		// The password is checked only after the amount passes, and card presence is checked last.
		// The verify request starts only when all checks pass.
		password = passwordInput.getText().toString().trim();
		if(StringUtils.isNullOrEmpty(password)){
			ToastUtils2.showToast(MyMoneyTiXianActivity.this, "请输入支付密码");
			passwordInput.requestFocus();
			return;
		}else if(!hasBankCard){
			ToastUtils2.showToast(MyMoneyTiXianActivity.this, "无可用银行卡，请先添加银行卡");
			return;
		}
		new PasswordVerifyTask().execute();
	}
	
	/**
	 * Sends the typed password to the UserPayPasswordVerify_V1 service. Any exception leaves the
	 * result null, which onPostExecute reports as a network error.
	 */
	private class PasswordVerifyTask extends AsyncTask<Void, Void, UserPayPasswordVerify_V1>{
		@Override
		protected UserPayPasswordVerify_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("Password", password);
			Map<String, String> map = new HashMap<String, String>();
			UserPayPasswordVerify_V1 upv = null;
			try {
				// The identity fields are joined by mapToString and encrypted with CryptoUtils.KEY
				// passed as both key arguments. returntype and messagename go beside the encrypted
				// param as plain entries; the other requests in this class use the same layout.
				map.put("param", CryptoUtils.encrypt(StringUtils.mapToString(jMap),CryptoUtils.KEY,CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "UserPayPasswordVerify_V1");
				upv = ImageUploader.request(map, UserPayPasswordVerify_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return upv;
		}
		
		@Override
		protected void onPostExecute(UserPayPasswordVerify_V1 result) {
			super.onPostExecute(result);
			if(result != null){
				// Only a content of exactly "true" counts as verified; any other content gives the
				// wrong-password toast.
				if("true".equals(result.content)){
					if(!StringUtils.isNullOrEmpty("UserBankCardID")){
						new PayOutApplyTask().execute();
					} else {
						ToastUtils2.showToast(MyMoneyTiXianActivity.this, "请选择银行卡");
					}
				}else {
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "支付密码错误，请重新输入");
				}
			} else {
				ToastUtils2.showToast(MyMoneyTiXianActivity.this, "网络连接异常，请稍后重试");
			}
			
		} 
	}

	/**
	 * Files the withdrawal with the selected bankCardId, the amount captured at submit, Type "1"
	 * and CityHolder.cityName.
	 */
	private class PayOutApplyTask extends AsyncTask<Void, Void, PayOutApply_V1>{
		
		@Override
		protected PayOutApply_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("UserBankCardID", bankCardId);
			jMap.put("Type", "1");
			jMap.put("MoneyQuantity", amount);
			jMap.put("CityName", CityHolder.cityName);
			Map<String, String> map = new HashMap<String, String>();
			PayOutApply_V1 poa = null;
			try {
				map.put("param", CryptoUtils.encrypt(StringUtils.mapToString(jMap),CryptoUtils.KEY,CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "PayOutApply_V1");
				poa = ImageUploader.request(map, PayOutApply_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return poa;
		}

		@Override
		protected void onPostExecute(PayOutApply_V1 result) {
			super.onPostExecute(result);
			if(result != null){
				// Any content other than "error" is taken as success: a toast is shown and the
				// screen closes.
				if(!"error".equals(result.content)){
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "申请成功，将提交银行处理！预计1-3个工作日到账。");
					finish();
				} else {
					// Shows the text after the first full-width colon in message. With no colon,
					// indexOf gives -1, so substring(0) shows the whole message.
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, result.message.substring(result.message.indexOf("：")+1));
				}
			} else {
				ToastUtils2.showToast(MyMoneyTiXianActivity.this, "网络连接异常，请稍后重试");
			}
		}
	}
	
	/**
	 * Loads the user's cards by parsing the "item" list from the raw reply; it returns null when
	 * the request or the parse throws.
	 */
	private class BankCardListTask extends AsyncTask<Void, Void, List<GetUserBankCardList_V1>>{
		
		@Override
		protected List<GetUserBankCardList_V1> doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			try {
				// Waits one second before CallTime is stamped, so the time sent is taken after the
				// pause.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			jMap.put("CallTime", StringUtils.getCurrentTime());
			Map<String, String> map = new HashMap<String, String>();
			List<GetUserBankCardList_V1> gubc = null;
			try {
				map.put("param", CryptoUtils.encrypt(StringUtils.mapToString(jMap),CryptoUtils.KEY,CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "GetUserBankCardList_V1");
				gubc = JsonParser2.parseList(ImageUploader.request(map), "item", GetUserBankCardList_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return gubc;
		}

		@Override
		protected void onPostExecute(final List<GetUserBankCardList_V1> result) {
			super.onPostExecute(result);
			if(result != null){
				// hasBankCard becomes true only for a non-empty list; both a null result and an
				// empty list set it to false.
				if(result.size()!=0){
					hasBankCard = true;
					// The rows are cleared before refilling, so child index k in the container
					// matches list index k, which the row click handler relies on.
					bankCardContainer.removeAllViews();
					for(int i = 0; i < result.size(); i++){
						// The view fields bankIcon, bankNameText and the others are reassigned for
						// every row, so after the loop they point at the last row's views.
						final View my_bankcard_item = LayoutInflater.from(mContext).inflate(R.layout.my_tixian_bankcard_item, null);
						bankIcon  = (ImageView) my_bankcard_item.findViewById(R.id.ri_bank);
						bankNameText = (TextView) my_bankcard_item.findViewById(R.id.tv_bank_name);
						cardNumText = (TextView) my_bankcard_item.findViewById(R.id.tv_card_num);
						rightArrow = (ImageView) my_bankcard_item.findViewById(R.id.iv_right);
						choiceIcon = (ImageView) my_bankcard_item.findViewById(R.id.choice_bankcard);
						// The first card is preselected: its check mark is shown and its id
						// becomes bankCardId.
						if(i == 0){
							choiceIcon.setVisibility(View.VISIBLE);
							bankCardId = result.get(i).id;
						}
						
						ImageLoader2.getInstance().displayImage(mContext, result.get(i).icon, bankIcon);
						bankNameText.setText(result.get(i).bankname);
						// Example: cardnumber "6222021234567890" with name "Wang" shows as
						// "622202******7890   W***".
						cardNumText.setText(result.get(i).cardnumber.substring(0, 6)+"******"
								+result.get(i).cardnumber.substring(result.get(i).cardnumber.length()-4,result.get(i).cardnumber.length())+"   "+maskName(result.get(i).name));
						rightArrow.setVisibility(View.GONE);
						// i and the list size are copied into final locals so the click handler
						// can use them. The handler hides the check mark on every row and then
						// shows it on row j.
						final int j = i;
						final int size = result.size();
						my_bankcard_item.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								bankCardId = result.get(j).id;
								for(int k = 0;k<size; k++){
									bankCardContainer.getChildAt(k).findViewById(R.id.choice_bankcard).setVisibility(View.GONE);
								}
								Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion+ "-我的钱提现页",
								"点击","选择银行卡");
								bankCardContainer.getChildAt(j).findViewById(R.id.choice_bankcard).setVisibility(View.VISIBLE);
							}
						});
						bankCardContainer.addView(my_bankcard_item);
					}
				}else{
					hasBankCard = false;
				}
			}else{
				hasBankCard = false;
			}
			// Balance is read here after the cards load. The account task sets balance on the main
			// thread before this task's result can be delivered, so the value is current. An empty
			// balance shows an error toast and "0.00" shows a no-cash toast; both close the screen
			// after 2000 ms.
			hideLoading();
			if(StringUtils.isNullOrEmpty(balance) || "0.00".equals(balance)){
				if("0.00".equals(balance)){
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "无可用现金");
				}else {
					ToastUtils2.showToast(MyMoneyTiXianActivity.this, "请求错误，请稍后再试");
				}
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						finish();
					}
			    }, 2000);
			}
		}
	}
	
	/**
	 * 掩码显示姓名
	 */
	private String maskName(String name){
		// Keeps the first character and adds one asterisk for each remaining character, so "Wang"
		// becomes "W***".
		StringBuffer sb = new StringBuffer(name.substring(0, 1));
		for(int i = 0; i< name.substring(1).length(); i++){
			sb.append("*");
		}
		String newName = sb.toString();
		return newName;
	}
	
	/**
	 * Shows the progress state. Any exception from the views is swallowed, like in the other
	 * visibility helpers below.
	 */
	private void showLoading(){
		try{
	        reloadLayer.setVisibility(View.GONE);
	        loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}catch(Exception e){}
	}
	 
	/**
	 * 获取用户账户信息
	 */
	protected void reloadAccount() {
		// Starts the whole chain again: account first, then the card list.
		new AccountInfoTask().execute();
	}
	
	/**
	 * 获取用户当前资产，默认为第一个账户
	 *
	 */
	private class AccountInfoTask extends AsyncTask<Void, Void, Object> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress state before the request starts; the card task later hides it.
			showLoadingIndicator();
		}

		@Override
		protected Object doInBackground(Void... params) {
			return requestAccount(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The card request starts before the account reply is parsed, so it runs whether or
			// not the account load succeeded.
			new BankCardListTask().execute();
			if (result != null) {
				String res = result.toString();
				List<Content> list = null;
				try {
					// Takes the first entry of the "content" list. An empty list throws inside the
					// try block, which leaves accountInfo unchanged.
					list = JsonParser2.parseList(res, "content", Content.class);
					accountInfo = list.get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (accountInfo != null) {
					balance = accountInfo.balance;
					balanceText.setText(balance + "元");
					tipsText.setText(accountInfo.tips);
				} else {
					// An empty balance later makes the card task show an error toast and close the
					// screen.
					balance = "";
					balanceText.setText("?元");
				}
				
			} else {
				balance = "";
				balanceText.setText("?元");
			}
		}

		/**
		 * Returns the raw reply string, or null when encrypting or the request throws.
		 */
		protected Object requestAccount(Void... params) {

			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			
			Map<String, String> map = new HashMap<String, String>();
			String result = null;
			try {
				map.put("param", CryptoUtils.encrypt(StringUtils.mapToString(jMap),CryptoUtils.KEY,CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "GetUserAccount_V1");
				
				result = ImageUploader.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * Three visibility states are used: loading (container and progress shown), hidden (all gone),
	 * and reload (container and reload layer shown, progress gone).
	 */
	protected void showLoadingIndicator() {
		try{
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		}catch(Exception e){}

	}
	protected void hideLoading() {
		try{
			reloadLayer.setVisibility(View.GONE);	
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}catch(Exception e){
		}
	}
	protected void showReload() {
		try{
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}catch(Exception e){}
	}
	
	/**
	 * 纵向滑动时隐藏软键盘
	 *
	 */
	class KeyboardFlingListener extends SimpleOnGestureListener{
        /**
         * Distances are in the pixels reported by MotionEvent. A minimum velocity of 0 accepts any
         * nonzero vertical speed.
         */
        private int minDistance = 10;//最小滑动距离
        private int minVelocity = 0;//最小滑动速度
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// Example: a fling from y=300 to y=250 moves 50, which is more than 10, so the
        	// keyboard is hidden. A null focus view throws inside the try block and is only
        	// logged. The method always returns false and so does not consume the event.
        	if(null != e1 && null != e2){//空指针处理
        		if (Math.abs(e1.getY() - e2.getY()) > minDistance && Math.abs(velocityY) > minVelocity) {
        			try {
        				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	}
        	return false;
        }
	}
}
