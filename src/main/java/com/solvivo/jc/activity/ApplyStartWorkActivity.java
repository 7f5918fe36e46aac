/*
 * Lets the user pick one review team for each of the first two ask types of an order, then submit
 * them to start work. On every resume, loadTeamList asks the server for the order's team groups of
 * ask types 3 and 4, replaces the shared groups list and expands every group. GroupAdapter draws
 * that list, and its row click handlers set each team's selected flag and its group's checked
 * flag. The send button reads those flags: it either warns about unchosen groups through the
 * submitted flag, or builds AskItem entries and posts them as hand-built JSON through
 * submitAskGroup, which closes the screen on success.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ExamineTeamInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 申请开工
 */
public class ApplyStartWorkActivity extends BaseActivity implements
		PullToRefreshExpandableListView.OnRefreshListener {
	@ViewInject(id = R.id.elistview)
	private PullToRefreshExpandableListView teamListView;

	@ViewInject(id = R.id.bt_send)
	private Button sendButton;
	@ViewInject(id=R.id.myView)
	private View loadPageView;
	

	/**
	 * Order id from the launching intent's "orderId" extra, sent as OrderID with both the list
	 * request and the submit request.
	 */
	private String orderId;
	protected ExamineTeamInfo teamInfo;
	/**
	 * Static, so it is shared by every instance of this screen. It is false while a team-list
	 * request is pending and true again only after a list parses with issuccess 1; onRefresh skips
	 * reloading while it is false.
	 */
	private static boolean dataLoaded = true;

	private GroupAdapter adapter;
	/**
	 * Set by the send button and cleared when a team is deselected; while true, getGroupView shows
	 * the warning mark on each group that has no chosen team.
	 */
	private boolean submitted = false;

	/**
	 * Rebuilt on each send from the selected children of the first two groups, then read by
	 * submitAskGroup.
	 */
	private List<AskItem> selectedItems = new ArrayList<ApplyStartWorkActivity.AskItem>();
	
	/**
	 * Replaced as a whole by each successful load. The adapter reads this field on every call, so
	 * a replacement appears after notifyDataSetChanged. A group's checked flag tracks whether one
	 * of its children is selected.
	 */
	private List<ExamineTeamInfo.AllGroupList> groups = new ArrayList<ExamineTeamInfo.AllGroupList>();
	private ArrayList<String> selectedNames = new ArrayList<String>();
	 

	/**
	 * One chosen team for one ask type; submitAskGroup sends only askType and groupId, and the
	 * names are used for logging.
	 */
	public class AskItem {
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

		public String getGroupId2() {
			return groupId;
		}

		public void setGroupId(String groupid) {
			this.groupId = groupid;
		}
	}
	/**
	 * Controls whether a load shows the page loading state. onRefresh turns it off so a pull
	 * reload does not cover the list, and failed parses turn it back on.
	 */
	private boolean showLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_apply_startwork);
		setTitle("申请开工");
		setLeft1("返回");
		setLoadPage(loadPageView);
		
		this.orderId = getIntent().getStringExtra("orderId");

		this.adapter = new GroupAdapter();
		teamListView.setAdapter(adapter);
		// Returning true consumes the click, so groups stay expanded as loadTeamList left them.
		teamListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Consumed here as well; selection is handled by the listener each child row sets on its
		// rl_item layout.
		teamListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		initListeners();

	}

	/**
	 * Registers this activity for send clicks and for the list's refresh and load-more callbacks,
	 * then turns off both pull refresh and load-more.
	 */
	private void initListeners() {
		sendButton.setOnClickListener(this);
		teamListView.setEXListViewListener(this);
		teamListView.setPullRefreshEnable(false);
		teamListView.onRefreshComplete();
		teamListView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			// Only the first two groups are examined, so with fewer than two the click is ignored.
			if (groups.size() < 2) {
				break;
			}
			selectedItems.clear();
			// Set before any redraw, so the next redraw marks every group that still lacks a team.
			submitted = true;
			// Both ask types have a team: each selected child of groups 0 and 1 becomes an
			// AskItem, and then the request is sent.
			if(groups.get(0).checked&&groups.get(1).checked){
				adapter.notifyDataSetChanged();
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < groups.get(i).grouplist.size(); j++) {
						AskItem result = new AskItem();
						if(groups.get(i).grouplist.get(j).selected){
							result.setAskType(groups.get(i).asktype);
							result.setAskTypeName(groups.get(i).asktypename);
							result.setGroupId(groups.get(i).grouplist.get(j).groupid);
							result.setGroupName(groups.get(i).grouplist.get(j).groupname);
							selectedItems.add(result);
						}
					}
				}
				//提交选择的工作组
				submitAskGroup();
				LogUtils.log("haha",selectedItems.size()+"");
				LogUtils.log("haha","1:"+selectedItems.get(0).groupName+"2:"+ selectedItems.get(1).groupName + selectedItems.get(1).askTypeName);
			}
			// Example: if group 0 is checked and group 1 is not, the third branch runs: a toast
			// names group 1's ask type, the redraw shows its warning mark, and the break skips the
			// base handling. When both groups are checked none of these branches break, so control
			// falls into default.
			if(!groups.get(0).checked){
				if(!groups.get(1).checked){
				ToastUtils2.showToast(mContext, "请选择" + groups.get(0).asktypename + "、"
						+ groups.get(1).asktypename + "审核团队",2000);
				adapter.notifyDataSetChanged();
				break;
				}else if(groups.get(1).checked){
					ToastUtils2.showToast(mContext, "请选择" + groups.get(0).asktypename + "审核团队",2000);
					adapter.notifyDataSetChanged();
					break;
				}
			}else if(groups.get(0).checked&&!groups.get(1).checked){
				ToastUtils2.showToast(mContext, "请选择" + groups.get(1).asktypename + "审核团队",2000);
				adapter.notifyDataSetChanged();
				break;
			}
			// both groups chosen: continue into the base handling
		default:
			super.onClick(v);
			break;
		}
	}

    /**
     * Posts the order id and the chosen teams to the NewAskGroup action. For two items with ask
     * types 3 and 4 and group ids a and b, AskInfo becomes
     * {"data":[{"AskType":"3","ResponeGroupID":"a"},{"AskType":"4","ResponeGroupID":"b"}]}.
     */
    private void submitAskGroup() {
        HashMap < String, String > paris = new HashMap < String, String > ();
        paris.put("OrderID", orderId);
        StringBuilder sb = new StringBuilder();
        String jsonStr = "{\"data\":[";
        for (AskItem info: selectedItems) {
            sb.append("{\"AskType\":\"" + info.askType + "\",\"ResponeGroupID\":\"" + info.groupId + "\"}");
            // Every entry is followed by a comma, and trimEnd is given that comma so the one after
            // the last entry can be dropped before the closing bracket.
            sb.append(",");
        }
        jsonStr += StringUtils.trimEnd(sb.toString(), ",");
        jsonStr += "]}";
        paris.put("AskInfo", jsonStr);
        mHttpApi.sendRequest(paramFactory("v4.3", false, "NewAskGroup", paris, true), new AjaxCallBack < String > (){

            // Created in onStart and dismissed on failure and in every branch of handleSuccess, so
            // it depends on onStart running first.
            private Dialog dialog;

            public void onSuccess(String json) {
                handleSuccess(json);
            };

            @Override
            public void onStart() {
                super.onStart();
                dialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dialog.dismiss();
                ToastUtils2.showMessage(mContext, "网络连接失败，请检查网络设置后重试");
            }

            // A parsed result whose issuccess is the string "1" closes the screen. Any other
            // non-empty value shows the server's errormessage. A null or empty result, a null body
            // or a parse exception shows a generic network error.
            public void handleSuccess(String json) {
                super.onSuccess(json);
                if (json != null) {
                    try {
                        RequestResult bean = JsonParser.parse(json, RequestResult.class);
                        if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
                            if ("1".equals(bean.issuccess)) {
                                dialog.dismiss();
                                ToastUtils2.showToast(ApplyStartWorkActivity.this, "保存成功", 2000);
                                finish();
                            } else {
                                ToastUtils2.showToast(ApplyStartWorkActivity.this, bean.errormessage, 2000);
                                dialog.dismiss();
                            }
                        } else {
                            ToastUtils2.showMessage(ApplyStartWorkActivity.this, "网络异常！");
                            dialog.dismiss();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils2.showMessage(ApplyStartWorkActivity.this, "网络异常！");
                        dialog.dismiss();
                    }
                } else {
                    ToastUtils2.showMessage(ApplyStartWorkActivity.this, "网络异常！");
                    dialog.dismiss();
                }
            };
        },Boolean.valueOf(true));
    }

    /**
     * Shows each group as a header with its ask type name and its teams as child rows.
     */
    public class GroupAdapter extends BaseExpandableListAdapter {

		private TextView warnView;

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).grouplist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).grouplist.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids, which matches hasStableIds returning false.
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.group_item, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.tv_title);
			warnView = (TextView) convertView
					.findViewById(R.id.tanhao);
			// Unchosen groups get the mark only after a send, and checked groups hide it. An
			// unchecked group before any send keeps whatever visibility the inflated or recycled
			// view already had.
			if (submitted
					&& !groups.get(groupPosition).checked) {
					warnView.setVisibility(View.VISIBLE);
			}else if(groups.get(groupPosition).checked){
				warnView.setVisibility(View.INVISIBLE);
			}
			title.setText(groups.get(groupPosition).asktypename);
			return convertView;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.team_item, null);
			}
			RelativeLayout rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			final TextView title = (TextView) convertView
					.findViewById(R.id.child_text);
			final ImageView image = (ImageView) convertView
					.findViewById(R.id.child_image);
			// The row is bound directly to this server object, so its listener changes the data
			// list itself and the redraw repaints from it.
			final ExamineTeamInfo.AllGroupList.GroupList group = groups.get(groupPosition).grouplist
					.get(childPosition);
			title.setText(group.groupname);
			if (group.selected) {
				image.setImageResource(R.drawable.pressed);
				title.setTextColor(getResources().getColor(R.color.blue123));
			} else {
				image.setImageResource(R.drawable.graypressed);
				title.setTextColor(getResources().getColor(R.color.gray6));
			}

			rl_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the chosen team clears it and its group's checked flag, and resets
					// submitted so warning marks stay hidden until the next send.
					if (group.selected) {
						group.selected = false;
						groups.get(groupPosition).checked = false;
						submitted = false;
						adapter.notifyDataSetChanged();
					} else {
						// Tapping another team first clears every team in the group, so each group
						// holds at most one selection.
						for (ExamineTeamInfo.AllGroupList.GroupList c : groups
								.get(groupPosition).grouplist) {
							c.selected = false;
						}

						group.selected = true;
						groups.get(groupPosition).checked = true;
						adapter.notifyDataSetChanged();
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

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen replaces groups and drops any teams
		// chosen before.
		loadTeamList();
	}

	/**
	 * On success with issuccess 1, the returned list replaces groups and every group is expanded.
	 * Each failure path offers a retry that calls this method again.
	 */
	private void loadTeamList() {
		dataLoaded = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderID", orderId);
		map.put("AskTypeStr", "3,4");

		mHttpApi.sendRequest(
				paramFactory("v4.3", false, "NewAskGroupList",
						map, true), new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String json) {
						handleSuccess(json);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadFailure(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadTeamList();
							}
						});
						
					}

					@Override
					public void onStart() {
						super.onStart();
						// Skipped for pull reloads, because onRefresh clears showLoading.
						if(showLoading){
						loadStart();
						}

					}

					@SuppressWarnings("unused")
					public void handleSuccess(String json) {
						super.onSuccess(json);
						try {
							if (json != null) {
								// The page is marked loaded before parsing; a null result or an
								// exception then switches it to the failure state with a retry. A
								// null body does neither.
								loadSuccess();
								teamInfo = JsonParser.parse(
										json, ExamineTeamInfo.class);
								if (teamInfo != null) {
									// Any other issuccess keeps the old groups, only shows the
									// server's message, and leaves dataLoaded false.
									if (teamInfo.issuccess == 1) {
										// 取得团队列表
										groups = teamInfo.allgrouplist;
										// 都展开
										for (int i = 0; i < groups.size(); i++) {
											// Groups cannot be collapsed afterwards, because the
											// group click handler consumes every tap.
											teamListView.expandGroup(i);
										}
										adapter.notifyDataSetChanged();
										dataLoaded = true;
									} else {
										ToastUtils2.showToast(mContext,
												teamInfo.errormessage, 2000);
									}

								}else{
									loadFailure(new OnClickListener() {
										@Override
										public void onClick(View v) {
											loadTeamList();
										}
									});
									showLoading = true;
								}
							}
						} catch (Exception e) {
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadTeamList();
								}
							});
							showLoading = true;
						}

					}
				}, Boolean.valueOf(true));
	}
	
	

	@Override
	public void onRefresh() {
		showLoading = false;
		// The refresh indicator is stopped at once in both branches. A reload starts only when the
		// network is available and no earlier load is still pending.
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			teamListView.onRefreshComplete();
			if (dataLoaded)
				loadTeamList();
		} else {
			teamListView.onRefreshComplete();
			ToastUtils2.showMessage(mContext, "网络连接异常！");
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is turned off in initListeners; if this is called anyway, it only stops the
		// footer.
		teamListView.stopLoadMore();
	}
}
