/*
 * Renders customer rows from two sources, chosen by the type field. Type "0" rows show an order
 * panel when the customer state equals the placed-order label, and other rows show an intent icon
 * instead. Each row also shows the name, with an anonymous placeholder, plus call state, the
 * getEncryptPhone value and creation time. The phone icon asks ZYGW_OutCallUtils for a virtual
 * number and opens the dialer with it. A row tap opens one of two detail screens depending on
 * type.
 */
package com.pelmetro.homecloud.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.xsjl.eb.EB_CustomerDetailsActivity;
import com.pelmetro.homecloud.activity.xsjl.txy.TXY_CustomerDetailsActivity;
import com.pelmetro.homecloud.activity.zygw.ZYGW_CustomerManagerActivity;
import com.pelmetro.homecloud.entity.ZYGW_CustomerListInfo;
import com.pelmetro.homecloud.entity.ZYGW_OutCallInfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.ZYGW_OutCallUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 客户管理适配器
 */
public class ZYGW_CustomerManagerAdapter extends BaseAdapter {
	private ZYGW_CustomerManagerActivity mContext;
	private List<ZYGW_CustomerListInfo> list = new ArrayList<ZYGW_CustomerListInfo>();
	private Map<Integer, Boolean> isCheck = new HashMap<Integer, Boolean>();
	/**
	 * Reassigned at the start of each getView; the listeners created there read the final info,
	 * not this field.
	 */
	Holder holder = null;

	public ZYGW_CustomerManagerAdapter(ZYGW_CustomerManagerActivity context, List<ZYGW_CustomerListInfo> list) {
		this.mContext = context;
		this.list = list;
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
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.zygw_activity_cm_main_item, null);
			holder.iv_item_yixiang = (ImageView) view.findViewById(R.id.iv_item_yixiang);
			holder.tv_item_customer_name = (TextView) view.findViewById(R.id.tv_item_customer_name);
			holder.tv_item_callstate = (TextView) view.findViewById(R.id.tv_item_callstate);
			holder.iv_item_phone = (ImageView) view.findViewById(R.id.iv_item_phone);
			holder.tv_cm_item_phone = (TextView) view.findViewById(R.id.tv_cm_item_phone);
			holder.tv_cm_item_time = (TextView) view.findViewById(R.id.tv_cm_item_time);

			holder.rl_zygw_cm_item_order_info = (RelativeLayout) view.findViewById(R.id.rl_zygw_cm_item_order_info);
			holder.iv_cm_item_user_state = (ImageView) view.findViewById(R.id.iv_cm_item_user_state);
			holder.tv_cm_item_order_state = (TextView) view.findViewById(R.id.tv_cm_item_order_state);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		final ZYGW_CustomerListInfo info = list.get(position);
		// Type "0" rows never show the intent icon. The order panel appears only for the
		// placed-order state, and an empty order state clears the order text.
		if (StringUtils.equals("0", info.getType())) {//易宝数据
			holder.iv_item_yixiang.setVisibility(View.GONE);
			if (!StringUtils.isNullOrEmpty(info.getCustomerState()) && StringUtils.equals("已下单", info.getCustomerState())) {
				holder.rl_zygw_cm_item_order_info.setVisibility(View.VISIBLE);
				holder.iv_cm_item_user_state.setVisibility(View.VISIBLE);
				if (!StringUtils.isNullOrEmpty(info.getOrderState())) {
					holder.tv_cm_item_order_state.setText(info.getOrderState());
				} else {
					holder.tv_cm_item_order_state.setText("");
				}
			} else if (StringUtils.isNullOrEmpty(info.getCustomerState()) || !StringUtils.equals("已下单", info.getCustomerState())) {
				holder.rl_zygw_cm_item_order_info.setVisibility(View.GONE);
			}
		} else {//泰Q看房数据
			// Any type other than "0", including null, hides the order panel. Intent then maps to
			// one of three drawables, and an empty or unknown value hides the icon.
			holder.rl_zygw_cm_item_order_info.setVisibility(View.GONE);
			holder.iv_item_yixiang.setVisibility(View.VISIBLE);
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
		}

		//客户名称
		if (!StringUtils.isNullOrEmpty(info.getCustomerName())) {
			holder.tv_item_customer_name.setText(info.getCustomerName());
		} else {
			// An empty name falls back to the anonymous-user label.
			holder.tv_item_customer_name.setText("匿名用户");
		}

