/*
 * Shows the details of a Bid received in the "bidWanted" extra and lets the user go on to
 * NewSelectCaseActivity with the same bid. showBid shows a row only for each non-empty field and
 * hides the rest. The submit button records an analytics event before starting the next screen.
 * When this screen returns to the front, onResume closes it if
 * NewSelectCaseActivity.returnToCaller is set and always clears that static flag. Two helpers mask
 * a phone number or mail address with asterisks.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;

public class IWSubActivity extends BaseActivity implements View.OnClickListener {

	ProgressBar progressBar;
	LinearLayout reloadLayer;
	RelativeLayout loadingContainer;
	private Button submitButton;
	// 此变量用于显示此任务的信息，是由前一个activity传过来的
	private Bid wantedBid = new Bid();
	private TextView nameText;
	private TextView telText;
	private TextView mailText;
	private TextView estateText;
	private TextView areaText;
	private TextView priceText;
	private TextView roomText;
	private TextView styleText;
	private TextView reqText;
	private LinearLayout nameRow;
	private LinearLayout telRow;
	private LinearLayout mailRow;
	private LinearLayout estateRow;
	private LinearLayout areaRow;
	private LinearLayout priceRow;
	private LinearLayout roomRow;
	private LinearLayout styleRow;
	private LinearLayout reqRow;
	private LinearLayout tougaoRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.contribute);
		setTitle("我的应标");
		baseLayout.setLeft1("返回");
		// The starting intent must carry a Bid under "bidWanted", because showBid reads its fields
		// directly.
		wantedBid = (Bid) getIntent().getSerializableExtra("bidWanted");

		initViews();
		bindListeners();

		// Must follow initViews, which assigns the rows and text views showBid sets.
		showBid(wantedBid);
	}

	/**
	 * 加载控件
	 */
	public void initViews() {
		submitButton = (Button) findViewById(R.id.btn_sub);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);

		nameRow = (LinearLayout) findViewById(R.id.ll_name);
		nameText = (TextView) findViewById(R.id.my_name);
		telRow = (LinearLayout) findViewById(R.id.ll_tel);
		telText = (TextView) findViewById(R.id.my_tel);
		mailRow = (LinearLayout) findViewById(R.id.ll_mail);
		mailText = (TextView) findViewById(R.id.my_mail);
		estateRow = (LinearLayout) findViewById(R.id.ll_estate);
		estateText = (TextView) findViewById(R.id.my_estate);
		areaRow = (LinearLayout) findViewById(R.id.ll_area);
		areaText = (TextView) findViewById(R.id.my_area);
		priceRow = (LinearLayout) findViewById(R.id.ll_price);
		priceText = (TextView) findViewById(R.id.my_price);
		roomRow = (LinearLayout) findViewById(R.id.ll_huxing);
		roomText = (TextView) findViewById(R.id.my_huxing);
		styleRow = (LinearLayout) findViewById(R.id.ll_style);
		styleText = (TextView) findViewById(R.id.my_style);
		reqRow = (LinearLayout) findViewById(R.id.ll_req);
		reqText = (TextView) findViewById(R.id.my_req);

		tougaoRow = (LinearLayout) findViewById(R.id.ll_tougao);

	}

	/**
	 * 绑定监听事件
	 */
	public void bindListeners() {
		submitButton.setOnClickListener(this);
		// The header's left button reaches onClick and finishes the screen.
		baseLayout.ll_header_left.setOnClickListener(this);
		reloadLayer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.btn_sub:
			// 投稿的统计
			EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-我要投稿",
					"点击", "我要投稿");
			Intent intent = new Intent(mContext, NewSelectCaseActivity.class);
			// Forwards the same Bid so the next screen works on this task.
			intent.putExtra("bidWanted", wantedBid);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes this screen when the next one asked to go back to the caller; the flag is cleared
		// on every resume so a stale true is not seen later.
		if (NewSelectCaseActivity.returnToCaller) {
			finish();
			NewSelectCaseActivity.returnToCaller = false;
		}
		NewSelectCaseActivity.returnToCaller = false;
	}

	/**
	 * Each field gets the same handling: a non-empty value makes its row visible with the text,
	 * and an empty or null one hides the row.
	 */
	private void showBid(Bid bid) {
		if (!StringUtils.isNullOrEmpty(bid.username)) {
			nameRow.setVisibility(View.VISIBLE);
			nameText.setText(bid.username);
		} else {
			nameRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.mobile)) {
			telRow.setVisibility(View.VISIBLE);
			// Mobiles longer than 11 characters go through formatMobile; shorter ones are shown as
			// given.
			if (bid.mobile.length() > 11) {
				telText.setText(StringUtils.formatMobile(bid.mobile));
			} else {
				telText.setText(bid.mobile);
			}
		} else {
			telRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.email)) {
			mailRow.setVisibility(View.VISIBLE);
			mailText.setText(bid.email);
		} else {
			mailRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.estatename)) {
			estateRow.setVisibility(View.VISIBLE);
			estateText.setText(bid.estatename);
		} else {
			estateRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.area)) {
			areaRow.setVisibility(View.VISIBLE);
			areaText.setText(bid.area);
		} else {
			areaRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.price)) {
			priceRow.setVisibility(View.VISIBLE);
			priceText.setText(bid.price);
		} else {
			priceRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.room)) {
			roomRow.setVisibility(View.VISIBLE);
			roomText.setText(bid.room);
		} else {
			roomRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.style)) {
			styleRow.setVisibility(View.VISIBLE);
			styleText.setText(bid.style);
		} else {
			styleRow.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(bid.taskcontent)) {
			reqRow.setVisibility(View.VISIBLE);
			reqText.setText(bid.taskcontent);
		} else {
			reqRow.setVisibility(View.GONE);
		}

	}

	/**
	 * @param telephone
	 *            手机号码，或所有固定电话
	 * @return 手机号码替换中间部分后星号 或所有两位及八位固定电话掩盖
	 */
	public String maskPhone(String telephone) {
		// An 11-character value keeps three leading and four trailing characters, e.g.
		// "abcdefghijk" gives "abc****hijk"; 8 characters keep two at each end, "abcdefgh" gives
		// "ab****gh"; any other length becomes eleven asterisks.
		String temp;
		if (telephone.length() == 11) {
			temp = telephone.substring(0, 3) + "****"
					+ telephone.substring(7, 11);
		} else if (telephone.length() == 8) {
			temp = telephone.substring(0, 2) + "****"
					+ telephone.substring(6, 8);
		} else {
			temp = "***********";
		}
		return temp;
	}

	/**
	 * 
	 * @param mail
	 *            邮箱
	 * @param sign
	 *            拼接在用户名与域名之间的分隔符
	 * @param head
	 *            邮箱开头所要显示的字符数
	 * @param tail
	 *            邮箱结尾所要显示的字符数
	 * @return 隐藏中间星号的邮箱
	 */
	public String maskMail(String mail, String sign, int head, int tail) {
		String temp = "";
		String[] arr = mail.split("@", 2);
		int userLength = arr[0].length();
		if (userLength > (head + tail)) {
			temp += arr[0].substring(0, head);
			for (int i = head; i < userLength - tail; i++) {
				temp += "*";
			}
			temp += arr[0].substring(userLength - tail, userLength);
		} else {
			for (int i = 0; i < userLength; i++) {
				temp += "*";
			}
		}
		return temp + sign + arr[1];
	}

}
