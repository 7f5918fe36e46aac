/*
 * Lets the user pick one member of a team and assigns that member to an order. loadGroupInfo
 * fetches the team by teamId from the NewGroupInfo service and fills three parallel lists, which
 * MemberListAdapter renders. Tapping a row only changes selectedPosition. The next getView pass
 * then copies that row's id and name into selectedSolvivoId and selectedMemberName. On save,
 * onClick compares the choice with personId and either finishes with result 107 as unchanged, asks
 * through ConfirmDialog before replacing, or calls submitAssignment. A successful submit finishes
 * with askType as the result code, and back finishes with 106.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分配服务人员
 */
public class AssignMemberActivity extends BaseActivity implements OnClickListener,
		ConfirmDialog.ConfirmDialogListener {

	@ViewInject(id = R.id.lv_membername)
	private ListView memberListView;

	@ViewInject(id = R.id.rl_membername)
	private RelativeLayout membernameLayout;

	@ViewInject(id = R.id.btn_save)
	private Button saveButton;

	private Dialog progressDialog;
	private String askType, orderId, teamId, personId, title;
	private String selectedSolvivoId = "";// 选中人员的soufunId
	private GroupMemberInfo groupMemberInfo;
	private List<GroupMemberInfo.GroupInfo> groupInfoList = new ArrayList<GroupMemberInfo.GroupInfo>();
	private MemberListAdapter memberAdapter;
	private String selectedMemberName = "";
	/**
	 * These three lists are parallel and are filled together in loadGroupInfo, so index i refers
	 * to the same member in each; getCount follows memberTrueNames.
	 */
	private List<String> memberSolvivoIds = new ArrayList<String>();
	private List<String> memberSolvivoNames = new ArrayList<String>();
	private List<String> memberTrueNames = new ArrayList<String>();
	/**
	 * True until the first row tap, because selectItem sets it to false and nothing sets it back.
	 * While true, getView marks personId's row as selected, and save treats the untouched list as
	 * the current assignment.
	 */
	private boolean bool = true;
	private String roleLabel = "";// 人员头衔信息
	/**
	 * Set only by leftClick on the confirm dialog. It lets a second save on the same choice submit
	 * without asking again. A row tap or cancel clears it.
	 */
	private boolean isClickConfirmBtn = false;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_groupmember_listview);

		askType = getIntent().getStringExtra("AskType");
		orderId = getIntent().getStringExtra("orderID");
		teamId = getIntent().getStringExtra("teamId");
		personId = getIntent().getStringExtra("personId");
		title = getIntent().getStringExtra("title");
		// Drops the first two characters of the trimmed title, so a title of five characters
		// leaves its last three; a null or empty title gives "空角色".
		roleLabel = trimTitlePrefix(title);

		setLeft1("返回");
		baseLayout.setLeft1("返回");
		baseLayout.setTitle(title);
		bindSaveButton();
		loadGroupInfo();

		memberAdapter = new MemberListAdapter(mContext);
		memberListView.setAdapter(memberAdapter);

		baseLayout.ll_header_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		memberListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Order matters: selectItem only records the position. The chosen id and name are
				// copied in getView, so the redraw below is what updates selectedSolvivoId.
				memberAdapter.selectItem(position);
				memberAdapter.notifyDataSetChanged();
				// Any new tap clears an earlier confirmation, so replacing with a different member
				// asks again.
				if (isClickConfirmBtn) {
					isClickConfirmBtn = false;
				}
			}
		});
	}

	/**
	 * 截取人员头衔前缀
	 */
	private String trimTitlePrefix(String titleName) {
		return !StringUtils.isNullOrEmpty(titleName) ? titleName.trim().substring(2, titleName.trim().length())
				: "空角色";
	}

	void bindSaveButton() {
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save: // 保存
			// An empty personId or one parsing to 0 means the order has no current assignee, so
			// any selection is submitted directly.
			if (StringUtils.isNullOrEmpty(personId) || Integer.parseInt(personId) == 0) {
				if (!StringUtils.isNullOrEmpty(selectedSolvivoId)) {
					submitAssignment(); // 提交改派信息
				} else {
					ToastUtils.showTimedToast(AssignMemberActivity.this, "您本次未选择任何服务人员哦！", 2000);
				}
			} else if (bool) {
				if (memberSolvivoIds.contains(personId)) {
					ToastUtils.showTimedToast(AssignMemberActivity.this, "您选择的" + roleLabel + "未发生变更！", 2000);
					finishUnchanged();
				} else {
					ToastUtils.showTimedToast(AssignMemberActivity.this, "您本次未选择任何服务人员哦！", 2000);
				}
			} else {
				// After a tap: picking the current assignee again counts as no change. A different
				// member needs confirmation unless it was already confirmed.
				if (!StringUtils.isNullOrEmpty(selectedSolvivoId)) {
					if (selectedSolvivoId.trim().equals(personId.trim())) {
						ToastUtils.showTimedToast(AssignMemberActivity.this, "您选择的" + roleLabel + "未发生变更！", 2000);
						finishUnchanged();
					} else {
						// isClickConfirmBtn默认为false
						// 判断是否需要弹框提示
						if (!isClickConfirmBtn) {
							confirmDialog = new ConfirmDialog(AssignMemberActivity.this, "分配服务人员提醒", "是否用新的"
									+ roleLabel + "替换已选定的" + roleLabel + "？", -1, "确定", "取消", this);
							confirmDialog.show();
						} else {
							submitAssignment(); // 提交改派信息
						}
					}
				} else {
					ToastUtils.showTimedToast(AssignMemberActivity.this, "您本次未选择任何服务人员哦！", 2000);
				}
			}
			break;
		// The loading container doubles as a retry button for the member list.
		case R.id.pageloadingContainer:
			loadGroupInfo();
			break;
		}
	}

	/**
	 * 人员未发生变更时，以空结果返回
	 */
	private void finishUnchanged() {
		// Empty extras with code 107 let the caller tell "unchanged" apart from back (106) and
		// success (askType).
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		setResult(107, intent);
		finish();
	}

	// 返回按钮
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("membername", "");
		intent.putExtra("groupId", "");
		intent.putExtra("memberSolvivoId", "");
		setResult(106, intent);
		finish();
	}

	// 提交改派接口信息
	private void submitAssignment() {
		// Each branch of both callbacks below dismisses this dialog.
		progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");

		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("orderid", orderId);
		paris.put("asktype", "" + askType);
		paris.put("tasksoufunid", selectedSolvivoId);
		AjaxCallBack<String> cb = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					RequestResult result = JsonParser.parseJson(t, RequestResult.class);
					// Success needs issuccess "1" with an empty errormessage. Example: issuccess
					// "1" with errormessage "x" only shows "x" and stays on the screen; any other
					// issuccess also shows the message.
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						if (result.issuccess.equals("1")) {
							if (!StringUtils.isNullOrEmpty(result.errormessage)) {
								progressDialog.dismiss();
								ToastUtils.showToast(mContext, result.errormessage);
							} else {
								progressDialog.dismiss();
								ToastUtils.showToast(mContext, "保存成功！");
								Intent intent = new Intent();
								intent.putExtra("membername", selectedMemberName);
								intent.putExtra("groupId", teamId);
								intent.putExtra("memberSolvivoId", selectedSolvivoId);
								// askType doubles as the result code, so askType "3" finishes with
								// setResult(3, intent); a non-numeric askType would throw here.
								int rsultCode = Integer.parseInt(askType);
								setResult(rsultCode, intent);
								finish();
								isClickConfirmBtn = false;
							}
						} else {
							progressDialog.dismiss();
							ToastUtils.showToast(mContext, result.errormessage);
						}
					} else {
						progressDialog.dismiss();
						ToastUtils.showToast(mContext, "保存失败，请再次尝试！");
					}
				} else {
					progressDialog.dismiss();
					ToastUtils.showToast(mContext, "保存失败，请再次尝试！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(mContext, "保存失败，请再次尝试！");
			}
		};
		// Posts orderid, asktype and the chosen member's id to the NewTaskService endpoint.
		httpClient.post(buildRequestUrl("4.3.0", false, "NewTaskService", paris, true), cb, Boolean.valueOf(true));
	}

	private void loadGroupInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupid", teamId);
		AjaxCallBack<String> cb = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				if (!StringUtils.isNullOrEmpty(t)) {
					groupMemberInfo = JsonParser.parseJson(t, GroupMemberInfo.class);
					if (groupMemberInfo != null) {
						// The lists are cleared and rebuilt on every successful load, so a retry
						// never duplicates rows.
						groupInfoList = groupMemberInfo.groupinfolist;
						memberSolvivoIds.clear();
						memberSolvivoNames.clear();
						memberTrueNames.clear();
						// An empty team shows the empty-data state instead of the list.
						if (groupInfoList.size() == 0) {
							AssignMemberActivity.this.loadDataEmpty("当前没有数据哦！", 0);
						} else {
							AssignMemberActivity.this.loadSuccess();
							for (int i = 0; i < groupInfoList.size(); i++) {
								memberSolvivoIds.add(groupInfoList.get(i).membersoufunid);
								memberSolvivoNames.add(groupInfoList.get(i).membersoufunname);
								memberTrueNames.add(groupInfoList.get(i).membertruename);
							}
							memberAdapter.notifyDataSetChanged();
						}
					} else {
						// A body that fails to parse, an empty body, and a network failure all
						// show the failure state, and its click handler retries loadGroupInfo.
						AssignMemberActivity.this.loadFailure(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadGroupInfo();
							}
						});
					}
				} else {
					AssignMemberActivity.this.loadFailure(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadGroupInfo();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				AssignMemberActivity.this.loadFailure(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadGroupInfo();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				// Switches the screen to its loading state before the response arrives.
				AssignMemberActivity.this.loadStart();
			}
		};
		httpClient.post(buildRequestUrl("4.3.0", false, "NewGroupInfo", params, true), cb, Boolean.valueOf(true));
	}

	/** 确认按钮 */
	@Override
	public void leftClick(String leftText) {
		// Marks the replacement as confirmed before submitting with the current selection.
		confirmDialog.dismiss();
		isClickConfirmBtn = true;
		submitAssignment(); // 提交改派信息
	}

	/** 取消按钮 */
	@Override
	public void rightClick() {
		// Cancel keeps the selection, so the user can pick another member or save again and be
		// asked again.
		confirmDialog.dismiss();
		isClickConfirmBtn = false;
	}

	/**
	 * listview列表适配器
	 */
	class MemberListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Row index of the highlighted member, or -1 when none is highlighted.
		 */
		int selectedPosition = -1;
		int _pos = -1;

		public MemberListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Rows follow memberTrueNames. memberSolvivoIds and memberSolvivoNames are read at the
			// same index.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.groupmember_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_membername);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the true name; the login name is used only when opening a profile.
			holder.nameText.setText(memberTrueNames.get(position));
			if (selectedPosition == position) {
				holder.nameText.setTextColor(getResources().getColor(R.color.red));
				holder.selectedIcon.setImageResource(R.drawable.pressed_red);
				// The selection is picked up while rendering. selectedSolvivoId and
				// selectedMemberName follow selectedPosition only once this row has been drawn.
				selectedMemberName = holder.nameText.getText().toString();
				selectedSolvivoId = memberSolvivoIds.get(position);
			} else {
				// After the first tap, when no row is selected, clearing the id and name makes
				// save report that nothing was chosen.
				if (selectedPosition == -1 && !bool) {
					selectedMemberName = "";
					selectedSolvivoId = "";
				}
				holder.nameText.setTextColor(getResources().getColor(R.color.blue123));
				holder.selectedIcon.setImageResource(R.drawable.graypressed);
			}
			// Until the first tap, the row whose id equals personId is shown as selected. Another
			// row resets selectedPosition to -1 only when it held that row's own position.
			if (bool) {
				// While bool is true, the row whose id equals personId becomes selectedPosition
				// and is drawn red; other rows stay blue.
				if (!StringUtils.isNullOrEmpty(personId)) {
					if (personId.equals(memberSolvivoIds.get(position))) {
						selectedPosition = position;
						holder.nameText.setTextColor(getResources().getColor(R.color.red));
						holder.selectedIcon.setImageResource(R.drawable.pressed_red);
					} else {
						// Reset only when this row held the selection, so drawing other rows does
						// not undo the personId match.
						if (selectedPosition == position) {
							selectedPosition = -1;
						}
						holder.nameText.setTextColor(getResources().getColor(R.color.blue123));
						holder.selectedIcon.setImageResource(R.drawable.graypressed);
					}
				} else {
					// With no personId, nothing is preselected.
					selectedPosition = -1;
					holder.nameText.setTextColor(getResources().getColor(R.color.blue123));
					holder.selectedIcon.setImageResource(R.drawable.graypressed);
				}
			}

			// 点击进入某人的个人中心
			holder.nameText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the name itself opens that member's profile with their id and login
					// name, separately from the row's selection click.
					Intent intent = new Intent(mContext, OthersActivity.class);
					intent.putExtra("solvivoId", memberSolvivoIds.get(position));
					intent.putExtra("solvivoName", memberSolvivoNames.get(position));
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Toggles the selection and ends the personId preselection for good. Example: with row 2
		 * selected, tapping 2 gives -1, and tapping 4 gives 4.
		 */
		void selectItem(final int pos) {
			bool = false;
			if (selectedPosition != pos) {
				selectedPosition = pos;
			} else {
				selectedPosition = -1;
			}
		}

		class ViewHolder {

			TextView nameText;
			ImageView selectedIcon;
		}
	}
}
