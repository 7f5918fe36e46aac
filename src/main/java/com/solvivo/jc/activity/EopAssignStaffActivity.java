/*
 * Lets the user pick one group member for a single role of an order and save that assignment.
 * onCreate reads the role, order, askType, current soufunid and position from the intent, then
 * loads the role's group members with a GroupInfo request. Tapping a row toggles selectedIndex,
 * and the adapter's getView copies the highlighted member's id and name into selectedSolvivoId and
 * selectedName. The button compares that id with the one passed in and then shows a message,
 * submits directly, or asks for confirmation before replacing. On a successful TaskOrder post the
 * screen returns result code 333 with askType, name, position and soufunid, then finishes.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.GroupInfo;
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

public class EopAssignStaffActivity extends BaseActivity {
	private Context context;
	private String orderId;
	private int askType = 0;
	private int position;
	/**
	 * Compared with the row position in getView; a second tap on the same row sets it back to -1.
	 */
	private int selectedIndex = -1; //-1表示未选择任何成员
	@ViewInject(id = R.id.lv)
	private ListView listView;
	@ViewInject(id = R.id.btn)
	private Button assignButton;
	private GroupMemberAdapter adapter;
	private String roleName;
	/**
	 * Starts equal to originalSolvivoId, is set to -1 on every tap, and is then given the
	 * highlighted member's id during the next getView pass; it stays -1 when the tap deselected
	 * the row.
	 */
	private long selectedSolvivoId;//选择的服务人员的soufunid
	/**
	 * 0, or the caller's "-1", means no one was assigned before.
	 */
	private long originalSolvivoId;//进来时传入的当前角色已经被指定的服务人员的soufunid
	/**
	 * Only set in getView for a highlighted row and sent back to the caller as "name".
	 */
	private String selectedName;
	private List<GroupInfo.GroupInfoItem> groupMembers;//群组信息
	private Dialog progressDialog;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.eop_assignorder);
		context = this;
		setLeft1("返回");
		initViews();
		loadGroupInfo();
	}

	private void initViews() {
		askType = getIntent().getIntExtra("askType", 0);
		roleName = getIntent().getStringExtra("role");
		orderId = getIntent().getStringExtra("orderid");
		// The caller sends "-1" when no one is assigned; parseLong throws NumberFormatException on
		// a missing or non-numeric value.
		originalSolvivoId = Long.parseLong(getIntent().getStringExtra("soufunid"));
		position = getIntent().getIntExtra("position", 0);
		// Starting equal makes the button report "unchanged" until a different member is selected.
		selectedSolvivoId = originalSolvivoId;

		setTitle(roleName);
		// Drops the first two characters of the role name for the messages below, while the title
		// keeps the full name; the role name must have at least two characters.
		roleName = roleName.substring(2, roleName.length());
		assignButton.setVisibility(View.VISIBLE);
		assignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of checks matters: with original 100, tapping that member's row gives
				// 100 again and shows the unchanged message, and deselecting gives -1 and shows
				// the "nothing selected" message. If the original was also -1, a deselect hits the
				// unchanged check first.
				if (originalSolvivoId == selectedSolvivoId) {//选择的人员并未改变
					ToastUtils2.showToast(context, "您选择的" + roleName + "未发生变更！");
				}else if(selectedSolvivoId <= 0){
					ToastUtils2.showToast(context, "您本次未选择任何服务人员哦！");
				}else if(originalSolvivoId <= 0){//之前就没有指派人员
					submitAssign();
				}else {//之前指派了人员，现在指派了其它人员
					// leftClick submits the assignment; rightClick only closes the dialog.
					confirmDialog = new ConfirmDialog(context,"","是否用新的" + roleName+"替换已选定的" + roleName + "？", "确定","取消",new ConfirmDialog.ConfirmDialogListener() {					
						@Override
						public void rightClick() {
							confirmDialog.dismiss();
						}

						@Override
						public void leftClick(String content) {
							confirmDialog.dismiss();
							submitAssign();
						}
					});
					confirmDialog.show();
				}
			}
		});
		
		groupMembers = new ArrayList<GroupInfo.GroupInfoItem>();
		adapter = new GroupMemberAdapter(context,groupMembers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reset before the redraw, so that the original member is no longer matched by id
				// and only the tapped row, if any, sets the id again.
				selectedSolvivoId = -1;
				if(selectedIndex != position){
					selectedIndex = position;
				}else{
					selectedIndex = -1;
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void loadGroupInfo() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("AskType", askType + "");
		mHttpApi.request(
				paramFactory(
						"v4.4", true, "GroupInfo", params, true),
						new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						handleResult(t);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						loadSuccess();
						if (t != null) {
							GroupInfo info = JsonParser.parse(t, GroupInfo.class);
							if (info != null) {
								if (info.getIssuccess() == 1) {
									if (info.getGroupinfolist() != null
											&& info.getGroupinfolist().size() > 0) {
										// Appends, so the list grows only on a successful load;
										// the retry paths call loadGroupInfo again.
										groupMembers.addAll(info.getGroupinfolist());
										adapter.notifyDataSetChanged();
									}else {
										loadDataEmpty("暂无数据", 0);
									}
								} else {
									ToastUtils2.showToast(context, info.getErrormessage());
								}
							} else {
								ToastUtils2.showToast(context, "数据解析失败");
							}
						} else {
							// A null body is handled like a network failure and offers a retry
							// that reissues the whole request.
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadGroupInfo();
								}
							});
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadFailure(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGroupInfo();
							}
						});

					}
				}, true);

	}
	
	/**
	 * 分派订单
	 */
	private void submitAssign(){
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderID", orderId);
		// The button only calls submitAssign when this id is greater than 0 and differs from the
		// original.
		params.put("TaskSolvivoID", selectedSolvivoId + "");
		params.put("AskType", askType + "");
		mHttpApi.post(paramFactory(
				"v4.4", false, "TaskOrder", params, true),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						handleResult(t);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog created here is dismissed in both handleResult and onFailure,
						// so onStart must run before either of them.
						progressDialog = ToastUtils2.showLoadingDialog(context,
								"正在提交...");
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						if (t != null) {
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								// Here issuccess is compared as the string "1", whereas the
								// GroupInfo response uses an int.
								if (rr.issuccess.equals("1")) {
									ToastUtils2.showToast(context, "保存成功");
									Intent intent = new Intent();
									intent.putExtra("askType", askType);
									intent.putExtra("name", selectedName);
									intent.putExtra("position", position);
									intent.putExtra("soufunid", selectedSolvivoId + "");
									// EopAssignOrderActivity reacts to result code 333 and uses
									// the position to relabel its row.
									setResult(333, intent);
									finish();
								} else {
									ToastUtils2
									.showToast(context,
											(StringUtils
													.isNullOrEmpty(rr.errormessage))
													? "请求失败"
													: rr.errormessage);
								}
							} else {
								ToastUtils2.showToast(context, "保存失败，请再次尝试");
							}
						} else {
							ToastUtils2.showToast(context, "保存失败，请再次尝试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils2.showToast(context, "保存失败，请再次尝试");
					}
				}, true);		
	}

	public class GroupMemberAdapter extends BaseAdapter {
		private List<GroupInfo.GroupInfoItem> members;
		private Context context;
		public GroupMemberAdapter(Context context,List<GroupInfo.GroupInfoItem> members) {
			super();
			this.context = context;
			this.members = members;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the member.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GroupInfo.GroupInfoItem item;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.groupmember_list_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_membername);
				viewHolder.selectedIconView = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			item = members.get(position);
			if(item != null){
				viewHolder.nameView.setText(item.getMembertruename());
				// Rendering has a side effect: the highlighted row sets selectedSolvivoId and
				// selectedName. That is how the original member stays marked until the user taps,
				// and how a tap turns into a soufunid.
				if (selectedIndex == position || selectedSolvivoId == item.getMembersoufunid()) {
					viewHolder.nameView.setTextColor(getResources().getColor(R.color.red));
					viewHolder.selectedIconView.setImageResource(R.drawable.pressed_red);
					selectedSolvivoId = item.getMembersoufunid();
					selectedName = item.getMembertruename();
				}else{
					viewHolder.nameView.setTextColor(getResources().getColor(R.color.blue123));
					viewHolder.selectedIconView.setImageResource(R.drawable.graypressed);
				}
			}

			return convertView;
		}

		/**
		 * Cached in the row's tag so that recycled rows skip the findViewById calls.
		 */
		public class ViewHolder {
			TextView nameView;
			ImageView selectedIconView;
		}
	}
}
