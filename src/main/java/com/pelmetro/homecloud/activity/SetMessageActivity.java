/*
 * Reads the user's two notification settings from the server into two switches, lets the user
 * change them, and sends them back as one string. configfustr holds the first flag with a trailing
 * comma and configzhistr holds the second, so a submitted config looks like "1,0". ReadConfig sets
 * both parts from the first ConfigInfo, and the switch listeners overwrite them. The 完成 button
 * submits only when both parts are set, and WriteConfig closes the screen on a non-null reply.
 */
package com.pelmetro.homecloud.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ConfigInfo;
import com.pelmetro.homecloud.entity.QueryResultComit;
import com.pelmetro.homecloud.entity.QueryResultConfirm;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.view.LayoutActivityTitle;
import com.pelmetro.homecloud.view.SwitchButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息通知配置
 */
public class SetMessageActivity extends MainActivity {
	private SwitchButton set_message_fu, set_message_zhi;
	/**
	 * Each part stays null until a read result or a toggle sets it, and configstr is built only
	 * from the two parts.
	 */
	private String configstr, configfustr, configzhistr;
	private ShareUtils share = new ShareUtils(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_message);
		initTitle();
		initView();
		setEvents();
		// 请求网络读取配置信息
		new ReadConfig().execute("XFT1_4_1ReadUserConfigServlet");
	}

	private void setEvents() {
		set_message_fu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					// The trailing comma separates this part from configzhistr when the two are
					// joined.
					configfustr = "1,";
				}else {
					configfustr = "0,";
				}
			}
		});
		set_message_zhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					configzhistr = "1";
				}else {
					configzhistr = "0";
				}
				
			}
		});
	}

	private void initView() {
		set_message_fu = (SwitchButton) findViewById(R.id.set_message_fu);
		set_message_zhi = (SwitchButton) findViewById(R.id.set_message_zhi);
	}

	private void initTitle() {
		// 初始化标题栏
		LayoutActivityTitle title = new LayoutActivityTitle(findViewById(R.id.layout_top));
		title.slideCentertext("消息设置");
		// 设置返回
		TextView tv_left_text = (TextView) findViewById(R.id.tv_left_text);
		tv_left_text.setText("返回");
		tv_left_text.setVisibility(View.VISIBLE);
		title.backSlid(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetMessageActivity.this.finish();
			}
		});
		title.slideRighttext("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a read result or a toggle has not set both fields, nothing is submitted.
				if (configfustr == null || configzhistr == null) {
					Toast.makeText(SetMessageActivity.this, "配置尚未读取", Toast.LENGTH_SHORT).show();
					return;
				}
				// With the first switch on and the second off, this gives "1,0".
				configstr = configfustr + configzhistr;
				// 网络请求提交
				new WriteConfig().execute("XTF1_4_1SetUserConfigServlet");
			}
		});
	}

	/**
	 * 异步请求读取网络配置信息
	 */
	private class ReadConfig extends AsyncTask<String, Void, QueryResultComit> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResultComit doInBackground(String... params) {
			// The read sends no parameters, so only the servlet name picks the request.
			Map<String, String> map = new HashMap<String, String>();
			QueryResultComit queryResultByPullXmll = null;
			try {
				// Parses "configinfo" elements into ConfigInfo. Any exception leaves the result
				// null, which onPostExecute treats as a failed read.
				queryResultByPullXmll = HttpApi.getQueryResultByPullXmll(params[0], map, "configinfo",
						ConfigInfo.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResultByPullXmll;
		}

		@Override
		protected void onPostExecute(QueryResultComit result) {
			// A non-null result with an empty list leaves both the switches and the fields as they
			// were.
			if (result != null ) {
				// 根据配置更新开关状态
				if (result.getList().size() > 0) {
					ConfigInfo configInfo = (ConfigInfo) result.getList().get(0);
					// Only the exact string "True" counts as on. Any other value, including null,
					// turns the switch off.
					if("True".equals(configInfo.payandrefundnotify)) {
						configfustr = "1,";
						set_message_fu.setChecked(true);
					}else {
						configfustr = "0,";
						set_message_fu.setChecked(false);
					}
					if("True".equals(configInfo.payconfirmnotify)) {
						configzhistr = "1";
						set_message_zhi.setChecked(true);
					}else {
						configzhistr = "0";
						set_message_zhi.setChecked(false);
					}
				}
			} else {
				// A failed read shows both switches as off and leaves the fields unset.
				set_message_fu.setChecked(false);
				set_message_zhi.setChecked(false);
				configfustr = null;
				configzhistr = null;
				Toast.makeText(SetMessageActivity.this, "读取配置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 异步请求提交消息通知设置用户信息
	 */
	private class WriteConfig extends AsyncTask<String, Void, QueryResultComit> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResultComit doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// configstr is set by the 完成 handler before this task runs.
			map.put("config", configstr);
			QueryResultComit queryResultByPullXmll = null;
			try {
				// The reply is parsed into QueryResultConfirm, but only whether it is null is
				// checked.
				queryResultByPullXmll = HttpApi.getQueryResultByPullXmll(params[0], map, "configinfo",
						QueryResultConfirm.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResultByPullXmll;
		}

		@Override
		protected void onPostExecute(QueryResultComit result) {
			// Failure keeps the screen open so the user can submit again.
			if (result == null) {
				Toast.makeText(SetMessageActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				return;
			}
			//退出当前页面
			SetMessageActivity.this.finish();
		}
	}
}
