/*
 * Renders customer rows with intent, call-status and follow-up badges, and keeps a multi-select
 * capped at five customers. Selection is keyed by customer ID rather than by row: isCheck holds
 * each ID's checked flag for rebinding recycled rows, and hasCheckedCustomerId holds the currently
 * chosen IDs. That set is passed to the CallbackListener after every checkbox tap, so a listener
 * has to be set before the first tap. Tapping elsewhere on a row opens the customer detail screen
 * for that ID, and initCheck empties both selection collections.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.xsjl.txy.TXY_CustomerDetailsActivity;
import com.pelmetro.homecloud.activity.xsjl.txy.TXY_CustomerManagerActivity;
import com.pelmetro.homecloud.entity.TXY_CustomerListInfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/****
 * 客户管理适配器
 */
public class TXY_CustomerManagerAdapter extends BaseAdapter {
	private TXY_CustomerManagerActivity mContext;
	private List<TXY_CustomerListInfo> list = new ArrayList<TXY_CustomerListInfo>();
	/**
	 * Keyed by customer ID so a check follows the customer even if rows move; an ID that was never
	 * tapped is absent and reads as unchecked.
	 */
	private Map<String, Boolean> isCheck = new HashMap<String, Boolean>();
	private CallbackListener callback = null;
	/**
	 * Holds the same IDs as the true entries in isCheck; its size is what enforces the limit of
	 * five.
	 */
	private Set<String> hasCheckedCustomerId = new HashSet<String>();

	public TXY_CustomerManagerAdapter(TXY_CustomerManagerActivity context, List<TXY_CustomerListInfo> list) {
		this.mContext = context;
		this.list = list;
		this.initCheck();
	}

	// 初始化isCheck,默认数据都未选中
	public void initCheck() {
		// Only clears selection state and does not notify the adapter, so visible checkboxes keep
		// their look until their rows are rebound.
		isCheck.clear();
		hasCheckedCustomerId.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.txy_activity_cm_main_item, null);
			holder.cb_item_check = (CheckBox) view.findViewById(R.id.cb_item_check);
			holder.tv_genjin_state = (TextView) view.findViewById(R.id.tv_genjin_state);
			holder.iv_item_yixiang = (ImageView) view.findViewById(R.id.iv_item_yixiang);
			holder.tv_item_callstate = (TextView) view.findViewById(R.id.tv_item_callstate);
			holder.tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
			holder.tv_cm_item_phone = (TextView) view.findViewById(R.id.tv_cm_item_phone);
			holder.tv_cm_item_time = (TextView) view.findViewById(R.id.tv_cm_item_time);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final TXY_CustomerListInfo info = list.get(position);
		// The intent icon shows only for the three recognised values, each with its own drawable;
		// an empty or unrecognised value hides it.
		if (!StringUtils.isNullOrEmpty(info.getCustomerIntent())) {
			holder.iv_item_yixiang.setVisibility(View.VISIBLE);
			if ("强".equals(info.getCustomerIntent())) {
				holder.iv_item_yixiang.setImageResource(R.drawable.mxf_cm_qiang);
			} else if ("中".equals(info.getCustomerIntent())) {
				holder.iv_item_yixiang.setImageResource(R.drawable.mxf_cm_zhong);
			} else if ("弱".equals(info.getCustomerIntent())) {
				holder.iv_item_yixiang.setImageResource(R.drawable.mxf_cm_ruo);
			} else {
				holder.iv_item_yixiang.setVisibility(View.GONE);
			}
		} else {
			holder.iv_item_yixiang.setVisibility(View.GONE);
		}

		// The successful-call status gets one background and color pair, and any other non-empty
		// status gets the other; an empty status hides the badge and clears its text.
		if (!StringUtils.isNullOrEmpty(info.getCallStatus())) {
			holder.tv_item_callstate.setVisibility(View.VISIBLE);
			holder.tv_item_callstate.setText(info.getCallStatus());
			if ("通话成功".equals(info.getCallStatus())) {
				holder.tv_item_callstate.setBackgroundResource(R.drawable.blue3_corner_bg);
				holder.tv_item_callstate.setTextColor(Color.parseColor("#5FC8C9"));
			} else {
				holder.tv_item_callstate.setBackgroundResource(R.drawable.yellow_corner_bg);
				holder.tv_item_callstate.setTextColor(Color.parseColor("#F5886E"));
			}
		} else {
			holder.tv_item_callstate.setVisibility(View.GONE);
			holder.tv_item_callstate.setText("");
		}

