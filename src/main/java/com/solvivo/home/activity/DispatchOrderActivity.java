/*
 * Lists the order-assignment roles the user is authorized for, read from the local AuthDBManager
 * with code "6" excluded. Each row shows the person currently linked to that role, taken from the
 * intent's CustomerDetail, or the person picked most recently. Tapping a row gathers that role's
 * current person through getPersonInfo and opens PersonnelAssignmentActivity for a result. The
 * result code carries the role type 1–5; the returned member is stored in selectedPersons and
 * written into the row found through positionByType. If no role is left to show, a tip layout
 * replaces the list.
 */
package com.solvivo.home.activity;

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
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单分派
 */
public class DispatchOrderActivity extends BaseActivity {

	@ViewInject(id = R.id.lv_dispatch_order)
	private ListView orderList;
	@ViewInject(id = R.id.rl_toast)
	private RelativeLayout toastLayout;

	/**
	 * Hold the values of the row tapped last; they are overwritten on each tap just before the
	 * assignment screen is launched.
	 */
	private String assigneeName, orderId, askType, aoName, assigneeId, assigneeTeamId,extraValue;
	private CustomerDetail customerDetail;

	private AuthDBManager authManager;
	// 用于绑定listview的数据
	private List<AuthDBManager.AuthOption> visibleOrders = new ArrayList<AuthDBManager.AuthOption>();
	/**
	 * Raw result of the authorization query; visibleOrders is the filtered copy that the adapter
	 * reads directly.
	 */
	private List<AuthDBManager.AuthOption> allOrders = new ArrayList<AuthDBManager.AuthOption>();//所有的list

	/**
	 * Filled only in getView, so a role type has a position entry only after its row has been
	 * bound at least once.
	 */
	private HashMap<Integer, Integer> positionByType = new HashMap<Integer, Integer>();//参数1：分配类型，参数2：列表中的位置，从0开始计算
	/**
	 * Inner keys are "name", "personId" and "teamId", unlike the "pName", "pId" and "tId" keys of
	 * personInfoByType.
	 */
	private HashMap<Integer,HashMap<String,String>> selectedPersons=new HashMap<Integer, HashMap<String,String>>();//被选人的信息
	private HashMap<Integer, HashMap<String, String>> personInfoByType=new HashMap<Integer, HashMap<String,String>>();//该项对应的关联人的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dispatch_order);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		customerDetail = (CustomerDetail) intent.getSerializableExtra("customerDetail");

