/*
 * Shows one row per assignable role of an order and lets the user open a staff picker for each
 * row. initData builds the role list from the "assign" options through AcceptanceUtils, using the
 * service variant when userInfo.knowcurrent is 5. Tapping a row starts EopAssignStaffActivity with
 * the row's askType, the order id, the role name, the current soufunid and the row position. When
 * that screen returns result code 333, onActivityResult records the chosen id and name under the
 * askType and relabels the row. Both maps are keyed by askType and shared between onActivityResult
 * and the adapter's getView, which can also prefill ids from the company or service person lists.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.AcceptanceUtils;
import com.solvivo.jc.utils.AcceptanceUtils.AcceptanceItem;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class EopAssignOrderActivity extends BaseActivity {
	private Context context;
	private String orderId;//订单编号
	private int selectedPosition;//被选中的item的position
	private String selectedName;//选择的人员姓名
	private String selectedSolvivoId = "";//选择的人员soufunid
	private int selectedAskType;//选择的人员job对应ID号

	/**
	 * Maps askType to the soufunid shown for that role; filled both by getView's prefill and by
	 * onActivityResult, and read when a row is tapped so the staff screen can mark the current
	 * person.
	 */
	private HashMap<Integer, String> solvivoIds = new HashMap<Integer, String>();
	/**
	 * Holds only names picked on the staff screen; once a role has one, getView shows it and skips
	 * the prefill.
	 */
	private HashMap<Integer, String> selectedNames = new HashMap<Integer, String>();
	private List<OrderInfo.ServicePersons> servicePersons;
	private List<OrderInfo.CompanyList> companyList;
	private OrderInfo.Options options;
	@ViewInject(id = R.id.lv)
	private ListView listView;
	private AssignOrderAdapter adapter;
	private UserInfo userInfo;
	private List<AcceptanceUtils.AcceptanceItem> assignItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.eop_assignorder);
		context = this;
		// Must be set before initData, since the role list and getView's prefill both branch on
		// its knowcurrent and usertype.
		userInfo = AgentApp.getInstance().getUserInfo2();
		setBaseTitle("分派订单");
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		this.orderId = getIntent().getStringExtra("orderid");
		// Either list may be null here; getView checks companyList and servicePersons for null
		// before looping.
		servicePersons = (List<OrderInfo.ServicePersons>) bundle.getSerializable("ServicePersons");
		companyList = (List<OrderInfo.CompanyList>) bundle.getSerializable("CompanyList");
		options = (OrderInfo.Options) bundle.getSerializable("assign");

		assignItems = new ArrayList<AcceptanceUtils.AcceptanceItem>();
		if(userInfo.knowcurrent == 5){
			assignItems = AcceptanceUtils.getServiceAssignItems(options);
		}else{			
			assignItems = AcceptanceUtils.getAssignItems(options);
		}

		adapter = new AssignOrderAdapter(context,assignItems);
		listView.setAdapter(adapter);
		
		Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-分派订单");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 333 is the code EopAssignStaffActivity sets after a saved assignment; the request code
		// is not checked.
		if (resultCode == 333 && data != null) {
			selectedPosition = data.getIntExtra("position", 0);
			selectedName = data.getStringExtra("name");
			selectedAskType = data.getIntExtra("askType", 0);
			selectedSolvivoId = data.getStringExtra("soufunid");
			solvivoIds.remove(selectedAskType);
			solvivoIds.put(selectedAskType, selectedSolvivoId);
			// Stored so that later getView calls, for example after scrolling, show this name
			// instead of a prefilled one.
			selectedNames.put(selectedAskType, selectedName);
			// getChildAt counts only visible rows, so the position is taken relative to the first
			// visible one; an off-screen row is skipped.
			View row = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
			if (row != null)
				((TextView) row.findViewById(R.id.tv_personname)).setText(selectedName);
		}
	}

	public class AssignOrderAdapter extends BaseAdapter {
		private List<AcceptanceItem> items;
		private Context context;
		
		public AssignOrderAdapter(Context context, List<AcceptanceItem> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AcceptanceItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AcceptanceItem item;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_dispatchorder_item, null);
				viewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.lv_rl_item);
				viewHolder.serviceTypeView = (TextView)convertView.findViewById(R.id.tv_servicetype);
				viewHolder.personNameView = (TextView)convertView.findViewById(R.id.tv_personname);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			item  = items.get(position);
			
			if(item != null){
				viewHolder.serviceTypeView.setText(item.roleName);
				// The listener is set on every bind because rows are recycled; it must capture
				// this row's item and position.
				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,EopAssignStaffActivity.class);
						intent.putExtra("askType", item.askType);
						intent.putExtra("orderid", orderId);
						intent.putExtra("role", item.roleName);
						intent.putExtra("soufunid", 
								StringUtils.isNullOrEmpty(solvivoIds.get(item.askType))?"-1":solvivoIds.get(item.askType));//-1表示未选择任何服务人员
						intent.putExtra("position", position);
						// The result comes back to onActivityResult, which reacts to result code
						// 333 only.
						startActivityForResult(intent, 233);
					}
				});

				if (selectedNames.containsKey(item.askType)) {
					viewHolder.personNameView.setText(selectedNames.get(item.askType));
					return convertView;
				}
				// Cleared because a recycled view may still show another role's name.
				viewHolder.personNameView.setText("");
				// Company staff are only prefilled for a usertype other than "0" with knowcurrent
				// 0, unless a person was chosen on the staff screen.
				if(!userInfo.getUsertype().equals("0") && userInfo.knowcurrent == 0){
					if (companyList != null && companyList.size() > 0) {
						// break leaves only the inner loop, so every company is still searched and
						// a later company's match overwrites an earlier one; with two companies
						// both holding a person for askType 3, the second company's person is
						// shown.
						for (int i = 0; i < companyList.size(); i++) {
							for(int j = 0; j < companyList.get(i).PersonList.size();j++){
								// ServerFunctionID is a string; a non-numeric value makes parseInt
								// throw NumberFormatException.
								if(item.askType == Integer.parseInt(companyList.get(i).PersonList.get(j).ServerFunctionID)){
									// The prefilled id is written on each render, so the staff
									// screen receives it as the role's current person.
									solvivoIds.put(item.askType, companyList.get(i).PersonList.get(j).ServerSolvivoID);
									viewHolder.personNameView.setText(companyList.get(i).PersonList.get(j).ServerRealName);
									break;
								}
							}
						}
					}
				}else if(userInfo.knowcurrent == 5){
					if(servicePersons ==null){
						return convertView;
					}
					for (int i = 0; i < servicePersons.size(); i++) {
						int type = 0;
						// Function ID 21 is matched to askType 1 and 4 to askType 2; any other ID
						// is compared as is. A person with ServerFunctionID "21" therefore fills
						// the row whose askType is 1.
						if(Integer.parseInt(servicePersons.get(i).ServerFunctionID) == 21){
							type = 1;
						}else if(Integer.parseInt(servicePersons.get(i).ServerFunctionID) == 4){
							type = 2;
						}else{
							type = Integer.parseInt(servicePersons.get(i).ServerFunctionID);
						}
						if(item.askType == type){
							solvivoIds.put(item.askType, servicePersons.get(i).ServerSolvivoID);
							viewHolder.personNameView.setText(servicePersons.get(i).ServerRealName);
							// Unlike the company branch, the first matching service person wins.
							return convertView;
						}
					}
				}
				
			}
			return convertView;
		}
		
		public class ViewHolder{
			RelativeLayout itemLayout;
			TextView serviceTypeView;
			TextView personNameView;
		}
	}
}
