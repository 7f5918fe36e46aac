/*
 * Shows one waybill's processing history as a timeline list under a header view. onCreate reads
 * the bill from the Intent and starts loadLogs, which posts a BillLogs request for that bill's ID.
 * The callback either replaces logItems and refreshes the adapter or shows a retry footer through
 * addFooter. The adapter reads the activity's logItems and isComplete fields directly, so the
 * callback only has to swap the list and notify.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList;
import com.solvivo.jc.entity.BillInfoList.BillItem;
import com.solvivo.jc.entity.WaybillProcessInfo;
import com.solvivo.jc.entity.WaybillProcessInfo.LogItem;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class WaybillDetailActivity extends BaseActivity {
	BillInfoList billInfo;
	public boolean showLoading;
	public BillInfoList.BillItem billItem;
	public List<WaybillProcessInfo.LogItem> logItems = new ArrayList<WaybillProcessInfo.LogItem>();
	
	@ViewInject(id = R.id.lv_process_list)
	public ListView processListView;
	View footerView;
	/**
	 * True while footerView is attached, so the next failure or success removes the old footer
	 * first and at most one is shown.
	 */
	boolean footerAdded;
	ProcessLogAdapter logAdapter;
	/**
	 * Set from the server's IsComplete flag; when true, the first row hides its timestamp.
	 */
	private boolean isComplete;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_waybill_detail);
		setTitle("运单详情");
		setLeft1("返回");
		
	
		// The bill must be passed as a serializable BillItem extra, because loadLogs reads its
		// BillID right away.
		billItem = (BillItem) getIntent().getSerializableExtra("BillItem");
		View v = View.inflate(mContext, R.layout.bill_detail_header, null);
		// The header is added before setAdapter, which older Android versions require.
		processListView.addHeaderView(v);
		logAdapter = new ProcessLogAdapter(this);
		processListView.setAdapter(logAdapter);

		loadLogs();
	}
	
	/**
	 * Reads the extra again from the Intent rather than returning the billItem field.
	 */
	public BillItem getBillItem() {
		return (BillItem) getIntent().getSerializableExtra("BillItem");
	}
	

	/**
	 * Replaces any earlier footer with a fresh one and shows a failure toast. Tapping the footer's
	 * failure image reloads the logs and hides that image; the footer itself stays until the next
	 * result removes it.
	 */
	public void addFooter() {
		// 先移除之前添加的失败提示，避免重复显示
		if (footerAdded) {
			processListView.removeFooterView(footerView);
		}

		footerView = View.inflate(mContext, R.layout.bill_detail_footer,null);

		ImageView iv_loadData_fail = (ImageView) footerView.findViewById(R.id.iv_loadData_fail);
		iv_loadData_fail.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				loadLogs();
				iv_loadData_fail.setVisibility(View.GONE);
			}
		});
		processListView.addFooterView(footerView);
		ToastUtils2.showToast(mContext,"运单日志加载失败");

		footerAdded = true;
	}

	private void loadLogs() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("BillID", billItem.BillID);
		mHttpApi.postRequest(paramFactory("v4.3", false, "BillLogs", params,
				true), new AjaxCallBack() {

			Dialog loadingDialog;

			@Override
			public void onSuccess(Object result) {
				handleResult((String) result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				WaybillDetailActivity.this.addFooter();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
			}

			// Runs for every successful HTTP response. It first closes the dialog and drops the
			// retry footer, then falls back to addFooter when the body is empty, cannot be parsed,
			// or IsSuccess is not "1".
			public void handleResult(String result) {
				
				super.onSuccess(result);
				
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (footerAdded) {
					processListView.removeFooterView(footerView);
				}
				footerAdded = false;
				if (!StringUtils.isNullOrEmpty(result)) {
					WaybillProcessInfo bean = JsonParser.parseObject(result,
							WaybillProcessInfo.class);
					if (bean != null) {
						if ("1".equals(bean.IsSuccess)) {
							// Any IsComplete value other than "1" counts as not complete.
							isComplete = bean.IsComplete.equals("1");
							// The server's list replaces the field itself, so the adapter, which
							// reads logItems on each call, sees it after notifyDataSetChanged.
							logItems = bean.LogItemList;
							logAdapter.notifyDataSetChanged();
							if (logItems.size() == 0) {
								ToastUtils2.showToast(mContext,"当前没有数据哦！");
							}
						}  else {
							ToastUtils2.showToast(mContext,bean.ErrorMessage);
							addFooter();
						}
					} else {
						addFooter();
					}
				} else {
					addFooter();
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
			ProcessLogViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ProcessLogViewHolder();
				convertView = inflater.inflate(R.layout.list_waybill_process_item,null);
				FinalActivity.initInjectedView(viewHolder, convertView);
				// The layout's original line height is saved once per inflated row, so a reused
				// row that was last can get that height back.
				viewHolder.lineHeight = viewHolder.verticalLine.getLayoutParams().height;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProcessLogViewHolder) convertView.getTag();
			}
			
			// 最后一条日志的竖线铺满整行，其余行恢复原高度
			ViewGroup.LayoutParams param = viewHolder.verticalLine.getLayoutParams();
			param.height = position == getCount() - 1 ? ViewGroup.LayoutParams.MATCH_PARENT : viewHolder.lineHeight;
			viewHolder.verticalLine.setLayoutParams(param);
			
			LogItem item = logItems.get(position);
			// Function name, real name and description are joined with no separator, and each is
			// skipped when null or empty.
			StringBuffer sb = new StringBuffer();
			
			if (item != null) {
				sb.append(StringUtils.isNullOrEmpty(item.OpreFunctionName) ? "" : item.OpreFunctionName);
				sb.append(StringUtils.isNullOrEmpty(item.OpreRealName) ? "" : item.OpreRealName);
				sb.append(StringUtils.isNullOrEmpty(item.OpreDesc) ? "" : item.OpreDesc);
				viewHolder.logText.setText(sb.toString());
				
				// On a complete waybill the first row shows no time; every other row shows
				// CreateTime, or an empty string when it is null.
				if (isComplete && position == 0) {
					viewHolder.timeText.setVisibility(View.GONE);
				} else {
					viewHolder.timeText.setVisibility(View.VISIBLE);
					viewHolder.timeText.setText(item.CreateTime == null ? "" : item.CreateTime);
				}
			}
			
			// Only position 0 is selected; it is cleared on other rows, so a recycled view does
			// not carry the selection.
			viewHolder.iconView.setSelected(position == 0);
			
			return convertView;
		}
		
		private class ProcessLogViewHolder {
			@ViewInject(id = R.id.tv_process_log)
			TextView logText;
			@ViewInject(id = R.id.tv_process_update_time)
			TextView timeText;
			@ViewInject(id = R.id.v_vertical_line)
			ImageView verticalLine;
			@ViewInject(id = R.id.iv_roundpic)
			ImageView iconView;
			int lineHeight;
		}
	}
}
