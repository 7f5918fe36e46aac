/*
 * Lets the user pick one staff member from a group list and submit that member as the order's
 * assignee. onCreate reads the intent extras, wires up the list and the confirm button in
 * initView, then fetches members with loadGroupMembers, which appends them to groupItems for
 * GroupAdapter to show. Selection state is split between selectedPosition, which list clicks set,
 * and selectedSolvivoId, which getView writes back from the highlighted row on each redraw. The
 * confirm button compares that id with the one passed in and, if it changed, posts it through
 * submitAssign, which returns the result to the caller and finishes.
 */
package com.solvivo.home.activity;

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
 * EOP订单指派服务人员的界面
 */
public class EopAssignStaffActivity extends BaseActivity {

	@ViewInject(id = R.id.lv)
	private ListView listView;
	@ViewInject(id = R.id.btn)
	private Button confirmButton;
	private List<GroupInfo.GroupInfoItem> groupItems;
	private GroupAdapter adapter;
	private Context context;
	private String orderId;
	/**
	 * originalSolvivoId comes from the "soufunid" extra and never changes. selectedSolvivoId
	 * starts equal to it, so the current assignee is highlighted once members load, and after that
	 * only getView or a list click changes it.
	 */
	private long originalSolvivoId, selectedSolvivoId;
	private String role,selectedName;
	/**
	 * With -1, the only row highlighted is one whose member id equals selectedSolvivoId.
	 */
	private int selectedPosition = -1;//适配器中被选中成员的位置
	/**
	 * Row index handed in by the caller and returned unchanged in the result intent, so the caller
	 * knows which entry to update.
	 */
	private int position;
	private int askType = 0;//询盘类型
	private Dialog progressDialog;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.eop_assignorder);
		context = this;
		setLeft1("返回");
		initView();
		loadGroupMembers();
	}

	private void initView() {
		askType = getIntent().getIntExtra("askType", 0);
		role = getIntent().getStringExtra("role");
		orderId = getIntent().getStringExtra("orderid");
		// Long.parseLong throws NumberFormatException if the "soufunid" extra is missing or not
		// numeric, so the caller must always pass a numeric string.
		originalSolvivoId = Long.parseLong(getIntent().getStringExtra("soufunid"));
		position = getIntent().getIntExtra("position", 0);
		selectedSolvivoId = originalSolvivoId;
		setTitle(role);
		// The title shows the full role text, while later messages use it with its first two
		// characters removed. A role shorter than two characters makes substring throw.
		role = role.substring(2, role.length());
		// 确定保存 点击事件
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: an unchanged selection, then no selection, then
				// whether a previous assignee exists and needs a replacement prompt.
				if (originalSolvivoId == selectedSolvivoId) {
					ToastUtils.showToast(context, "您选择的" + role + "未发生变更！");
					return;
				}
				if (selectedSolvivoId == 0) {
					ToastUtils.showToast(context, "您本次未选择任何服务人员哦！");
					return;
				}
				if (originalSolvivoId == 0) {//直接保存指派
					submitAssign();
				} else {
					// With an existing assignee the user must confirm the replacement. leftClick
					// is the confirming button and rightClick cancels, and each dismisses the
					// dialog first.
					confirmDialog = new ConfirmDialog(context, "", "是否用新的" + role
							+ "替换已选定的" + role + "？", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {

						@Override
						public void rightClick() {//取消
							confirmDialog.dismiss();
						}

						@Override
						public void leftClick(String param) {//确认替换
							confirmDialog.dismiss();
							submitAssign();
						}
					});
					confirmDialog.show();
				}
			}
		});
		groupItems = new ArrayList<GroupInfo.GroupInfoItem>();
		adapter = new GroupAdapter(context, groupItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//本界面同时只能选择一个人
				selectedSolvivoId = 0;
				// selectedSolvivoId was just cleared so that the redraw can set it from the newly
				// highlighted row. Clicking row 2 and then row 2 again sets selectedPosition to
				// -1, so no row matches and the id stays 0 unless a member's id is 0. Confirming
				// then shows the nothing-selected toast.
				if(selectedPosition != position){
					selectedPosition = position;
				}else{
					selectedPosition = -1;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 加载当前指派组可选择人员
	 */
	private void loadGroupMembers() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("AskType", "" + askType);
		AjaxCallBack<String> callBack = new AjaxCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				// A null body shows the retry view. A body that fails to parse or reports failure
				// only shows a toast, with no retry. Members are appended with addAll, not
				// replaced.
				if (t != null) {
					GroupInfo list = JsonParser.parse(t, GroupInfo.class);
					if (list != null) {
						if (list.getIssuccess() == 1) {
							if (list.getGroupinfolist() != null && list.getGroupinfolist().size() > 0) {
								groupItems.addAll(list.getGroupinfolist());
								adapter.notifyDataSetChanged();
							} else {
								// 没有可选人员
								loadDataEmpty("暂无数据", 0);
							}
						} else {// 接口错误
							ToastUtils.showToast(context, list.getErrormessage());
						}
					} else {// 实体解析失败
						ToastUtils.showToast(context, "数据解析失败");
					}
				} else {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadGroupMembers();
						}
					});
				}	
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGroupMembers();
					}
				});
			}
		};
		httpClient.get(buildRequestUrl("4.4.0", 
				true, 
				"GroupInfo",
				parameter, 
				true), 
				callBack, 
				true);
	}
	
	/**
	 * 提交指派结果
	 */
	private void submitAssign() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		// Sends the id getView last recorded, as a decimal string.
		parameter.put("TaskSolvivoID", "" + selectedSolvivoId);
		parameter.put("AskType", "" + askType);
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// progressDialog is created here and dismissed in both onSuccess and onFailure, so
				// those callbacks depend on onStart having run first.
				progressDialog = ToastUtils.showProgressDialog(context, "正在提交...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (t != null) {
					RequestResult rr = JsonParser.parse(t, RequestResult.class);
					if (rr != null) {
						if (rr.issuccess.equals("1")) {
							ToastUtils.showToast(context, "保存成功");
							Intent intent = new Intent();
							intent.putExtra("askType", askType);
							intent.putExtra("name", selectedName);
							intent.putExtra("position", position);
							intent.putExtra("soufunid", "" + selectedSolvivoId);
							// The caller gets result code 333 with askType, the chosen name, the
							// original row position and the new id as a string, and then this
							// screen closes.
							setResult(333, intent);
							finish();
						} else {
							// Shows the server's error message when present, otherwise a generic
							// failure text.
							ToastUtils.showToast(context, !StringUtils.isNullOrEmpty(rr.errormessage) ? rr.errormessage : "请求失败");
						}
					} else {
						ToastUtils.showToast(context, "保存失败，请再次尝试");
					}
				} else {
					ToastUtils.showToast(context, "保存失败，请再次尝试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(context, "保存失败，请再次尝试");
			}
		};
		httpClient.post(
				buildRequestUrl("4.4.0", false, "TaskOrder", parameter, true), 
				callBack,
				true);
	}
	
	/**
	 * Draws groupItems as name rows with a check image, reading the activity's selectedPosition
	 * and selectedSolvivoId. It holds the same list instance the activity appends to, so
	 * notifyDataSetChanged is enough after loading.
	 */
	public class GroupAdapter extends BaseAdapter {
		private Context context;
		private List<GroupInfo.GroupInfoItem> items;

		public GroupAdapter(Context context, List<GroupInfo.GroupInfoItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so each branch below must set both the
			// text color and the image, or a reused row would keep the previous row's look.
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.groupmember_list_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_membername);
				viewHolder.checkView = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupInfo.GroupInfoItem item = items.get(position);
			if (item != null) {
				viewHolder.nameView.setText(item.getMembertruename());
				if ((selectedPosition != position)  //未被点选
						&& (selectedSolvivoId != item.getMembersoufunid())) {//也不是当前选定的人员
					// A row is drawn unselected only when it is neither the clicked position nor
					// the member whose id equals selectedSolvivoId. Otherwise it is highlighted
					// and its id and name become the selection, which is how a click turns into a
					// new selectedSolvivoId.
					viewHolder.nameView.setTextColor(getResources().getColor(R.color.blue123));
					viewHolder.checkView.setImageResource(R.drawable.graypressed);
				} else {
					viewHolder.nameView.setTextColor(getResources().getColor(R.color.red));
					viewHolder.checkView.setImageResource(R.drawable.pressed_red);
					selectedSolvivoId = item.getMembersoufunid();
					selectedName = item.getMembertruename();
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView nameView;
			ImageView checkView;
		}
	}
}
