/*
 * Lists the work groups returned for an ask type, and marks the group whose id equals the passed
 * teamId with the passed person name. Tapping a group opens AssignMemberActivity with request code
 * 108. A result from that screen is passed back to this activity's caller when its code equals the
 * numeric askType or is 107, and then this activity finishes. Back always returns code 106 with
 * empty extras. groupNames and groupIds are parallel lists filled by the load handler and read by
 * both the adapter and the row click handler.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.GroupDetails;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class PersonnelAssignmentActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.rl_container)
	private RelativeLayout container;
	@ViewInject(id = R.id.lv_group)
	private ListView groupListView;
	private GroupListAdapter groupAdapter;
	/**
	 * groupNames and groupIds are kept index-aligned: entry i of each comes from the same group in
	 * the reply.
	 */
	private List<String> groupNames = new ArrayList<String>();
	private List<String> groupIds = new ArrayList<String>();
	/**
	 * All of these are read from the launching intent in onCreate. askType must be numeric text,
	 * because onActivityResult parses it as an int.
	 */
	private String askType;
	private String orderId;
	private String teamId;
	private String personName;
	private String personId;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_personnel_assignment);
		askType = getIntent().getStringExtra("AskType");
		orderId = getIntent().getStringExtra("orderId");
		teamId = getIntent().getStringExtra("teamId");
		personName = getIntent().getStringExtra("personName");
		personId = getIntent().getStringExtra("personId");
		projectName = getIntent().getStringExtra("aoName");
		setLeft1("返回");
		baseLayout.setLeft1("返回");
		baseLayout.setTitle(projectName);
		loadGroups();
		groupAdapter = new GroupListAdapter(this);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PersonnelAssignmentActivity.this,
						AssignMemberActivity.class);
				intent.putExtra("AskType", askType);
				intent.putExtra("orderID", orderId);
				// The group id at the tapped index becomes the child's teamId. The order id and
				// title are sent under the keys "orderID" and "title".
				intent.putExtra("teamId", groupIds.get(position));
				intent.putExtra("personId", personId);
				intent.putExtra("title", projectName);
				startActivityForResult(intent, 108);
			}
		});
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 108) {
			// Example: with askType "2", a child result of 2 or 107 is forwarded along with its
			// data and the activity finishes. Any other code leaves this screen open.
			if (Integer.parseInt(askType) == resultCode) {
				setResult(resultCode, data);
				finish();
			} else if (107 == resultCode) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports 106 with empty member name, group id and member id, instead of a
		// cancelled result.
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		setResult(106, intent);
		finish();
	}

	private void loadGroups() {
		HashMap<String, String> paris = new HashMap<String, String>();
		// String concatenation turns a null askType into the text "null".
		paris.put("asktype", "" + askType);
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// The reply is handled directly, without calling the superclass onSuccess.
				handleResponse(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGroups();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			public void handleResponse(String t) {
				if (!StringUtils.isEmpty(t)) {
					GroupDetails info = JsonParser.parse(t, GroupDetails.class);
					if (info != null) {
						if (info.issuccess == 1) {
							List<GroupDetails.Group> list = info.grouplist;
							
							// The lists are cleared only on a successful reply, so a failed reload
							// leaves the previous rows in memory.
							groupNames.clear();
							groupIds.clear();
							// When the reply holds no groups, the empty view is shown instead of
							// the list.
							if (list.size() == 0) {
								loadDataEmpty("当前没有数据哦！",0);
							} else {
								loadSuccess();
								for (int i = 0; i < list.size(); i++) {
									groupNames.add(list.get(i).groupname);
									groupIds.add(list.get(i).groupid);
								}
								groupAdapter.notifyDataSetChanged();
							}
						} else {
							// Every failure path, whether an unsuccessful flag, a parse failure or
							// an empty body, shows the failure view with a retry that reruns
							// loadGroups.
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadGroups();
								}
							});
						}
					} else {
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGroups();
							}
						});
					}

				} else {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadGroups();
						}
					});
				}
			}
		};
		mHttpApi.sendRequest(paramFactory("v4.3", true, "NewChooseGroup", paris,
				true), callBack, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A tap on the loading container also reloads the groups.
		case R.id.pageloadingContainer:
			loadGroups();
			break;
		}
	}

	class GroupListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		GroupListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupNames.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return groupNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id. Row clicks index groupIds by position and do
			// not use this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Inflates a row and caches its views in a holder only when no recycled view is
			// supplied, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(
						R.layout.personnelassignment_list_item, null);
				holder.groupLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_personnelgroup);
				holder.groupNameText = (TextView) convertView
						.findViewById(R.id.tv_groupname);
				holder.memberNameText = (TextView) convertView
						.findViewById(R.id.tv_membername);
				holder.arrowImage = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.groupNameText.setText(groupNames.get(position));
			// The member name is shown only on the row whose group id equals teamId after both are
			// trimmed. Visibility is set on every call because recycled rows keep the visibility
			// set for their earlier position.
			if (!StringUtils.isEmpty(teamId)) {
				if (teamId.trim().equals(groupIds.get(position).trim())) {
					holder.memberNameText.setVisibility(View.VISIBLE);
					holder.memberNameText.setText(personName);
					holder.memberNameText.setTextColor(getResources().getColor(
							R.color.blue123));
				} else {
					holder.memberNameText.setVisibility(View.GONE);
				}
			} else {
				holder.memberNameText.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class GroupViewHolder {
			RelativeLayout groupLayout;
			TextView groupNameText;
			TextView memberNameText;
			ImageView arrowImage;
		}
	}
}
