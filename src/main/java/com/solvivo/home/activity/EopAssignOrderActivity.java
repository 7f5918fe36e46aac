/*
 * Shows the roles that can be assigned for an order, loaded from AuthDBManager, each with the name
 * of the person assigned to it. Tapping a row opens EopAssignStaffActivity for a result, passing
 * the role's askType, the order id, the currently chosen id as a preselection, and the row
 * position. A result with code 333 is stored per askType in two maps, and its name is written into
 * the row if that row is visible. getView prefers a picked name; otherwise it falls back to the
 * people in the ServiceList extra, matched by usertype, and also records their ids as
 * preselections.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ServiceList;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.AuthDBManager.AuthOption;
import com.solvivo.home.manager.AuthDBManager.PageAuth;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class EopAssignOrderActivity extends BaseActivity{

	@ViewInject (id = R.id.lv)
	private ListView orderList;
	
	/**
	 * Replaced in loadData by the result of one of the two queries.
	 */
	private List<AuthOption> authItems;
	private OrderAdapter adapter;
	private String orderId;
	private ServiceList serviceList;
	private String personName;
	private int selectedPosition;
	private int askType;
	private String solvivoId = "";
	private UserInfo userInfo;
	private Context context;
	private AuthDBManager authDbManager;

	/**
	 * Keyed by askType and filled both by picker results and by getView's fallback matching, so
	 * the preselection sent to the picker can come from either source.
	 */
	private HashMap<Integer, String> solvivoIdMap = new HashMap<Integer, String>();
	/**
	 * Filled only from picker results; a key here overrides the ServiceList fallback for that row.
	 */
	private HashMap<Integer, String> selectedNameMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.eop_assignorder);
		context = this;
		userInfo = AgentApp.getInstance().getUserInfo();
		setLeft1("返回");
		setTitle("分派订单");
		loadData();
	}
	
	private void loadData() {
		orderId = getIntent().getStringExtra("orderid");
		serviceList = (ServiceList) getIntent().getSerializableExtra("ServiceList");
		authDbManager = new AuthDBManager(context);
		authItems = new ArrayList<AuthDBManager.AuthOption>();
		// knowcurrent 5 reads the sf_assignorder options through the simple query; every other
		// value reads assignorder.
		if (userInfo.knowcurrent == 5) {
			authItems = authDbManager.getAuthOptionsSimple(PageAuth.sf_assignorder.value());
		}else {
			authItems = authDbManager.getAuthOptions(PageAuth.assignorder.value());
		}
		adapter = new OrderAdapter(context,authItems);
		orderList.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 233. Missing extras default position
		// and askType to 0.
		if (resultCode == 333 && data != null) {
			selectedPosition = data.getIntExtra("position", 0);
			personName = data.getStringExtra("name");
			askType = data.getIntExtra("askType", 0);
			solvivoId = data.getStringExtra("soufunid");
			
			// Each askType keeps only the most recently chosen solvivo id. This id is passed back
			// as the preselection the next time that row is opened.
			solvivoIdMap.remove(askType);
			solvivoIdMap.put(askType, solvivoId);
			selectedNameMap.put(askType, personName);
			    // getChildAt uses an index among visible children, so the position is taken
			    // relative to the first visible one; an off-screen row is skipped.
			    View row = orderList.getChildAt(selectedPosition - orderList.getFirstVisiblePosition());
			    if (row != null)
			        ((TextView) row.findViewById(R.id.tv_personname)).setText(personName);
		}
	}
	
	/**
	 * Declared as an inner class so its click handlers can read orderId and the two maps of the
	 * activity.
	 */
	public class OrderAdapter extends BaseAdapter {

		private Context context;
		private List<AuthDBManager.AuthOption> items;

		public OrderAdapter(Context context,List<AuthDBManager.AuthOption> arrayList){
			super();
			this.context = context;
			this.items = arrayList;
			
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AuthOption.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_dispatchorder_item, null);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.lv_rl_item);
				viewHolder.serviceTypeText = (TextView) convertView.findViewById(R.id.tv_servicetype);
				viewHolder.personNameText = (TextView) convertView.findViewById(R.id.tv_personname);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final AuthOption item = items.get(position);
			if (null!=item) {
				viewHolder.serviceTypeText.setText(item.roleName);
				viewHolder.layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each click builds the intent from the item captured for this position,
						// so recycled views get a fresh listener every time they are bound.
						Intent intent = new Intent(OrderAdapter.this.context, EopAssignStaffActivity.class);
						intent.putExtra("askType", item.askType);
						intent.putExtra("orderid", orderId);
						intent.putExtra("role", item.roleName);
						// An absent or empty stored id is sent as "0".
						intent.putExtra("soufunid", StringUtils.isNullOrEmpty(solvivoIdMap.get(item.askType)) ? "0" : solvivoIdMap.get(item.askType));
						intent.putExtra("position", position);
						EopAssignOrderActivity.this.startActivityForResult(intent, 233);
					}
				});
				
				// A picked name wins and returns early, which skips the ServiceList search.
				if (selectedNameMap.containsKey(item.askType)) {
					viewHolder.personNameText.setText(selectedNameMap.get(item.askType));
					return convertView;
				}
				// usertype "1" searches only the first company's personList, comparing the parsed
				// ServerFunctionID with askType; the first match wins.
				if (userInfo.usertype.equals("1")) {
					// A bind takes the assigned person from serviceList unless a selection was made.
					for (int i = 0; i < serviceList.CompanyList.get(0).personList.size(); i++) {
						if (item.askType==Integer.parseInt(serviceList.CompanyList.get(0).personList.get(i).ServerFunctionID)) {
							solvivoIdMap.put(item.askType, serviceList.CompanyList.get(0).personList.get(i).ServerSolvivoID);
							viewHolder.personNameText.setText(serviceList.CompanyList.get(0).personList.get(i).ServerRealName);
							return convertView;
						}
					}
				}else if (userInfo.usertype.equals("0")) {
					// usertype "0" maps BCpersonList function ids before comparing: 21 becomes
					// askType 1, 4 becomes askType 2, and any other id is used as it is. For
					// example, a person with ServerFunctionID "21" fills the row whose askType is
					// 1.
					for (int i = 0; i < serviceList.BCpersonList.size(); i++) {
						int type = 0;
						if (Integer.parseInt(serviceList.BCpersonList.get(i).ServerFunctionID)==21) {
							type = 1;
						}else if(Integer.parseInt(serviceList.BCpersonList.get(i).ServerFunctionID)==4){
							type = 2;
						}else {
							type = Integer.parseInt(serviceList.BCpersonList.get(i).ServerFunctionID);
						}
						if (item.askType==type) {
							solvivoIdMap.put(item.askType, serviceList.BCpersonList.get(i).ServerSolvivoID);
							viewHolder.personNameText.setText(serviceList.BCpersonList.get(i).ServerRealName);
							return convertView;
						}
					}
				}
			}
			// When no assigned person matches, the name text is cleared so a recycled view does
			// not show another row's name.
			viewHolder.personNameText.setText("");
			return convertView;
		}
		/**
		 * Cached on the row view with setTag, so recycled rows skip the findViewById calls.
		 */
		public class ViewHolder {
			TextView serviceTypeText;
			TextView personNameText;
			RelativeLayout layout;
		}
		
	}
}
