/*
 * Lets the user pick one member of a team to assign to a work order, then returns the choice to
 * the calling screen. onCreate reads the order, team, current assignee (personId) and title from
 * the Intent. loadGroupInfo then posts NewGroupInfo and fills three index-aligned lists, which
 * MemberListAdapter renders. A row tap only toggles the adapter's selectedPosition; the chosen
 * name and id are copied into selectedMemberName and selectedSolvivoId when getView redraws.
 * Saving compares that id with personId, may ask for confirmation through ConfirmDialog, and
 * submitAssignment posts NewTaskService. The caller gets result code 106 on back, 107 when nothing
 * changed, or the numeric askType after a successful save, each with membername, groupId and
 * memberSolvivoId extras.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.GroupMemberInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择服务人员activity
 */
public class AssignMemberActivity extends BaseActivity implements
		OnClickListener, ConfirmDialog.ConfirmDialogListener {

	// 服务人员列表
	@ViewInject(id = R.id.lv_membername)
	private ListView memberNameList;
	// 服务人员列表布局
	@ViewInject(id = R.id.rl_membername)
	private RelativeLayout memberNameLayout;
	// 保存按钮
	@ViewInject(id = R.id.btn_save)
	private Button saveButton;
	// 显示成员列表的Adapter
	private MemberListAdapter memberAdapter;
	// 选择服务人员集合
	private List<GroupMemberInfo.GroupInfo> groupInfoList = new ArrayList<GroupMemberInfo.GroupInfo>();
	// 接收到的数据集合
	private GroupMemberInfo groupMemberInfo;
	// 请求类型，提交成功时也作为回传的结果码
	private String askType;
	// 工单id
	private String orderId;
	// 团队id
	private String teamId;
	// 本次选中的服务人员名称
	private String selectedMemberName = "";
	// 本次选中的服务人员
	private String selectedSolvivoId = "";
	// 判断服务人员列表是否是初始打开
	private boolean initialMode = true;
	/**
	 * Member id already assigned to the order. The save logic treats null, empty or "0" as no
	 * current assignee, so any other value must parse as an int.
	 */
	private String personId;
	// 服务人员soufunid的集合
	private List<String> memberSolvivoIds = new ArrayList<String>();
	// 服务人员soufunname的集合
	private List<String> memberSolvivoNames = new ArrayList<String>();
	// 服务人员的集合
	private List<String> memberTrueNames = new ArrayList<String>();
	/**
	 * Shown by submitAssignment and dismissed again on each outcome of that request.
	 */
	private Dialog loadingDialog;
	// 选择服务人员界面标题
	private String titleName;
	// 当前服务人员角色名
	private String roleName = "";
	// 判断是否有替换确认
	private boolean replaceConfirmed = false;
	// 消息提示框
	private ConfirmDialog tipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载服务人员界面xml布局，标题为当前传递过来的标题名称
		setView(R.layout.activity_groupmember_listview);
		// 初始化数据
		askType = getIntent().getStringExtra("AskType");
		orderId = getIntent().getStringExtra("orderID");
		teamId = getIntent().getStringExtra("teamId");
		// The adapter compares personId with each row's member id while initialMode is true, to
		// pre-select the current assignee.
		personId = getIntent().getStringExtra("personId");
		titleName = getIntent().getStringExtra("title");
		// 从传递过来的标题中获取当前服务人员角色名
		roleName = parseRoleName(titleName);
		// 初始化选择服务人员界面
		setLeft1("返回");
		baseLayout.setLeft1("返回");
		baseLayout.setTitle(titleName);
		// 调用绑定点击事件
		bindClickListeners();
		// 加载服务人员数据
		loadGroupInfo();
		// 显示成员列表的Adapter实例化
		memberAdapter = new MemberListAdapter(mContext);
		// 绑定服务人员列表adapter
		memberNameList.setAdapter(memberAdapter);
		// 设置返回按钮的点击事件
		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Each tap clears replaceConfirmed, so picking a different member after a confirmed but
		// failed save asks for confirmation again.
		memberNameList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击选择服务人员，更新选中的人员,刷新界面根据position参数
				memberAdapter.setSelectedPosition(position);
				memberAdapter.notifyDataSetChanged();
				// 如果之前已经发生过替换确认，则现在无需再替换
				if (replaceConfirmed) {
					replaceConfirmed = false;
				}
			}
		});
	}

	// 从传递过来的标题中获取出当前服务人员角色
	private String parseRoleName(String titleName) {
		if (!StringUtils.isNullOrEmpty(titleName)) {
			// Drops the first two characters of the trimmed title, for example "选择设计师" becomes
			// "设计师". The trimmed title therefore needs at least two characters, or substring
			// throws.
			return titleName.trim().substring(2, titleName.trim().length());
		} else {
			return "空角色";
		}
	}

	/**
	 * 绑定点击事件
	 */
	void bindClickListeners() {
		// 绑定保存按钮单击事件
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 当点击保存按钮时，调用保存接口
		switch (v.getId()) {
		// 保存按钮
		case R.id.btn_save:
			// Integer.parseInt throws on a non-numeric personId, so the caller must pass digits,
			// "0", or nothing.
			if (StringUtils.isNullOrEmpty(personId)
					|| Integer.parseInt(personId) == 0) {
					if (!StringUtils.isNullOrEmpty(selectedSolvivoId)) {
						// 工单首次添加服务人员，已选中服务人员时直接提交
						submitAssignment();
					} else {
						//本次没有选择服务人员
						ToastUtils2.showToast(AssignMemberActivity.this, "您本次未选择任何服务人员哦！", 2000);
					}
			} else {
				// 工单修改服务人员的情况,2. 当前工单已有服务人员时，初始化时选中该服务人员
				// 初始化时有选中服务人员，判断本次选中的服务人员是否与当前工单的服务人员不同
				if (initialMode) {
					// 从未点击过选中某一服务人员
					// 判断是否有选中的服务人员
					if (memberSolvivoIds.contains(personId) ) {
						//提示未发生变更，结束当前页面
						ToastUtils2.showToast(this, "您选择的" + roleName + "未发生变更！",	2000);
						finishWithNoSelection();
					} else {
						//提示本次未选择服务人员
						ToastUtils2.showToast(this, "您本次未选择任何服务人员哦！", 2000);
					}
				} else {
					// 本次有点击过选中某一服务人员
					if (!StringUtils.isNullOrEmpty(selectedSolvivoId)) {
						// 选中非工单已有的服务人员
						if (!selectedSolvivoId.trim().equals(
								personId.trim())) {
							// 判断是否已经发生过替换确认
							if (!replaceConfirmed) {
								// 选中与原来不同的服务人员弹出替换确认提示
				   				tipDialog = new ConfirmDialog(AssignMemberActivity.this,
									"分配服务人员提醒", "是否用新的" + roleName + "替换已选定的"+ roleName + "？", -1, "确定", "取消", AssignMemberActivity.this);
				   			   // The dialog reports back through leftClick (confirm) or rightClick
				   			   // (cancel). Nothing is submitted until leftClick runs.
				   			   tipDialog.show();
							} else {
								// 用户已经发生过替换确认
								//调用提交的方法
								submitAssignment();
							}
						} else {
							// 选中工单已有的服务人员
							//提示未发生变更，结束当前页面
							ToastUtils2.showToast(this,
									"您选择的" + roleName + "未发生变更！", 2000);
							finishWithNoSelection();
						}
					} else {
						// 没有选中服务人员
						ToastUtils2.showToast(AssignMemberActivity.this, "您本次未选择任何服务人员哦！", 2000);
					}
				}
			}
			break;
		// 加载最初服务人员数据
		case R.id.pageloadingContainer:
			// Reload entry point for clicks on the page-loading container.
			loadGroupInfo();
			break;
		default:
			break;
		}
	}

	// 结束当前页面未选择的情况，回传结果码107，并置空所有可能回传的数据
	private void finishWithNoSelection() {
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		// 107 tells the caller that the selection matched the existing assignee. The empty extras
		// keep the result shape the same as a real assignment.
		setResult(107, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		// 返回时回传结果码106，并置空所有可能回传的数据
		setResult(106, intent);
		finish();
	}

	/**
	 * 提交当前选定的服务人员
	 */
	private void submitAssignment() {
		loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
		// 拼接接口上提交的参数
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("orderid", orderId);
		// Appending "" turns a null askType into the string "null" rather than leaving the value
		// null.
		paris.put("asktype", askType + "");
		paris.put("tasksoufunid", selectedSolvivoId);
		mHttpApi.post(paramFactory("v4.3", false, "NewTaskService",
				paris, true), new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				ToastUtils2.toast(mContext, "保存失败，请再次尝试！");
			}

			@Override
			public void onSuccess(Object o) {
				// The callback delivers an Object; it is cast to String and handed to the local
				// handleSuccess, which is an ordinary method, not an override.
				handleSuccess((String) o);
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult bean = JsonParser.parse(t, RequestResult.class);
					// 当提交成功时，向前一页返回选中的服务人员的名字和所在队id
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						// Only issuccess "1" with an empty errormessage counts as saved. A "1"
						// that carries a message shows that message and keeps the screen open.
						if (bean.issuccess.equals("1")) {
							if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
								loadingDialog.dismiss();
								ToastUtils2.toast(mContext, bean.errormessage);
							} else {
								loadingDialog.dismiss();
								ToastUtils2.toast(mContext, "保存成功！");
								Intent intent = new Intent();
								intent.putExtra("membername",
										selectedMemberName);
								intent.putExtra("groupId", teamId);
								intent.putExtra("memberSolvivoId", selectedSolvivoId);
								// askType doubles as the result code, so it must be a numeric
								// string, or parseInt throws after the success toast.
								int callBackCode = Integer.parseInt(askType);
								setResult(callBackCode, intent);
								// finish() only schedules closing, so the flag reset below still
								// runs.
								finish();
								// 重置替换确认标记
								replaceConfirmed = false;
							}
						} else {
							// Any issuccess other than "1" shows the server's errormessage and
							// leaves the selection in place for another try.
							loadingDialog.dismiss();
							ToastUtils2.toast(mContext, bean.errormessage);
						}
					} else {
						loadingDialog.dismiss();
						ToastUtils2.toast(mContext, "保存失败，请再次尝试！");
					}
				} else {
					loadingDialog.dismiss();
					ToastUtils2.toast(mContext, "保存失败，请再次尝试！");
				}
			}
		}, Boolean.valueOf(true));
	}

	/**
	 * 加载最初数据
	 */
	private void loadGroupInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupid", teamId);
		// onStart fires before the request, switching the page into its loading state. Each
		// failure path installs a retry listener that calls loadGroupInfo again.
		mHttpApi.post(paramFactory("v4.3", false, "NewGroupInfo",
				params, true), new AjaxCallBack() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGroupInfo();
					}
				});
			}
    		
			@Override
			public void onSuccess(Object o) {
				handleSuccess((String) o);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				// 解析接口返回的数据
				if (!StringUtils.isNullOrEmpty(t)) {
					groupMemberInfo = JsonParser.parse(t,
							GroupMemberInfo.class);
					//判断接口返回的数据是否为空
					if (groupMemberInfo != null) {
						// 返回数据不为空时取出成员列表
						groupInfoList = groupMemberInfo.groupinfolist;
						// The three lists are cleared before refilling, so a reload never appends
						// duplicates. They stay index-aligned with groupInfoList, which the
						// adapter relies on when reading by position.
						memberSolvivoIds.clear();
						memberSolvivoNames.clear();
						memberTrueNames.clear();
						//判断所请求数据的长度
						if (groupInfoList.size() == 0) {
							//当获取到的服务人员数据集合长度为零的时候，显示没有数据的提示
							loadDataEmpty("当前没有数据哦！",0);
						} else {
							//当获取到数据不为零的时候，显示加载成功提示
							loadSuccess();
							// 记录服务人员的列表的soufunid和soufunname的集合
							for (int i = 0; i < groupInfoList.size(); i++) {
								// Index i in memberSolvivoIds, memberSolvivoNames and
								// memberTrueNames all describe groupInfoList.get(i).
								memberSolvivoIds.add(groupInfoList.get(i).membersoufunid);
								memberSolvivoNames.add(groupInfoList.get(i).membersoufunname);
								memberTrueNames.add(groupInfoList.get(i).membertruename);
							}
							// The redraw lets getView pre-select personId's row while initialMode
							// is true.
							memberAdapter.notifyDataSetChanged();
						}
					} else {
						loadFailure(new OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGroupInfo();
							}
						});
					}
				} else {
					// 返回空时显示请求失败提示
					loadFailure(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadGroupInfo();
						}
					});
				}
			}
		}, Boolean.valueOf(true));
	}

	/**
	 * 替换确认提示框的确定按钮
	 */
	@Override
	public void leftClick(String content) {
		tipDialog.dismiss();
		// 用户已确认替换，提交选中的服务人员
		replaceConfirmed = true;
		// Setting the flag before submitting lets a later save retry skip the dialog if this
		// submission fails and no new row is tapped.
		submitAssignment();		
	}

	@Override
	public void rightClick() {
		tipDialog.dismiss();
		// The selection is kept; only the confirmation is withdrawn, so the next save asks again.
		replaceConfirmed = false;
	}

	/**
	 * 服务人员列表点击选中效果的适配器
	 */
	class MemberListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * Position of the highlighted row, or -1 for none. It is changed by setSelectedPosition on
		 * taps and by getView while initialMode is true.
		 */
		int selectedPosition = -1;
		int pendingPosition = -1;

		public MemberListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows memberTrueNames, which is empty until loadGroupInfo succeeds.
			return memberTrueNames.size();
		}

		@Override
		public Object getItem(int position) {
			return memberTrueNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MemberViewHolder holder;
			if (convertView == null) {
				holder = new MemberViewHolder();
				// Inflating with a null parent gives the row no layout params from the ListView. A
				// recycled convertView reuses the holder stored in its tag.
				convertView = inflater.inflate(R.layout.groupmember_list_item,
						null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_membername);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			holder.nameView.setText(memberTrueNames.get(position));
			// 点击选择服务人员，选中该服务人员并显示当前选中为红色
			if (selectedPosition == position) {
				holder.nameView.setTextColor(getResources().getColor(
						R.color.red));
				holder.selectedIcon
						.setImageResource(R.drawable.pressed_red);
				// 记录本次选中的服务人员名称和soufunid
				selectedMemberName = holder.nameView.getText().toString();
				// The selection is recorded here, during rendering, not in the click handler;
				// selectedSolvivoId and selectedMemberName only change once the list redraws after
				// notifyDataSetChanged.
				selectedSolvivoId  = memberSolvivoIds.get(position);
			} else {
				// 未点击过选择服务人员，没有选中服务人员显示为蓝色
				if (selectedPosition == -1) {
					// Before any tap nothing has been recorded, so there is nothing to clear.
					// After a tap that toggled selection off, each non-selected row clears both
					// fields.
					if (initialMode) {
						// 初始界面未选中任何一服务人员，没有记录任何数据，故不需要重置
					} else {
						//操作未点击任何一个服务人员
						// 本次未点击过选择服务人员，清空选中人员名称和soufunid
						selectedMemberName = "";
						selectedSolvivoId = "";
					}
					
				}
				holder.nameView.setTextColor(getResources().getColor(
						R.color.blue123));
				holder.selectedIcon
						.setImageResource(R.drawable.graypressed);
			}
			// 根据传递进来的personId给当前工单已选服务人员显示高亮初始状态
			if (initialMode) {
				// The pre-selection runs after the normal colouring and overrides it for this row.
				// Example: personId "42" at position 1 sets selectedPosition to 1 when row 1 is
				// drawn, and the next redraw of row 1 records its id.
				if (!StringUtils.isNullOrEmpty(personId)) {
					// 当前工单有服务人员
					if (personId.equals(memberSolvivoIds.get(position))) {
						// 与工单已有服务人员id一致的显示为红色选定状态
						selectedPosition = position;
						holder.nameView.setTextColor(getResources().getColor(
								R.color.red));
						holder.selectedIcon
								.setImageResource(R.drawable.pressed_red);
					} else {
						// 与工单已有服务人员id不一致的显示为蓝色为选定状态
						if (selectedPosition == position) {
							// Only resets the selection if it pointed at this non-matching row;
							// selections on other rows are left alone.
							selectedPosition = -1;
						}
						holder.nameView.setTextColor(getResources().getColor(
								R.color.blue123));
						holder.selectedIcon
								.setImageResource(R.drawable.graypressed);
					}
				} else {
					// 当前工单没有服务人员
					selectedPosition = -1;
					holder.nameView.setTextColor(getResources().getColor(
							R.color.blue123));
					holder.selectedIcon.setImageResource(R.drawable.graypressed);
				}
			}
			// 跳转到服务人员对应的他人界面
			holder.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(mContext,
								OthersActivity.class);
						// Reads by the captured position from the parallel lists, so the ids match
						// the row that was drawn.
						intent.putExtra("solvivoId", memberSolvivoIds.get(position));
						intent.putExtra("solvivoName", memberSolvivoNames.get(position));
						startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * 点击事件发生时会用到的方法
		 */
		void setSelectedPosition(int selected) {
			// 设置初始模式为否
			initialMode = false;
			// Tapping the selected row again deselects it. For example, tap row 2 gives 2, and a
			// second tap on row 2 gives -1, which the redraw turns into empty selection fields.
			if (selectedPosition != selected) {
				selectedPosition = selected;
			} else {
				selectedPosition = -1;
			}
		}

		class MemberViewHolder {
			// 显示服务人员名字的TextView
			TextView nameView;
			// 显示是否选中的图标
			ImageView selectedIcon;
		}
	}
}
