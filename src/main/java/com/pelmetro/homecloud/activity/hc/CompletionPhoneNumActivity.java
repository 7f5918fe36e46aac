/*
 * Lets the user fill in the four hidden middle digits of a phone number for an order, then sends
 * the full number to the server. onCreate reads the number, the order id and the remaining attempt
 * count from the launching intent. It then binds the views, shows the known leading and trailing
 * digits, and wires up the clicks. Save checks for a four-digit entry and starts SaveTask.
 * SaveTask builds the full number in the background and, back on the UI thread, lowers the attempt
 * count and either closes or updates the tips.
 */
package com.pelmetro.homecloud.activity.hc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.CompletionNumInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;

/**
 * 
 * @description 手机号码补全HomeCloud
 */
public class CompletionPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView close_img;
	private TextView above_tip_tv, below_tip_tv, left_num_tv, cancel_tv,
			save_tv, right_num_tv;
	private LinearLayout bottom_ll;
	private EditText middle_num_ed;
	private View middle_num_view;
	/**
	 * Only the first three characters and everything from index 7 on are shown, so for an 11-digit
	 * number indexes 3 to 6 are left for the user.
	 */
	private String phoneStr = null;// 原始手机号码
	private String orderid = null;// 订单号
	/**
	 * Parsed from a decimal string extra, so the intent must carry a numeric value for onCreate to
	 * get past parsing.
	 */
	private int completeTimes = 0;// 补充次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setImmersionView(R.layout.activity_completion_phone_num, true);
		phoneStr = getIntent().getStringExtra("phoneNum");
		orderid = getIntent().getStringExtra("orderid");
		completeTimes = Integer.parseInt(getIntent().getStringExtra(
				"completeTimes"));
		init();
		initData();
		registerListener();
	}

	private void init() {
		close_img = (ImageView) findViewById(R.id.completion_phonenum_close_img);

		above_tip_tv = (TextView) findViewById(R.id.completion_phonenum_abovetip_tv);
		left_num_tv = (TextView) findViewById(R.id.completion_phonenum_left_tv);
		middle_num_ed = (EditText) findViewById(R.id.completion_phonenum_middle_ed);
		middle_num_view = findViewById(R.id.completion_phonenum_middle_view);
		right_num_tv = (TextView) findViewById(R.id.completion_phonenum_right_tv);
		below_tip_tv = (TextView) findViewById(R.id.completion_phonenum_belowtip_tv);

		bottom_ll = (LinearLayout) findViewById(R.id.completion_phonenum_bottom_ll);
		cancel_tv = (TextView) findViewById(R.id.completion_phonenum_bottom_cancel_tv);
		save_tv = (TextView) findViewById(R.id.completion_phonenum_bottom_save_tv);

	}

	private void initData() {
		above_tip_tv.setText("补全手机号码 (共剩余" + completeTimes + "次重试机会)");

		// Example: "13812345678" shows "138" on the left and "5678" on the right, leaving four
		// digits to type.
		if (!StringUtils.isNullOrEmpty(phoneStr)) {
			left_num_tv.setText(phoneStr.substring(0, 3));
			right_num_tv.setText(phoneStr.substring(7));
		}

	}

	private void registerListener() {
		close_img.setOnClickListener(this);
		cancel_tv.setOnClickListener(this);
		save_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.completion_phonenum_close_img:
			finish();
			break;

		case R.id.completion_phonenum_bottom_cancel_tv:
			finish();
			break;

		case R.id.completion_phonenum_bottom_save_tv:
			// getVText trims the entry, so surrounding spaces do not count toward the four
			// characters.
			if (StringUtils.isNullOrEmpty(getVText(null, middle_num_ed))
					|| getVText(null, middle_num_ed).length() != 4) {
				Utils.toast(mContext, "填写有误，请输入四位手机号");
			} else {
				new SaveTask().execute();
			}

			break;

		default:
			break;
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, CompletionNumInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable(CompletionPhoneNumActivity.this)) {
			}
		}

		@Override
		protected CompletionNumInfo doInBackground(Void... params) {
			CompletionNumInfo info = null;

			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("orderid", orderid);
				// Joining left, middle and right in this order rebuilds the number, e.g. "138" +
				// "1234" + "5678".
				paramsMap.put("phone", getVText(left_num_tv, null)
						+ getVText(null, middle_num_ed)
						+ getVText(right_num_tv, null));

				try {
					// Any exception from the request leaves info null, which onPostExecute reports
					// as a failed request.
					info = HttpApi
							.HttpGet("homeforb/app/txy/complementphone/",
									paramsMap, CompletionNumInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(CompletionNumInfo result) {
			super.onPostExecute(result);
			// A cancelled task changes nothing on screen.
			if (!isCancelled()) {
				// The count drops before the result is checked, so a null result also uses up one
				// attempt.
				completeTimes--;
				if (result != null) {
					// A result field of "1" means success; any other value shows the server's
					// message.
					if ("1".equals(result.result)) {
						Utils.toast(mContext, "补全成功");
						finish();
					} else {
						Utils.toast(mContext, result.message);

						below_tip_tv.setVisibility(View.VISIBLE);

						// Example: with 3 attempts, a wrong answer leaves 2 and the top tip is
						// rewritten. When the count reaches 0, the bottom bar holding save and
						// cancel is hidden, so no more submissions are possible.
						if (completeTimes > 0) {
							above_tip_tv.setText("补全手机号码 (共剩余"
									+ completeTimes + "次重试机会)");
							below_tip_tv.setText("填写错误");
						} else {
							Utils.toast(mContext, "由于您对该业主手机号补全失败次数超出上限，不能再对此业主手机号进行补全");
							above_tip_tv.setText("补全手机号码");
							below_tip_tv.setText("重试次数耗尽 无法填写");
							bottom_ll.setVisibility(View.GONE);
						}

					}
				} else {
					Utils.toast(mContext, "网络请求失败");
				}

			}
		}

	}

	/**
	 * Returns the trimmed text of whichever view is passed. If both are given, the EditText wins;
	 * with neither, it returns null.
	 */
	private String getVText(TextView tv, EditText ed) {
		String str = null;

		if (tv != null) {
			str = tv.getText().toString().trim();
		}
		if (ed != null) {
			str = ed.getText().toString().trim();
		}

		return str;
	}
}
