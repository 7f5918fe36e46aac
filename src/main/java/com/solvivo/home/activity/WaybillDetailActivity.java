/*
 * Shows a waybill's process log, with a view from bill_detail_header above the log rows. onCreate
 * reads the BillItem extra, adds the header, sets the adapter and starts loadLogs. The request
 * callback replaces logItems and notifies the adapter, which reads that field on every call. Any
 * failed load adds a footer whose image retries the request, and a successful response removes it
 * again; footerAdded tracks whether a footer is in the list.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.BillInfoList.BillItem;
import com.solvivo.home.entity.WaybillProcessInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/*    
 * @name 运单详情页
 * 
 */
public class WaybillDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.lv_process_list)
	public ListView processListView;
	ProcessLogAdapter adapter;
	BillInfoList billInfoList;
	public BillInfoList.BillItem billItem;
	public List<WaybillProcessInfo.LogItem> logItems = new ArrayList<WaybillProcessInfo.LogItem>();
	View footerView;
	boolean footerAdded;
	public boolean isReady;
	private boolean isComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_waybill_detail);
		setHeaderTitle("运单详情");
		setLeft1("返回");
        // The intent must carry a Serializable BillItem under "BillItem", because loadLogs reads
        // its BillID straight away.
        billItem = (BillItem)getIntent().getSerializableExtra("BillItem");
		View v = View.inflate(mContext, R.layout.bill_detail_header, null);
		// The header is added before setAdapter, the order that older ListView versions require
		// for headers.
		processListView.addHeaderView(v);
		adapter = new ProcessLogAdapter(this);
		processListView.setAdapter(adapter);
		loadLogs();

	}
	/**
	 * Reads the extra afresh on each call instead of returning the billItem field.
	 * WaybillListAndDetailFragment calls it when it finds this activity as its host.
	 */
	public BillItem getBillItem(){
		return (BillItem)getIntent().getSerializableExtra("BillItem");
	}
	public void addRetryFooter() {
		// The footer already in the list is removed before a new one is inflated on each call.
		if (footerAdded) {
			processListView.removeFooterView(footerView);
		}
		footerView = View.inflate(mContext, R.layout.bill_detail_footer, null);
		final ImageView iv_loadData_fail = (ImageView) footerView
				.findViewById(R.id.iv_loadData_fail);
		iv_loadData_fail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadLogs();
				// The image is hidden after the reload starts, so one tap starts one request. If
				// that request also fails, addRetryFooter replaces the whole footer with a fresh,
				// visible one.
				iv_loadData_fail.setVisibility(View.GONE);
			}
		});
		processListView.addFooterView(footerView);
		ToastUtils.showToast(mContext, "运单日志加载失败");
		footerAdded = true;
	}
	private void loadLogs() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("BillID", billItem.BillID);
		httpClient.get(buildRequestUrl("4.3.0", false, "BillLogs",
				params, true), new AjaxCallBack<String>() {
			// Each request keeps its own dialog, so each callback dismisses only the one shown by
			// its own onStart.
			Dialog progressDialog;
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				addRetryFooter();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(mContext, "正在加载");
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The footer is removed on any successful response before the body is checked.
				// Each branch below that cannot use the body adds a new footer.
				if(footerAdded){
					processListView.removeFooterView(footerView);
				}
				footerAdded = false;
				if (!StringUtils.isNullOrEmpty(t)) {
					WaybillProcessInfo bean = JsonParser.parse(t,
							WaybillProcessInfo.class);
					if(bean!=null){
						if ("1".equals(bean.IsSuccess)) {
							// Only the exact string "1" marks the log complete; getView then hides
							// the first row's time.
							isComplete = bean.IsComplete.equals("1");
							// The adapter keeps no list of its own and reads logItems on each
							// call, so replacing the field and notifying is enough to show the new
							// entries.
							logItems = bean.LogItemList;
							adapter.notifyDataSetChanged();
							if(logItems.size()==0){
								ToastUtils.showToast(mContext,"当前没有数据哦！");
							}
						} else {
							ToastUtils.showToast(mContext, bean.ErrorMessage);
							addRetryFooter();
						}
					}else{
						addRetryFooter();
					}
					
				}else{
					addRetryFooter();
				}
			}
		}, true);
	}
	class ProcessLogAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public ProcessLogAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return logItems.size();
		}

		@Override
		public Object getItem(int position) {
			return logItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProcessLogViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ProcessLogViewHolder();
				convertView = inflater.inflate(
						R.layout.list_waybill_process_item, null);
				FinalActivity.initInjectedView(viewHolder, convertView);
				// The line's inflated height is saved once per view, so the last-row stretch below
				// can be undone when the view is recycled.
				viewHolder.lineHeight = viewHolder.verticalLineView.getLayoutParams().height;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProcessLogViewHolder) convertView.getTag();
			}
			// Only the last row's line is stretched to fill the parent. Other rows get back the
			// height their line had when inflated.
			LayoutParams param = viewHolder.verticalLineView
					.getLayoutParams();
			param.height = position == getCount() - 1 ? LayoutParams.FILL_PARENT : viewHolder.lineHeight;
			viewHolder.verticalLineView.setLayoutParams(param);
			WaybillProcessInfo.LogItem item = logItems
					.get(position);
			// Function name, real name and description are joined with no separator, and null or
			// empty parts add nothing: "A", null and "B" give "AB".
			StringBuffer sb = new StringBuffer();
			if (item != null) {
				sb.append(StringUtils.isNullOrEmpty(item.OpreFunctionName) ? ""
						: item.OpreFunctionName);
				sb.append(StringUtils.isNullOrEmpty(item.OpreRealName) ? ""
						: item.OpreRealName);
				sb.append(StringUtils.isNullOrEmpty(item.OpreDesc) ? "" : item.OpreDesc);
				viewHolder.logText.setText(sb.toString());
				// On a completed log the first row shows no time. Every other row shows
				// CreateTime, or an empty string when it is null, so a recycled row never keeps an
				// old time.
				if(isComplete && position == 0){
					viewHolder.updateTimeText.setVisibility(View.GONE);
				}else{
					viewHolder.updateTimeText.setVisibility(View.VISIBLE);
					viewHolder.updateTimeText.setText(item.CreateTime == null ? ""
							: item.CreateTime);
				}
				} 
			
			// Only the first row's dot is selected. It is cleared on other rows, so a recycled view
			// does not carry the selection.
			viewHolder.roundPicView.setSelected(position == 0);
			return convertView;
		}

		private class ProcessLogViewHolder {
			@ViewInject(id = R.id.tv_process_log)
			TextView logText;
			@ViewInject(id = R.id.tv_process_update_time)
			TextView updateTimeText;
			@ViewInject(id = R.id.iv_roundpic)
			ImageView roundPicView;
			@ViewInject(id = R.id.v_vertical_line)
			ImageView verticalLineView;
			int lineHeight;
		}
	}
}
