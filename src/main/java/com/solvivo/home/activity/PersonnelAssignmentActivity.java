/*
 * Loads the groups for the given ask type from a server request and lists them, marking the row
 * whose id matches the incoming team id with the person's name. Group names and ids are kept in
 * two parallel lists that the response handler refills and the adapter reads. Tapping a row opens
 * AssignMemberActivity with request code 108, and a qualifying result from it is passed straight
 * back to this screen's caller. Pressing back instead returns result code 106 with empty member
 * extras.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.GroupDetails;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分配人员页面
 */
public class PersonnelAssignmentActivity extends BaseActivity implements
		OnClickListener {

	private GroupAdapter groupAdapter;
	/**
	 * Ask type from the caller; it is sent to the server, forwarded to AssignMemberActivity, and
	 * parsed as an integer in onActivityResult.
	 */
	private String askType;
	private String orderId;
	/**
	 * Id of the group the person is currently in; getView compares it with each group id after
	 * trimming both.
	 */
	private String teamId;
	private String personName, personId;
	@ViewInject(id = R.id.lv_group)
	private ListView groupListView;
	@ViewInject(id = R.id.rl_container)
	private RelativeLayout containerLayout;
	/**
	 * Kept index-aligned with groupIds: entry i of each describes the same group, so a list
	 * position selects both the name and the id.
	 */
	private List<String> groupNames = new ArrayList<String>();
	private List<String> groupIds = new ArrayList<String>();
	private String aoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_personnel_assignment);
		askType = getIntent().getStringExtra("AskType");
		orderId = getIntent().getStringExtra("orderId");
		teamId = getIntent().getStringExtra("teamId");
		personName = getIntent().getStringExtra("personName");
		personId = getIntent().getStringExtra("personId");
		aoName = getIntent().getStringExtra("aoName");
		setLeft1("返回");
		setLeft1("返回");
		setTitle(aoName);

		loadGroups();
		groupAdapter = new GroupAdapter(this);
		groupListView.setAdapter(groupAdapter);
		groupListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(android.widget.AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(PersonnelAssignmentActivity.this,
								AssignMemberActivity.class);
						intent.putExtra("AskType", askType);
						intent.putExtra("orderID", orderId);
						// 传递所点击组的组Id
						intent.putExtra("teamId", groupIds.get(position));
						intent.putExtra("personId", personId);
						intent.putExtra("title", aoName);
						// 108 is the only request code that onActivityResult reacts to.
						startActivityForResult(intent, 108);
					}
				});
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	// 结果码与请求类型一致或为107时，把结果原样返回给调用者
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 108) {
			// askType must hold a decimal integer, or parseInt throws. With askType "2", result
			// code 2 or 107 is forwarded and this screen closes; any other code, such as 5, is
			// ignored and the screen stays open.
			if (Integer.parseInt(askType) == resultCode) {
				this.setResult(resultCode, data);
				finish();
			} else if (107 == resultCode) {
				this.setResult(resultCode, data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 返回空结果，表示未分配人员
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		// Code 106 lets the caller tell a back press apart from the codes forwarded by
		// onActivityResult.
		this.setResult(106, intent);
		finish();
	}

	private void loadGroups() {
		HashMap<String, String> paris = new HashMap<String, String>();
		// String concatenation turns a missing extra into the text "null" rather than a null
		// value.
		paris.put("asktype", "" + askType);
		AjaxCallBack<String> callback = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadGroups();
					}
				});
			}

			public void handleResult(String t) {
				// An empty response, an unparsable response and a parsed response with issuccess
				// other than 1 all show the retry view.
				if (!StringUtils.isNullOrEmpty(t)) {
					GroupDetails info = JsonParser.parse(t,
							GroupDetails.class);
					if (info != null) {
						if (info.issuccess == 1) {
							List<GroupDetails.Group> list = info.grouplist;
							// Both lists are cleared together before refilling, so a retry never
							// duplicates rows and the two lists stay aligned.
							groupNames.clear();
							groupIds.clear();
							// When the group list is empty, the empty-data view is shown and the
							// cleared lists are left empty.
							if (list.size() == 0) {
								loadDataEmpty("当前没有数据哦！",0);
							}else{
								loadSuccess();
								for (int i = 0; i < list.size(); i++) {
									groupNames.add(list.get(i).groupname);
									groupIds.add(list.get(i).groupid);
								}
								// Tells the ListView that groupNames and groupIds have been
								// refilled, so it redraws the rows.
								groupAdapter.notifyDataSetChanged();
							}
							
						} else {
							loadFailure(new OnClickListener() {

								@Override
								public void onClick(View v) {
									loadGroups();
								}
							});
						}
					} else {
						loadFailure(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadGroups();
							}
						});
					}

				} else {
					loadFailure(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadGroups();
						}
					});
				}
			}

		};
		// The callback's onStart shows the loading view first; onSuccess or onFailure then
		// replaces it.
		httpClient.request(buildUrl("4.3.0", true, "NewChooseGroup",
				paris, true), callback, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the page-loading container sends the group request again.
		case R.id.pageloadingContainer:
			loadGroups();
			break;
		}
	}
	//分配组 适配器
	class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public class GroupViewHolder {
			RelativeLayout groupLayout;
			TextView groupNameView;
			TextView memberNameView;
			ImageView arrowView;
		}

		GroupAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupNames.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row; BaseAdapter's default
			// isEnabled returns true.
			return false;
		}

		@Override
		public Object getItem(int position) {
			return groupNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Rows are recycled: a new row is inflated once and its child views are cached in a
			// holder stored as the view's tag.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(
						R.layout.personnelassignment_list_item, null);
				holder.groupLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_personnelgroup);
				holder.groupNameView = (TextView) convertView
						.findViewById(R.id.tv_groupname);
				holder.memberNameView = (TextView) convertView
						.findViewById(R.id.tv_membername);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.groupNameView.setText(groupNames.get(position));
			//如果在本组 就显示当前人员在本组
			if (!StringUtils.isNullOrEmpty(teamId)) {
				if (teamId.trim().equals(groupIds.get(position).trim())) {
					holder.memberNameView.setVisibility(View.VISIBLE);
					holder.memberNameView.setText(personName);
					holder.memberNameView.setTextColor(getResources().getColor(
							R.color.blue123));
				}else{
					holder.memberNameView.setVisibility(View.GONE);
				}
			}else{
				holder.memberNameView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
