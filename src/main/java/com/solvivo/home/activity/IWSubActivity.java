/*
 * Shows the Bid passed in the "bidWanted" extra, one row per field, and hides each row whose value
 * is null or empty. The submit button records an analytics event and opens NewSelectCaseActivity
 * with the same bid. When this screen resumes, it closes itself if that activity's static
 * returnToCaller flag is set. The flag is cleared on every resume. Two helpers mask a phone number
 * or the user part of an email address with asterisks.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.jc.activity.NewSelectCaseActivity;

public class IWSubActivity extends BaseActivity implements
		View.OnClickListener {

	private Button submitButton;
	RelativeLayout loadingContainer;
	ProgressBar progressBar;
	private TextView nameText, telText, mailText, estateText, areaText,
			priceText, roomText, styleText, requirementText;

	private LinearLayout nameRow, telRow, mailRow, estateRow, areaRow,
			priceRow, roomRow, styleRow, requirementRow, contributeRow;

	/**
	 * onCreate replaces this default with the bid from the intent extra.
	 */
	private Bid bid = new Bid();
	LinearLayout reloadLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.contribute);
		setTitle("我要应标");
		setLeft1("返回");
		bid = (Bid) this.getIntent().getSerializableExtra(
				"bidWanted");

		// Views must be bound before fillFields writes to them.
		bindViews();
		bindListeners();
		fillFields(bid);
	}

	public void bindViews() {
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
		requirementRow = (LinearLayout) findViewById(R.id.ll_req);
		requirementText = (TextView) findViewById(R.id.my_req);
		contributeRow = (LinearLayout) findViewById(R.id.ll_tougao);

	}

	public void bindListeners() {
		submitButton.setOnClickListener(this);
		// The header's left button closes this screen without submitting.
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
			// The event category joins appName, versionName and the label with hyphens.
			AnalyticsTracker.trackEvent(LogUtils.appName + "-"
					+ LogUtils.versionName + "-" + "我要投稿" , "点击" ,"我要投稿");
			Intent intent = new Intent(context, NewSelectCaseActivity.class);
			intent.putExtra("bidWanted", bid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is set on return, this screen closes. It is reset on both paths, so it
		// cannot close a later instance.
		if (NewSelectCaseActivity.returnToCaller) {
			IWSubActivity.this.finish();
			NewSelectCaseActivity.returnToCaller = false;
		}
		NewSelectCaseActivity.returnToCaller = false;
	}

	private void fillFields(Bid bid) {
		if (StringUtils.isNullOrEmpty(bid.username)) {
			nameRow.setVisibility(View.GONE);
		} else {
			nameRow.setVisibility(View.VISIBLE);
			nameText.setText(bid.username);
		}
		if (StringUtils.isNullOrEmpty(bid.mobile)) {
			telRow.setVisibility(View.GONE);
		} else {
			telRow.setVisibility(View.VISIBLE);
			// Numbers longer than 11 characters go through StringUtils.formatMobile. Shorter ones
			// are shown as they are.
			if(bid.mobile.length()>11){
				telText.setText(StringUtils.formatMobile(bid.mobile));
			}else{
				telText.setText(bid.mobile);
			}
		}
		if (StringUtils.isNullOrEmpty(bid.email)) {
			mailRow.setVisibility(View.GONE);
		} else {
			mailRow.setVisibility(View.VISIBLE);
			mailText.setText(bid.email);
		}
		if (StringUtils.isNullOrEmpty(bid.estatename)) {
			estateRow.setVisibility(View.GONE);
		} else {
			estateRow.setVisibility(View.VISIBLE);
			estateText.setText(bid.estatename);
		}
		if (StringUtils.isNullOrEmpty(bid.area)) {
			areaRow.setVisibility(View.GONE);
		} else {
			areaRow.setVisibility(View.VISIBLE);
			areaText.setText(bid.area);
		}
		if (StringUtils.isNullOrEmpty(bid.price)) {
			priceRow.setVisibility(View.GONE);
		} else {
			priceRow.setVisibility(View.VISIBLE);
			priceText.setText(bid.price);
		}
		if (StringUtils.isNullOrEmpty(bid.room)) {
			roomRow.setVisibility(View.GONE);
		} else {
			roomRow.setVisibility(View.VISIBLE);
			roomText.setText(bid.room);
		}
		if (StringUtils.isNullOrEmpty(bid.style)) {
			styleRow.setVisibility(View.GONE);
		} else {
			styleRow.setVisibility(View.VISIBLE);
			styleText.setText(bid.style);
		}
		if (StringUtils.isNullOrEmpty(bid.taskcontent)) {
			requirementRow.setVisibility(View.GONE);
		} else {
			requirementRow.setVisibility(View.VISIBLE);
			requirementText.setText(bid.taskcontent);
		}
	}

	/**
	 * An 11-character value keeps its first 3 and last 4 characters, so "13812345678" becomes
	 * "138****5678". An 8-character value keeps 2 and 2, so "12345678" becomes "12****78". Any
	 * other length becomes 11 asterisks.
	 */
	public String maskPhone(String str) {
		String temp = "";
		if (str.length() == 11)
			temp = str.substring(0, 3) + "****" + str.substring(7, 11);
		else if (str.length() == 8)
			temp = str.substring(0, 2) + "****" + str.substring(6, 8);
		else
			temp = "***********";

		return temp;
	}

	public String maskMail(String str, String flag, int leftStar, int rightStar) {
		String temp = "";
		// @字符，将字符串分成了2段
		String[] tmp = str.split("@", 2);
		int truncLen = tmp[0].length();

		// 判断用户名的长度是否大于要截取的字符的长度
		if (truncLen > (leftStar + rightStar)) {
			// 截取字符段

			temp += tmp[0].substring(0, leftStar);

			// 将字符段中间用*号代替
			for (int i = leftStar; i < truncLen - rightStar; i++) {
				temp += "*";
			}
			// 在* 号后面加上截取的字符

			temp += tmp[0].substring(truncLen - rightStar, truncLen);
		} else {
			// 若用户名小于截取的字符长度，那么就循环用户名的长度，每字符用*代替
			for (int i = 0; i < truncLen; i++) {
				temp += "*";
			}
		}
		// 加上分隔符和后面的字符
		return temp += flag + tmp[1];
	}
}
