/*
 * Lists the service types one order can be assigned for, shows who currently holds each, and lets
 * the user choose a new person through PersonnelAssignmentActivity. onCreate reads the order id
 * and CustomerDetail from the launching intent, and onStart rebuilds the list from AuthDBManager.
 * The adapter draws each row from visibleOrders and records which list position each type code
 * occupies. A row click sends the current holder to the assignment screen. onActivityResult then
 * stores the pick per type code in selectedPersons and updates the visible row, so later redraws
 * keep showing it.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.AuthDBManager.PayOption;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DispatchOrderActivity extends BaseActivity {
	@ViewInject(id = R.id.lv_dispatch_order)
	private ListView orderListView;
	@ViewInject(id = R.id.rl_toast)
	private RelativeLayout toastLayout;
	
	private AuthDBManager authDBManager;
	/**
	 * askType and the assignee fields hold the values most recently sent to
	 * PersonnelAssignmentActivity by a row click.
	 */
	private String orderId, askType, assigneeName, lastAssigneeName, assigneeId, assigneeTeamId, assignOrderName;
	private CustomerDetail customerDetail;
	/**
	 * The adapter reads only visibleOrders; it is allOrders minus the entries whose Value is "6".
	 */
	private List<PayOption> visibleOrders=new ArrayList<PayOption>();
	private List<PayOption> allOrders=new ArrayList<PayOption>();
	/**
	 * Maps a service type code to its zero-based row position; it is filled in getView, so only
	 * types whose rows have been drawn have an entry.
	 */
	private HashMap<Integer,Integer> positionByType=new HashMap<Integer, Integer>();
	/**
	 * Maps a type code to the person picked in this session, under the keys name, personId and
	 * teamId.
	 */
	private HashMap<Integer,HashMap<String,String>> selectedPersons=new HashMap<Integer,HashMap<String,String>>();
	/**
	 * Maps a type code to pName, pId and tId; each loadPersonInfo call overwrites the entry for
	 * its type.
	 */
	private HashMap<Integer,HashMap<String,String>> personInfoCache=new HashMap<Integer,HashMap<String,String>>();		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dispatch_order);
		Intent intent=getIntent();
		// Forwarded unchanged with every assignment request.
		orderId = intent.getStringExtra("orderId");		
		// Supplies the default holder for each type and is read without a null check in getView
		// and loadPersonInfo, so the caller must pass it.
		customerDetail = (CustomerDetail) intent.getSerializableExtra("customerDetail");
		setLeft1("返回");
		setTitle("分派订单");
		authDBManager=new AuthDBManager(this);
		OrderAdapter adapter=new OrderAdapter();
		orderListView.setAdapter(adapter);
		Analytics.EventTracker.trackPage(LogUtils.appName+ "-" +LogUtils.appVersion + "-" + "分派订单");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from the assignment screen, so the list is rebuilt each
		// time; clearing first keeps entries from being added twice.
		allOrders = authDBManager.getPayOptions(AuthDBManager.PageAuth.assignorder.value());
		visibleOrders.clear();
		if(allOrders!=null&&allOrders.size()>0){
			for (PayOption info : allOrders) {
				if (!info.Value.equals("6")) {
					visibleOrders.add(info);
				}
			}
		}
		// With nothing to show, the list is hidden and the toast layout takes its place.
		if(visibleOrders.size()<=0){
			toastLayout.setVisibility(View.VISIBLE);
			orderListView.setVisibility(View.GONE);
		}
	}
	/**
	 * 加载客户信息
	 * @param type 此订单分配的服务类型
	 * @return HashMap<Integer,HashMap<String,String>>
	 */
	public HashMap<Integer,HashMap<String,String>> loadPersonInfo(int type){
		String pName,pId,tId;
		pName=null;
		pId=null;
		tId=null;
		HashMap<String,String> hm=new HashMap<String,String>();
		// A person picked in this session with a non-empty name takes precedence over the
		// CustomerDetail default for the same type.
		if(selectedPersons.size()>0&&selectedPersons.get(type)!=null&&!StringUtils.isEmpty(selectedPersons.get(type).get("name"))){
			pName = selectedPersons.get(type).get("name").toString().trim().trim();
			pId = selectedPersons.get(type).get("personId").toString().trim();
			tId = selectedPersons.get(type).get("teamId").toString().trim();
		}else{
			//没有更改负责人，服务类型分配时，默认剩下的全部为此订单的负责人
			if(type == 1){
				pName = customerDetail.gjrealname;
				pId = Integer.toString(customerDetail.gjsoufunid);
				tId = Integer.toString(customerDetail.gjteamid);
			}else if(type == 2){
				pName = customerDetail.desrealname;
				pId = Integer.toString(customerDetail.dessoufunid);
				tId = Integer.toString(customerDetail.desteamid);
			}else if(type == 3){
				pName = customerDetail.gzrealname;
				pId = Integer.toString(customerDetail.gzsoufunid);
				tId = Integer.toString(customerDetail.gzteamid);
			}else if(type == 4){
				pName = customerDetail.jlrealname;
				pId = Integer.toString(customerDetail.jlsoufunid);
				tId = Integer.toString(customerDetail.jlteamid);
			}else if(type == 5){
				pName = customerDetail.zcrealname;
				pId = Integer.toString(customerDetail.zcsoufunid);
				tId = Integer.toString(customerDetail.zcteamid);
			}
		}
		// A type outside 1..5 with no session pick leaves all three values null.
		hm.put("pName", pName);
		hm.put("pId", pId);
		hm.put("tId", tId);
		// The whole cache is returned, so callers must index it by type again.
		personInfoCache.put(type, hm);
		return personInfoCache;
	}
	
	class OrderAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return visibleOrders.size() > 0 ? visibleOrders.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return visibleOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A final copy of the position, so the click listener can read the row's entry when it
			// fires.
			final int pos=position;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_dispatchorder_item, null);

				viewHolder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.lv_rl_item);
				viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_servicetype);	
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_personname);	
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selectperson);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (visibleOrders.size() > 0) {
				viewHolder.typeText.setText(visibleOrders.get(position).Key.toString().trim());	
				int aType=visibleOrders.get(position).Code;
				//将对应的服务类型和所在的Listviewitem位置对应起来(从0开始)
				positionByType.put(aType, position);
				// The CustomerDetail default is written first, and a session pick below overwrites
				// it. A recycled view therefore shows the pick again when the row is redrawn.
				if(aType==1){
					String name=customerDetail.gjrealname;
					setPersonName(viewHolder.nameText, name);
				}
				if(aType==2){
					String name=customerDetail.desrealname;	
					setPersonName(viewHolder.nameText, name);
				}
				if(aType==3){
					String name=customerDetail.gzrealname;
					setPersonName(viewHolder.nameText, name);
				}
				if(aType==4){
					String name=customerDetail.jlrealname;
					setPersonName(viewHolder.nameText, name);
				}
				if(aType==5){
					String name=customerDetail.zcrealname;
					setPersonName(viewHolder.nameText, name);
				}
				// The stored name is shortened the same way as in onActivityResult, so the row
				// text matches after scrolling.
				if(selectedPersons.get(aType)!=null){
					showShortName(selectedPersons.get(aType).get("name"), viewHolder.nameText);
				}
			} else {
				loadDataEmpty("您当前没有权限哦", 0);
			}
			
			viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DispatchOrderActivity.this,PersonnelAssignmentActivity.class);
					String orderName=visibleOrders.get(pos).Key.toString().trim();
					int type=visibleOrders.get(pos).Code;
					if(type==3||type==4){//工长，监理显示的逻辑是一样
						askType = "" + type;
						// loadPersonInfo rebuilds the same cache entry on each of the three calls,
						// so name, id and team all come from one source: the session pick or the
						// default.
						assigneeName = loadPersonInfo(type).get(type).get("pName");
						assigneeId = loadPersonInfo(type).get(type).get("pId");
						assigneeTeamId = loadPersonInfo(type).get(type).get("tId");
						assignOrderName=orderName;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, assignOrderName);
					}else if(type==2){
						askType = "" + type;
						assigneeName = loadPersonInfo(type).get(type).get("pName");
						assigneeId = loadPersonInfo(type).get(type).get("pId");
						assigneeTeamId = loadPersonInfo(type).get(type).get("tId");
						assignOrderName=orderName;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, assignOrderName);
					}else if(type==1){
						askType = "" + type;
						assigneeName = loadPersonInfo(type).get(type).get("pName");
						assigneeId = loadPersonInfo(type).get(type).get("pId");
						assigneeTeamId = loadPersonInfo(type).get(type).get("tId");
						assignOrderName=orderName;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, assignOrderName);
					}else if(type==5){
						askType = "" + type;
						assigneeName = loadPersonInfo(type).get(type).get("pName");
						assigneeId = loadPersonInfo(type).get(type).get("pId");
						assigneeTeamId = loadPersonInfo(type).get(type).get("tId");
						assignOrderName=orderName;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, assignOrderName);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Falls back to the placeholder "暂无" when the holder's name is empty.
	 */
	public void setPersonName(TextView textView,String name){	
		if(!StringUtils.isEmpty(name)){
			showShortName(name, textView);
		}else{
			textView.setText("暂无");
		}
	}
	/**
	 * Fills the extras the assignment screen reads and starts it with request code 1.
	 */
	public void startPersonnelAssignment(Intent intent,String type,
			String pName,String pId, String tId, String aoName){
		LogUtils.debug("cj", "分配类型--" + type);
		intent.putExtra("AskType", type);
		intent.putExtra("aoName",aoName);
		intent.putExtra("personName", pName);
		intent.putExtra("personId", pId);
		intent.putExtra("teamId", tId);
		intent.putExtra("orderId", orderId);
		startActivityForResult(intent, 1);
	}
	class ViewHolder {
		public RelativeLayout layoutItem;
		public TextView typeText, nameText;
		public ImageView selectIcon;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.debug("cj", positionByType.size() + "map集合中的长度--");
		// resultCode is treated as the service type code rather than a success flag, and
		// requestCode is not checked. Any code outside 1..5, including RESULT_OK (-1) and
		// RESULT_CANCELED (0), changes nothing.
		if(resultCode>0 && resultCode<6){
			// getChildAt counts only on-screen children, so the first visible position is
			// subtracted. For example, a type stored at position 7 with position 5 at the top
			// gives child 2. A row scrolled off screen gives null.
			View row = orderListView.getChildAt(positionByType.get(resultCode) - orderListView.getFirstVisiblePosition());
			TextView mTextView = row == null ? null : (TextView) row.findViewById(R.id.tv_personname);
			//从分配人员页面返回的数据
			String name = data.getExtras().getString("membername");
			String personId = data.getExtras().getString("memberSolvivoId");
			String teamId = data.getExtras().getString("groupId");
			
			HashMap<String,String> nameMap=new HashMap<String,String>();
			// Remove then put amounts to replacing the earlier pick for this type.
			if(selectedPersons.get(resultCode)!=null){
				selectedPersons.remove(resultCode);
			}
			//每次点击某一项，记录他的服务类型和选择的人的真实姓名
			nameMap.put("name", name);
			nameMap.put("personId", personId);
			nameMap.put("teamId", teamId);
			selectedPersons.put(resultCode,nameMap);
			// Only the visible row's text is updated here; getView shows this pick when the row is
			// redrawn.
			if (mTextView != null) {
				showShortName(name,mTextView);
			}
		}
	}
	
	/**
	 * A name longer than four characters is cut to its first three plus "...": a five-character
	 * name shows as three characters and "...", while a four-character name is shown whole. An
	 * empty name leaves the current text unchanged.
	 */
	public void showShortName(String name,TextView textView){
		if(!StringUtils.isEmpty(name)){
			if(name.length()>4){
				String newStr=name.substring(0, 3);
				textView.setText(newStr+"...");
			}else{
				textView.setText(name);
			}
		}
	}
}