		// Follow-up codes 1, 2 and 3 each get their own label with identical styling; any other
		// code, including null, hides the badge.
		if ("1".equals(info.getFllowType())) {
			holder.tv_genjin_state.setText("已到访");
			holder.tv_genjin_state.setVisibility(View.VISIBLE);
			holder.tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
			holder.tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
		} else if ("2".equals(info.getFllowType())) {
			holder.tv_genjin_state.setText("已认购");
			holder.tv_genjin_state.setVisibility(View.VISIBLE);
			holder.tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
			holder.tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
		} else if ("3".equals(info.getFllowType())) {
			holder.tv_genjin_state.setText("已签约");
			holder.tv_genjin_state.setVisibility(View.VISIBLE);
			holder.tv_genjin_state.setBackgroundResource(R.drawable.blue3_corner_bg);
			holder.tv_genjin_state.setTextColor(Color.parseColor("#5FC8C9"));
		} else {
			holder.tv_genjin_state.setVisibility(View.GONE);
		}

		// The name column is filled from getBindSaler_UserRealName.
		holder.tv_item_name.setText(info.getBindSaler_UserRealName());

		if (!StringUtils.isNullOrEmpty(info.getCustomerPhone())) {
			holder.tv_cm_item_phone.setText(info.getCustomerPhone());
		} else {
			holder.tv_cm_item_phone.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.getCreateTime())) {
			holder.tv_cm_item_time.setText(info.getCreateTime());
		} else {
			holder.tv_cm_item_time.setText("");
		}

		// The checkbox is reset from isCheck on every bind, since a recycled view would otherwise
		// carry the previous row's check.
		boolean isChoose = false;
		if (isCheck.containsKey(info.getCustomerID())) {
			isChoose = isCheck.get(info.getCustomerID());
		}

		if (isChoose) {
			holder.cb_item_check.setChecked(true);
		} else {
			holder.cb_item_check.setChecked(false);
		}

		// A final copy lets the click listener below reach this row's checkbox.
		final Holder holder1 = holder;

		holder.cb_item_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChoose = false;
				if (isCheck.containsKey(info.getCustomerID())) {
					isChoose = isCheck.get(info.getCustomerID());
				}
				// 判断是否被选中，选中了就取消，没选中就添加
				if (!isChoose) {
					// The ID is added first and the size tested after. With five already chosen,
					// the set grows to six, fails the check, and the ID is removed again, leaving
					// five selections and a toast.
					hasCheckedCustomerId.add(info.getCustomerID());
					if (hasCheckedCustomerId.size() <= 5) {
						isCheck.put(info.getCustomerID(), true);
						holder1.cb_item_check.setChecked(true);
					} else {
						hasCheckedCustomerId.remove(info.getCustomerID());
						isCheck.put(info.getCustomerID(), false);
						holder1.cb_item_check.setChecked(false);
						Utils.toast(mContext, "最多流转5条，请重新勾选");
					}
				} else {
					hasCheckedCustomerId.remove(info.getCustomerID());

					isCheck.put(info.getCustomerID(), false);
					holder1.cb_item_check.setChecked(false);
				}
				// Runs on every tap, including a rejected sixth pick, and passes the adapter's own
				// set rather than a copy.
				callback.updateData(hasCheckedCustomerId);
			}
		});

		// A row tap passes only the customer ID to the detail screen.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, TXY_CustomerDetailsActivity.class);
				mIntent.putExtra("CustomerID", info.getCustomerID());
				mContext.startActivity(mIntent);
			}
		});
		return view;
	}

	/**
	 * Caches the row's child views; it is stored as the view tag so recycled rows skip
	 * findViewById.
	 */
	public class Holder {
		private TextView tv_item_name;
		private TextView tv_cm_item_phone;
		private TextView tv_cm_item_time;
		CheckBox cb_item_check;
		private ImageView iv_item_yixiang;
		private TextView tv_genjin_state;
		private TextView tv_item_callstate;

	}

	/**
	 * 更新数据
	 */
	public void updateDatas(List<TXY_CustomerListInfo> list) {
		// Replaces the list reference without notifying the view. The selection collections keep
		// their IDs, so earlier picks show as checked if those customers reappear.
		this.list = list;
	}

	public void setCallbackListener(CallbackListener callback) {
		this.callback = callback;
	}

	public interface CallbackListener {
		void updateData(Set<String> hasCheckedCustomerId);
	}
}
