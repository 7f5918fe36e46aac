/*
 * Shows the consultants bound to the user's NewCode project and lets each one's switch turn
 * customer grabbing on or off. initDate starts GetListAsy only when NewCode is set, and its result
 * decides which views show: the list with its header text, the bind prompt, an interface error or
 * no network. Toggling a row's switch writes the activity's disable and isDisplay fields, then
 * SetAgentDisableAsy sends that value and reloads the list through GetListAsy when it finishes.
 * The list and the adapter share one ArrayList, which GetListAsy clears and refills in place.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.adapter.BaseListAdapter;
import com.pelmetro.homecloud.entity.GWSZResult;
import com.pelmetro.homecloud.entity.TXY_ZygwListInfo;
import com.pelmetro.homecloud.entity.TXY_ZygwResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抢客设置
 */
public class ConsultantSettingActivity extends MainActivity {

	private ListView listview;
	private LinearLayout ll_none;
	private ImageView iv_none;
	private TextView tv_none;

	private List<TXY_ZygwListInfo> zygwList = new ArrayList<TXY_ZygwListInfo>();
	private MyAdapter adapter;
	/**
	 * Progress dialog for list loads; it is nulled after every dismissal so the next load can
	 * create a fresh one.
	 */
	private Dialog dialog;
	private String newcode;
	/**
	 * Written by the row switch listener just before each SetAgentDisableAsy is built, e.g.
	 * switching a row on sets "0" and that task then sends disable=0.
	 */
	private String disable = "";//0：启用。1：禁用 
	/**
	 * Set true by the first switch toggle and never reset in this class, so every later GetListAsy
	 * load, including the refresh after each setting, runs without a progress dialog.
	 */
	private boolean isDisplay = false;//true不显示加载Dialog

	private LinearLayout item_empty_bind;