		setLeft1("返回");
		setTitle("分派订单");
		authManager = new AuthDBManager(this);//本地权限数据库
		// The adapter holds no copy of the data; it reads visibleOrders on every call, so the
		// lists filled in onStart are what it displays.
		OrderAdapter adapter = new OrderAdapter();
		orderList.setAdapter(adapter);
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so visibleOrders is cleared and
		// rebuilt to avoid duplicate rows when returning from the assignment screen.
		allOrders = authManager.getAuthOptions(AuthDBManager.PageAuth.assignorder.value());//返回授权的分派订单
		visibleOrders.clear();
		if (allOrders != null && allOrders.size() > 0) {
			for (AuthDBManager.AuthOption info : allOrders) {
				// Every authorized option is shown except the one whose code is "6".
				if (!info.code.equals("6")) {
					visibleOrders.add(info);
				}
			}
		}
		//若没有可显示的菜单，显示提示布局
		if(visibleOrders.size()<=0){
			toastLayout.setVisibility(View.VISIBLE);
			orderList.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 获取被关联人的信息
	 * 
	 */
	public HashMap<Integer, HashMap<String,String>> getPersonInfo(int type) {
		String pName=null,pId = null, tId = null;
		HashMap<String,String> hm=new HashMap<String, String>();
		// A person picked in this session wins only if their stored name is non-empty. Otherwise
		// types 1–5 fall back to the matching CustomerDetail fields, with ids converted to
		// strings; for example, dessoufunid 1234 becomes "1234" for type 2. Any other type stores
		// three nulls.
		if (selectedPersons.size() > 0&&selectedPersons.get(type)!=null && !StringUtils.isNullOrEmpty(selectedPersons.get(type).get("name"))) {
			pName = selectedPersons.get(type).get("name").toString().trim().trim();
			pId = selectedPersons.get(type).get("personId").toString().trim();
			tId = selectedPersons.get(type).get("teamId").toString().trim();
		} else {
			//对应5个关联人的姓名、id和团队id
			if (type == 1) {
				pName = customerDetail.gjrealname;
				pId = Integer.toString(customerDetail.gjsoufunid);
				tId = Integer.toString(customerDetail.gjteamid);
			} else if (type == 2) {
				pName = customerDetail.desrealname;
				pId = Integer.toString(customerDetail.dessoufunid);
				tId = Integer.toString(customerDetail.desteamid);
			} else if (type == 3) {
				pName = customerDetail.gzrealname;
				pId = Integer.toString(customerDetail.gzsoufunid);
				tId = Integer.toString(customerDetail.gzteamid);
			} else if (type == 4) {
				pName = customerDetail.jlrealname;
				pId = Integer.toString(customerDetail.jlsoufunid);
				tId = Integer.toString(customerDetail.jlteamid);
			} else if (type == 5) {
				pName = customerDetail.zcrealname;
				pId = Integer.toString(customerDetail.zcsoufunid);
				tId = Integer.toString(customerDetail.zcteamid);
			}
		}
		hm.put("pName", pName);
		hm.put("pId", pId);
		hm.put("tId", tId);
		personInfoByType.put(type, hm);//参数1：分配类型，参数2：该项对应的关联人的信息
		// Returns the whole cache, so callers index it again by type to reach this entry.
		return personInfoByType;
	}
	/**
	 * 
	 * 设置相关关联人的姓名
	 * 
	 */
	public void setPersonName(TextView view,String name){
		if (!StringUtils.isNullOrEmpty(name)) {
			setNameText(name, view);
		}else {
			// A null or empty name shows "暂无" instead of leaving the row blank.
			view.setText("暂无");
		}
	}
	
	/**
	 * 
	 * 启动订单分派activity
	 * 
	 */
	public void startPersonnelAssignment(Intent intent,String type,String pName,String pId,String tId,String aoName){
		LogUtils.log("dev","分配类型--"+type);
		intent.putExtra("AskType", type);
		intent.putExtra("aoName", aoName);
		intent.putExtra("personName", pName);
		intent.putExtra("personId", pId);
		intent.putExtra("teamId", tId);
		intent.putExtra("orderId", orderId);
		// Uses request code 1, but onActivityResult checks only the result code and ignores the
		// request code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.log("dev", positionByType.size()+"map集合中的长度--");
		// 人员分配成功返回的分配类型
		if (resultCode > 0 && resultCode < 6) {
			// 找到该类型对应行的姓名控件
			View row = orderList.getChildAt(positionByType.get(resultCode) - orderList.getFirstVisiblePosition());
			TextView mTextView = row == null ? null : (TextView) row.findViewById(R.id.tv_personname);
			String name = data.getExtras().getString("membername");
			String personId = data.getExtras().getString("memberSolvivoId");
			String teamId = data.getExtras().getString("groupId");
			HashMap<String, String> nameMap=new HashMap<String, String>();
			if(selectedPersons.get(resultCode)!=null){
				selectedPersons.remove(resultCode);
			}
			nameMap.put("name", name);
			nameMap.put("personId", personId);
			nameMap.put("teamId", teamId);
			// Storing the pick makes later getPersonInfo calls and row bindings use this member
			// instead of the CustomerDetail person.
			selectedPersons.put(resultCode, nameMap);//参数1：分配类型，参数2：被选人的信息
			
			if (mTextView != null) {
				setNameText(name,mTextView);
			}
		}
		
	}
	
	/*
	 * 设置姓名
	 */
	public void setNameText(String name,TextView textView){
		if (!StringUtils.isNullOrEmpty(name)) {
			// Names longer than four characters are cut to three plus "...", so "ABCDE" shows as
			// "ABC..." while a four-character name shows in full; a null or empty name leaves the
			// current text unchanged.
			if (name.length() > 4) {
				String newStr = name.substring(0, 3);
				textView.setText(newStr+"...");
			}else {
				textView.setText(name);
			}
		}
	}

	// listview的item内容
	class ItemViewHolder {
		/**
		 * Cached in the row's tag so a recycled convertView skips the findViewById lookups.
		 */
		public RelativeLayout itemLayout;//item布局
		public TextView serviceTypeText;//服务类型
		public TextView personNameText;//人名
		public ImageView selectIcon;//被选人小图标
	}
	
	class OrderAdapter extends BaseAdapter {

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
			final int pos = position;
			ItemViewHolder viewHolder;
			if(null == convertView){
				viewHolder = new ItemViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_dispatchorder_item, null);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lv_rl_item);
				viewHolder.serviceTypeText = (TextView) convertView.findViewById(R.id.tv_servicetype);
				viewHolder.personNameText = (TextView) convertView.findViewById(R.id.tv_personname);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_selectperson);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			if (visibleOrders.size() > 0) {
				String serviceType;//服务类型
				String name;//人名
				int aType = 0;//分配类型
				
				serviceType=visibleOrders.get(position).name.toString().trim();
				viewHolder.serviceTypeText.setText(serviceType);
				aType = visibleOrders.get(position).type;
				// Re-recorded on every bind, so the map always holds the latest position drawn for
				// each role type.
				positionByType.put(aType, position);//将分配类型和该行的位置存储到hashmap
				if (aType == 1) {
					name = customerDetail.gjrealname;
					setPersonName(viewHolder.personNameText, name);
				}
				if (aType == 2) {
					name = customerDetail.desrealname;
					setPersonName(viewHolder.personNameText, name);
				}
				if (aType == 3) {
					name = customerDetail.gzrealname;
					setPersonName(viewHolder.personNameText, name);
				}
				if (aType == 4) {
					name = customerDetail.jlrealname;
					setPersonName(viewHolder.personNameText, name);
				}
				if (aType == 5) {
					name = customerDetail.zcrealname;
					setPersonName(viewHolder.personNameText, name);
				}
				// Applied after the CustomerDetail name, so a person picked in this session
				// overrides the default shown in the row.
				if (selectedPersons.get(aType) != null) {
					setNameText(selectedPersons.get(aType).get("name"), viewHolder.personNameText);
				}
			}else {
				ToastUtils.showToast(mContext, "您当前没有权限哦", Toast.LENGTH_SHORT);
			}
			// The listener is reattached on each bind and captures pos, so a recycled view always
			// acts on the row it currently shows.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(DispatchOrderActivity.this,PersonnelAssignmentActivity.class);
					String serviceType;//服务类型
					int aType = 0;//分配类型
					serviceType = visibleOrders.get(pos).name.toString().trim();//当前项的名字
					aType = visibleOrders.get(pos).type;//当前项的分配类型
					// The branches for types 1–5 do the same work: getPersonInfo rebuilds the same
					// cache entry for each of its three reads, then the assignment screen is
					// launched. Tapping a row of any other type does nothing.
					if (aType == 3) {
							askType = aType + "";
							assigneeName = getPersonInfo(aType).get(aType).get("pName");
							assigneeId = getPersonInfo(aType).get(aType).get("pId");
							assigneeTeamId = getPersonInfo(aType).get(aType).get("tId");
							aoName = serviceType;
							startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, aoName);
					}
					else if (aType == 4) {
						askType = aType + "";
						assigneeName = getPersonInfo(aType).get(aType).get("pName");
						assigneeId = getPersonInfo(aType).get(aType).get("pId");
						assigneeTeamId = getPersonInfo(aType).get(aType).get("tId");
						aoName = serviceType;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, aoName);
					}
					else if (aType == 2) {
						askType = aType + "";
						assigneeName = getPersonInfo(aType).get(aType).get("pName");
						assigneeId = getPersonInfo(aType).get(aType).get("pId");
						assigneeTeamId = getPersonInfo(aType).get(aType).get("tId");
						aoName = serviceType;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, aoName);
					}
					else if (aType == 1) {
						askType = aType + "";
						assigneeName = getPersonInfo(aType).get(aType).get("pName");
						assigneeId = getPersonInfo(aType).get(aType).get("pId");
						assigneeTeamId = getPersonInfo(aType).get(aType).get("tId");
						aoName = serviceType;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, aoName);
					}
					else if (aType == 5) {
						askType = aType + "";
						assigneeName = getPersonInfo(aType).get(aType).get("pName");
						assigneeId = getPersonInfo(aType).get(aType).get("pId");
						assigneeTeamId = getPersonInfo(aType).get(aType).get("tId");
						aoName = serviceType;
						startPersonnelAssignment(intent, askType, assigneeName, assigneeId, assigneeTeamId, aoName);
					}
				}
			});
			return convertView;
		}
	}

}
