/*
 * Lets the user pick one review team in each of the first two ask-type groups of an order and
 * submit those picks. On every resume, loadAskGroups fetches the groups for the order id from the
 * launching intent, replaces allGroupList, expands every group and redraws through
 * GroupListAdapter, which reads allGroupList and the submitted flag directly. Tapping a child row
 * toggles it, keeping at most one child selected per group and setting that group's checked flag.
 * The send button, once both of the first two groups are checked, copies the selected children
 * into selectedGroups and hands them to submitAskGroup; otherwise a toast names the groups still
 * lacking a pick.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ExamineTeamInfo;
import com.solvivo.jc.entity.ExamineTeamInfo.AllGroupList;
import com.solvivo.jc.entity.ExamineTeamInfo.AllGroupList.GroupList;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class ApplyStartWorkActivity extends BaseActivity implements
		PullToRefreshExpandableListView.OnRefreshListener {
	@ViewInject(id = R.id.myView)
	private View rootView;
	@ViewInject(id = R.id.elistview)
	private PullToRefreshExpandableListView elistView;
	@ViewInject(id = R.id.bt_send)
	private Button sendButton;

	/**
	 * Read from the "orderId" intent extra and sent as OrderID in both requests.
	 */
	private String orderId;
	/**
	 * Rebuilt on each send tap from the selected children; submitAskGroup reads it, so it must be
	 * filled before that call.
	 */
	private List<SelectedGroup> selectedGroups = new ArrayList<SelectedGroup>();
	/**
	 * Starts empty, so the adapter shows nothing and a send tap does nothing until a load
	 * succeeds; each successful load replaces it with the server's list.
	 */
	private List<AllGroupList> allGroupList = new ArrayList<AllGroupList>();
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * When false, the load request skips the full-page loading state; onRefresh clears it, and
	 * failed parses set it back to true.
	 */
	private boolean showLoading = true;
	/**
	 * Cleared when a load starts and set again only after a successful one, so onRefresh starts no
	 * second load while one is pending or after one failed. Being static, its value is shared by
	 * every instance of this activity.
	 */
	private static boolean shouldReload = true;
	protected ExamineTeamInfo examineTeamInfo;
	private GroupListAdapter groupListAdapter;
	/**
	 * Set by a send tap and cleared by unselecting any child; while set, getGroupView shows the
	 * warning mark on groups that are not checked.
	 */
	private boolean submitted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_apply_startwork);
		setTitle("申请开工");
		setLeft1("返回");
		setLoadPage(rootView);
		orderId = getIntent().getStringExtra("orderId");

		groupListAdapter = new GroupListAdapter();
		elistView.setAdapter(groupListAdapter);
		elistView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		elistView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return true;
					}
				});
		initView();
	}

	private void initView() {
		// The activity itself listens for clicks; onClick handles bt_send and passes any other id
		// on to BaseActivity.
		sendButton.setOnClickListener(this);
		elistView.setEXListViewListener(this);
		// Pull-to-refresh and load-more are both switched off; data arrives through loadAskGroups,
		// called from onResume.
		elistView.setPullRefreshEnable(false);
		elistView.onRefreshComplete();
		elistView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			// The checks below index groups 0 and 1, so with fewer than two groups the tap does
			// nothing; groups after the second are never checked or sent.
			if (allGroupList.size() < 2) {
				break;
			}
			selectedGroups.clear();
			submitted = true;
			// Selections are collected only when both of the first two groups are checked; the
			// redraw hides the warning marks because both groups are now checked.
			if(allGroupList.get(0).checked&&allGroupList.get(1).checked){
				groupListAdapter.notifyDataSetChanged();
			// Each selected child becomes one SelectedGroup carrying its group's asktype and
			// asktypename; since taps leave at most one child selected per group, two checked
			// groups normally yield two entries.
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < allGroupList.get(i).grouplist.size(); j++) {
					SelectedGroup result = new SelectedGroup();
					if (allGroupList.get(i).grouplist.get(j).selected == true) {
						result.setAskType(allGroupList.get(i).asktype);
						result.setAskTypeName(allGroupList.get(i).asktypename);
						result.setGroupId(allGroupList.get(i).grouplist.get(j).groupid);
						result.setGroupName(allGroupList.get(i).grouplist.get(j).groupname);
						selectedGroups.add(result);
						}
				}
			}
			submitAskGroup();
			LogUtils.log("haha", selectedGroups.size()+"");
			LogUtils.log("haha", "1:"+selectedGroups.get(0).groupName+"2:"+selectedGroups.get(1).groupName+selectedGroups.get(1).askTypeName);
			
			}
			// Neither group checked names both groups in the toast, only the second checked names
			// the first, and only the first checked names the second. Each branch redraws so the
			// warning marks appear, then breaks so super.onClick is skipped.
			if(allGroupList.get(0).checked==false){
				if(allGroupList.get(1).checked==false){
					ToastUtils.showToast(mContext, "请选择"+allGroupList.get(0).asktypename+"、"+allGroupList.get(1).asktypename+"审核团队",
							2000);

					groupListAdapter.notifyDataSetChanged();
					break;
				}else if(allGroupList.get(1).checked==true){
					ToastUtils.showToast(mContext, "请选择"+allGroupList.get(0).asktypename+"审核团队",
							2000);

					groupListAdapter.notifyDataSetChanged();
					break;
				}
			}
			if(allGroupList.get(0).checked==true&&allGroupList.get(1).checked==false){
				ToastUtils.showToast(mContext, "请选择"+allGroupList.get(1).asktypename+"审核团队",
						2000);

				groupListAdapter.notifyDataSetChanged();
				break;
			}
			// both teams are chosen: continue with the default handling
		default:
			super.onClick(v);
			break;
		}
	}

	private void submitAskGroup() {
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("OrderID", orderId);
		StringBuilder sb = new StringBuilder();
		// The AskInfo value is built by hand: with two picks, sb holds
		// {"AskType":"3","ResponeGroupID":"12"},{"AskType":"4","ResponeGroupID":"20"}, with a
		// comma after every entry, before trimEnd is applied and the array is closed.
		String jsonStr = "{\"data\":[";
		for (SelectedGroup info : selectedGroups) {
			sb.append("{\"AskType\":\"" + info.askType
					+ "\",\"ResponeGroupID\":\"" + info.groupId + "\"}");
			sb.append(",");
		}
		jsonStr += StringUtils.trimEnd(sb.toString(), ",");
		jsonStr += "]}";
		paris.put("AskInfo", jsonStr);
		httpClient.get(buildRequestUrl("4.3.0", false, "NewAskGroup", paris, true),
				new AjaxCallBack() {
					// Created in onStart, then dismissed on network failure and in every branch of
					// handleResponse.
					private Dialog loadingDialog;

					@Override
					public void onSuccess(Object x0) {
						handleResponse((String) x0);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils.showProgressDialog(ApplyStartWorkActivity.this.mContext,
								"正在提交...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						ToastUtils.showMessage(ApplyStartWorkActivity.this.mContext,
								"网络连接失败，请检查网络设置后重试");
					}

					// An issuccess of "1" dismisses the dialog, shows a toast and finishes the
					// activity. Any other non-empty value shows the server's errormessage. A null
					// body, a null bean, an empty issuccess or a parse exception shows a generic
					// network-error message, and the dialog is dismissed in each case.
					public void handleResponse(String t) {
						super.onSuccess(t);
						if (t != null) {
							try {
								// 解析
								RequestResult bean = JsonParser.parse(t,
										RequestResult.class);
								if (bean != null
										&& !StringUtils.isNullOrEmpty(bean.issuccess)) {
									if ("1".equals(bean.issuccess)) {
										loadingDialog.dismiss();
										ToastUtils.showToast(
												ApplyStartWorkActivity.this,
												"保存成功", 2000);
										ApplyStartWorkActivity.this.finish();
									} else {
										ToastUtils.showToast(
												ApplyStartWorkActivity.this,
												bean.errormessage,
												2000);
										loadingDialog.dismiss();
									}
								} else {
									ToastUtils.showMessage(
											ApplyStartWorkActivity.this,
											"网络异常！");
									loadingDialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showMessage(
										ApplyStartWorkActivity.this,
										"网络异常！");
								loadingDialog.dismiss();
							}
						} else {
							ToastUtils.showMessage(
									ApplyStartWorkActivity.this,
									"网络异常！");
							loadingDialog.dismiss();
						}
					}
				}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, replacing allGroupList with freshly parsed
		// objects, so picks that have not been sent are dropped.
		loadAskGroups();
	}

	private void loadAskGroups() {
		shouldReload = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderID", orderId);
		// Both ask types are requested in one call; the send handler relies on the response
		// holding at least two groups.
		map.put("AskTypeStr", "3,4");
		httpClient.get(
				buildRequestUrl("4.3.0", false, "NewAskGroupList", map, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object x0) {
						handleResponse((String) x0);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The base class's failure state receives a retry listener that simply
						// calls this method again.
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadAskGroups();
							}
						});
					}

					@Override
					public void onStart() {
						super.onStart();
						if (showLoading) {
							loadStart();
						}
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						try {
							// A null body changes nothing and leaves shouldReload false.
							if (t != null) {
								loadSuccess();
								examineTeamInfo = JsonParser.parse(t,
										ExamineTeamInfo.class);
								if (examineTeamInfo != null) {
									// Here issuccess is an int compared with 1, unlike the String
									// compared with "1" in submitAskGroup's RequestResult.
									if (examineTeamInfo.issuccess == 1) {
										allGroupList = examineTeamInfo.allgrouplist;
										// Every group is expanded here because consumed group
										// clicks mean the user cannot expand them.
										for (int i = 0; i < allGroupList
												.size(); i++) {
											elistView.expandGroup(i);
										}
										groupListAdapter.notifyDataSetChanged();
										shouldReload = true;
									} else {
										ToastUtils.showToast(ApplyStartWorkActivity.this.mContext,
												examineTeamInfo.errormessage,
												2000);
									}
								} else {
									loadFailure(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											loadAskGroups();
										}
									});
									showLoading = true;
								}
							}
						} catch (Exception e) {
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadAskGroups();
								}
							});
							showLoading = true;
						}
					}
				}, true);
	}

	@Override
	public void onRefresh() {
		showLoading = false;
		if (ToastUtils.isNetworkAvailable(mContext)) {
			elistView.onRefreshComplete();
			// Skipped while shouldReload is false, that is, while a load is pending or after one
			// has failed.
			if (shouldReload) {
				loadAskGroups();
			}
		} else {
			elistView.onRefreshComplete();
			ToastUtils.showMessage(mContext,
					"网络连接异常！");
		}

	}

	@Override
	public void onLoadMore() {
		// Nothing is paged, so load-more is simply stopped.
		elistView.stopLoadMore();
	}

	/**
	 * Reads allGroupList and its flags directly instead of keeping a copy, so every change to them
	 * must be followed by notifyDataSetChanged, as the click handlers do.
	 */
	public class GroupListAdapter extends BaseExpandableListAdapter {
		/**
		 * Holds the mark of whichever group row was drawn last; each getGroupView call overwrites
		 * it.
		 */
		private TextView exclaimView;

		@Override
		public int getGroupCount() {
			return allGroupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allGroupList.get(groupPosition).grouplist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return allGroupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allGroupList.get(groupPosition).grouplist.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, because each load replaces the
			// whole list.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.group_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			exclaimView = (TextView) convertView.findViewById(R.id.tanhao);
			// The mark appears only after a send tap on an unchecked group and hides once the
			// group is checked; if the group is unchecked and nothing was sent, the inflated or
			// recycled view keeps its current visibility.
			if (submitted==true&&allGroupList.get(groupPosition).checked==false) {
				exclaimView.setVisibility(View.VISIBLE);
			}else if(allGroupList.get(groupPosition).checked==true){
				exclaimView.setVisibility(View.INVISIBLE);
			}
			title.setText(allGroupList.get(groupPosition).asktypename);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.team_item, null);
			}
			final RelativeLayout rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			final TextView title = (TextView) convertView
					.findViewById(R.id.child_text);
			final ImageView image = (ImageView) convertView
					.findViewById(R.id.child_image);
			final GroupList group = (GroupList) getChild(groupPosition,
					childPosition);
			title.setText(group.groupname);
			if (group.selected == true) {
				image.setImageResource(R.drawable.pressed);
				title.setTextColor(getResources().getColor(R.color.blue123));
			} else {
				image.setImageResource(R.drawable.graypressed);
				title.setTextColor(getResources().getColor(R.color.gray6));
			}

			rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected child unselects it, marks its group unchecked and
					// clears submitted, so the warning marks disappear until the next send.
					// Tapping any other child first clears all its siblings, so exactly one child
					// in the group ends up selected.
					if (group.selected == true) {
						group.selected = false;
						allGroupList.get(groupPosition).checked = false;
						submitted=false;
						groupListAdapter.notifyDataSetChanged();
					} else {
						for (GroupList c : allGroupList.get(groupPosition).grouplist) {
							c.selected = false;
						}
						group.selected = true;
						allGroupList.get(groupPosition).checked = true;
						groupListAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * One picked team: submitAskGroup sends only askType and groupId, while the names appear only
	 * in the log line after submission.
	 */
	public class SelectedGroup {
		public int askType;
		public String askTypeName;
		public String groupName;
		public String groupId;

		public int getAskType() {
			return askType;
		}

		public void setAskType(int asktype) {
			this.askType = asktype;
		}

		public String getAskTypeName() {
			return askTypeName;
		}

		public void setAskTypeName(String asktypename) {
			this.askTypeName = asktypename;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupname) {
			this.groupName = groupname;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupid) {
			this.groupId = groupid;
		}
	}
}