	private Button bt_bind;
	private LinearLayout ll_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_consultant_setting, true);

		initView();
		initDate();
	}


	private void initDate() {
		// With no bound project no request is made and only the empty state with its bind hint is
		// shown.
		newcode = mApp.getUserInfo().NewCode;
		if (!StringUtils.isNullOrEmpty(newcode)) {
			new GetListAsy().execute();
		} else {
			ll_none.setVisibility(View.VISIBLE);
			iv_none.setImageResource(R.drawable.mxf_data_null);
			tv_none.setText("您还没有绑定楼盘");
		}

	}

	private void initView() {
		setTitle("抢客设置");
		ll_text = (LinearLayout) findViewById(R.id.ll_text);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		iv_none = (ImageView) findViewById(R.id.iv_none);
		tv_none = (TextView) findViewById(R.id.tv_none);
		listview = (ListView) findViewById(R.id.listview);
		item_empty_bind = (LinearLayout) findViewById(R.id.item_empty_bind);
		bt_bind = (Button) findViewById(R.id.bt_bind);

		// The adapter gets the same zygwList instance that GetListAsy clears and refills, so those
		// changes reach the rows it reads.
		adapter = new MyAdapter(ConsultantSettingActivity.this, zygwList);
		listview.setAdapter(adapter);

		/**
		 * 绑定置业顾问
		 */
		bt_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The list is fetched only from onCreate and after a switch change, so returning
				// from the binding screen does not reload it.
				Intent intent = new Intent(ConsultantSettingActivity.this, ConsultantBindingActivity.class);
				startActivityForAnima(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still open from a list load that has not finished when the activity goes
		// away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 获取置业顾问列表 接口
	class GetListAsy extends AsyncTask<String, Void, TXY_ZygwResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog appears only if none is up and no switch has been toggled yet.
			if (dialog == null && !isDisplay) {
				dialog = Utils.showProcessDialog(ConsultantSettingActivity.this, "正在请求数据");
			}
		}

		@Override
		protected TXY_ZygwResult doInBackground(String... strings) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("newcode", newcode);
			params.put("productType", "2003");
			TXY_ZygwResult result = HttpApi.HttpGet(
					UtilsLog.HTTP_HOST_XF,
					"WapApi/Zygw/List",
					false, params,
					TXY_ZygwResult.class);
			// A null result is reported by onPostExecute as no network.
			return result;
		}

		@Override
		protected void onPostExecute(TXY_ZygwResult result) {
			super.onPostExecute(result);
			// All state views are hidden first, so only the views of the branch chosen below end
			// up visible.
			ll_text.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			ll_none.setVisibility(View.GONE);
			item_empty_bind.setVisibility(View.GONE);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				// Status "100" is success; an empty list then shows the bind prompt instead of an
				// empty ListView.
				if ("100".equals(result.getStatus())) {
					if (zygwList != null) {
						zygwList.clear();
					}
					zygwList.addAll(result.getListInfos());
					if (zygwList == null || zygwList.size() == 0) {
						item_empty_bind.setVisibility(View.VISIBLE);
					} else {
						ll_text.setVisibility(View.VISIBLE);
						listview.setVisibility(View.VISIBLE);
						// upData receives the list the adapter already holds, so its effect is the
						// notifyDataSetChanged call.
						adapter.upData(zygwList);
					}
				} else {
					ll_none.setVisibility(View.VISIBLE);
					iv_none.setImageResource(R.drawable.net_error);
					tv_none.setText("接口出错");
				}
			} else {
				ll_none.setVisibility(View.VISIBLE);
				iv_none.setImageResource(R.drawable.net_error);
				tv_none.setText("暂无网络");
			}
		}
	}

	// 是否接受抢客接口
	class SetAgentDisableAsy extends AsyncTask<String, Void, GWSZResult> {

		private String passportid = "";
		/**
		 * This field initializer runs when the constructor is called, so each task keeps the value
		 * set by its own toggle even if another switch changes the activity field before
		 * doInBackground runs.
		 */
		private String disable = ConsultantSettingActivity.this.disable;

		/**
		 * The id of the consultant whose switch was toggled; it goes out as "passportID" together
		 * with the disable value captured when this task was created.
		 */
		public SetAgentDisableAsy(String passportid) {
			this.passportid = passportid;
		}

		@Override
		protected GWSZResult doInBackground(String... strings) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("newcode", newcode);
			params.put("passportID", passportid);
			params.put("disable", disable);
			GWSZResult result = HttpApi.HttpGet(
					UtilsLog.HTTP_HOST_XF,
					"app/kfsworkbench/SetAgentDisable",
					true,
					params,
					GWSZResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(GWSZResult result) {
			super.onPostExecute(result);
			// The list is reloaded on success and failure alike, so every switch is redrawn from
			// the server's value for that consultant; isDisplay is already true, so no dialog
			// appears.
			new GetListAsy().execute();//刷新列表
			// Success here is the integer Status 1, unlike the list call's "100" string.
			if (result != null && result.Status == 1) {
				Utils.toast(mContext, "设置成功");
			} else {
				Utils.toast(mContext, "设置失败");
			}

		}
	}

	class MyAdapter extends BaseListAdapter {

		private LayoutInflater inflater;
		private List<TXY_ZygwListInfo> list;

		public MyAdapter(Context context, List values) {
			super(context, values);
			inflater = LayoutInflater.from(context);
			list = values;
		}

		/**
		 * 当外部数据发送变化的时候，通过upData方法更新adapter中的数据。
		 */
		public void upData(List<TXY_ZygwListInfo> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		/**
		 * 为每一个条目提供视图。
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// 周期性的调用getView()获取列表项的内容时，为了提高效率，它首先会判断convertView是否为空，若为空则创建新的视图，否则使用原有视图。
				convertView = inflater.inflate(R.layout.item_consultant_setting, null);
				holder.tv_consultant_name = (TextView) convertView.findViewById(R.id.tv_consultant_name);
				holder.tv_consultant_phone = (TextView) convertView.findViewById(R.id.tv_consultant_phone);
				holder.switch_consultant = (SwitchButton) convertView.findViewById(R.id.switch_consultant);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TXY_ZygwListInfo info = list.get(position);
			if (!StringUtils.isNullOrEmpty(info.getSalesName())) {
				holder.tv_consultant_name.setText(info.getSalesName());
			} else {
				holder.tv_consultant_name.setText("");
			}

			if (!StringUtils.isNullOrEmpty(info.getSalesPhone())) {
				holder.tv_consultant_phone.setText(info.getSalesPhone());
			} else {
				holder.tv_consultant_phone.setText("");
			}

			// A recycled row still carries the listener bound for its previous item, so it is
			// removed before the state is set.
			holder.switch_consultant.setOnCheckedChangeListener(null);
			// Only the string "1" turns the switch on; null, empty or any other value shows it
			// off.
			if (!StringUtils.isNullOrEmpty(info.getCanQiangKeHu()) &&
					"1".equals(info.getCanQiangKeHu())) {
				// setChecked runs with no listener attached, so binding a row sends no request.
				holder.switch_consultant.setChecked(true);
			} else {
				holder.switch_consultant.setChecked(false);
			}

			// The listener captures this row's info, so a toggle sends that consultant's SalesId.
			holder.switch_consultant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						disable = "0";//0：启用。1：禁用
					} else {
						disable = "1";
					}
					isDisplay = true;
					new SetAgentDisableAsy(info.getSalesId()).execute();

				}
			});

			return convertView;
		}

		class ViewHolder {
			private TextView tv_consultant_name;// 名字
			private TextView tv_consultant_phone;// 手机号
			private SwitchButton switch_consultant;// 开关按钮

		}
	}
}