		//客户通话状态
		if (!StringUtils.isNullOrEmpty(info.getCallState())) {
			holder.tv_item_callstate.setVisibility(View.VISIBLE);
			holder.tv_item_callstate.setText(info.getCallState());
		} else {
			// An empty call state hides the badge, clears its text and resets its background to
			// the list background color.
			holder.tv_item_callstate.setVisibility(View.GONE);
			holder.tv_item_callstate.setText("");
			holder.tv_item_callstate.setBackgroundColor(mContext.getResources().getColor(R.color.cm_background));
		}

		if (!StringUtils.isNullOrEmpty(info.getEncryptPhone())) {
			holder.tv_cm_item_phone.setText(info.getEncryptPhone());
		} else {
			holder.tv_cm_item_phone.setText("");
		}
		if (!StringUtils.isNullOrEmpty(info.getCreateTime())) {
			holder.tv_cm_item_time.setText(info.getCreateTime());
		} else {
			holder.tv_cm_item_time.setText("");
		}

		//电话图标点击事件
		holder.iv_item_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call uses getCustomerPhone, while the row displays getEncryptPhone, so the
				// check is on the dialing value.
				if (StringUtils.isNullOrEmpty(info.getCustomerPhone())) {
					Utils.toast(mContext, "该客户没有电话");
				} else {
					// Sends the customer phone, the signed-in user's passport phone and BCity, the
					// fixed code "6", and nulls for the other arguments. The outcome arrives
					// through the callback below.
					ZYGW_OutCallUtils.getOutCallUtils().OutCall(info.getCustomerPhone(), 
							                                    SolviVoApplication.getSelf().getUserInfo().getPassportPhone(), 
							                                    SolviVoApplication.getSelf().getUserInfo().BCity, 
							                                    null, null, null, null, "6", null, new ZYGW_OutCallUtils.ResultCallback() {

																	@Override
																	public void onError(String msg) {
																		Utils.toast(mContext, msg);
																	}

																	@Override
																	public void onResponse(ZYGW_OutCallInfo response) {
																		// The dialer opens only when a virtual number came
																		// back, and ResultMsg is toasted either way.
																		// ACTION_DIAL fills in the number without placing
																		// the call.
																		if (!StringUtils.isNullOrEmpty(response.CustomerVirtualPhone)) {
																			Utils.toast(mContext, response.ResultMsg);
																			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + response.CustomerVirtualPhone));
																			mContext.startActivity(intent);
																		} else {
																			Utils.toast(mContext, response.ResultMsg);
																		}
																	}

																});
				}
			}
		});

		//listView Item点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// CustomerID is set for every row. Type "1" opens the TXY detail screen, and type
				// "0" opens the EB detail screen with keyID and a from marker added.
				mIntent.putExtra("CustomerID", info.getCustomerID());
				//泰Q看房详情
				if (StringUtils.equals("1", info.getType())) {
					mIntent.setClass(mContext, TXY_CustomerDetailsActivity.class);
					mIntent.putExtra("CustomerID", info.getCustomerID());
				} else if (StringUtils.equals("0", info.getType())) {//易保详情
					mIntent.setClass(mContext, EB_CustomerDetailsActivity.class);
					mIntent.putExtra("keyID", info.getKeyID());
					mIntent.putExtra("from", "from_zygw");
				}
				mContext.startActivity(mIntent);
			}
		});
		return view;
	}

	/**
	 * Caches the row's child views; one instance is stored per inflated row as its tag.
	 */
	public class Holder {
		private TextView tv_item_customer_name;
		private TextView tv_cm_item_phone;
		private TextView tv_cm_item_time;
		private ImageView iv_item_yixiang;
		private TextView tv_item_callstate;
		private ImageView iv_item_phone;
		private RelativeLayout rl_zygw_cm_item_order_info;
		private ImageView iv_cm_item_user_state;
		private TextView tv_cm_item_order_state;
	}

	/**
	 * 更新数据
	 */
	public void updateDatas(List<ZYGW_CustomerListInfo> list) {
		// Swaps the list reference without notifying the view, so callers refresh the list
		// themselves.
		this.list = list;
	}

}
