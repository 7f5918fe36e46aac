/*
 * Fetches the design groups available for an order, shows them as a single-choice list and submits
 * the chosen group for that order. onCreate reads the order id, starts an asynchronous group-list
 * request and binds the adapter; row taps go through GroupAdapter.selectItem, which keeps each
 * row's isselected flag and the activity's selectedGroup in step. Tapping save wraps the selected
 * group in a GroupAskInfo, serializes it with fastjson and posts it with the order id. A result
 * whose issuccess is "1" closes the screen; any other answer shows a toast and keeps it open.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.solvivo.home.R;
import com.solvivo.jc.entity.DesignGroupList;
import com.solvivo.jc.entity.DesignGroupList.GroupInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分配设计团队
 * 
 * @ClassName: DistributeDesignGroupActivity
 */
public class DistributeDesignGroupActivity extends BaseActivity {
	/**
	 * Rebuilt on every save tap, so it only ever holds the payload of the latest submission.
	 */
	private GroupAskInfo askInfo;
	@ViewInject(id = R.id.lv_design_group)
	private ListView groupListView;
	@ViewInject(id = R.id.btn_save)
	private Button saveButton;

	/**
	 * Comes from the "orderId" intent extra and is sent unchanged as OrderID; it is null if the
	 * caller did not supply the extra.
	 */
	private String orderId;

	/**
	 * Holds the last successfully parsed list response; its GroupList becomes groupInfos.
	 */
	private DesignGroupList groupList;
	// 设计团队列表适配器
	private GroupAdapter groupAdapter;
	// 设计团队列表
	private List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();

	// 被选中的设计团队
	private GroupInfo selectedGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_distribute_design_group);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("分配设计团队");
		initList();
		bindListeners();
	}

	/**
	 * The request is issued before the adapter is created. handleGroupList calls
	 * groupAdapter.notifyDataSetChanged, so the adapter must already exist when the response is
	 * handled.
	 */
	private void initList() {
		// 获取传递过来的OrderID值
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// 开始加载设计团队列表
		loadGroupList();
		groupAdapter = new GroupAdapter(this);
		groupListView.setAdapter(groupAdapter);
	}

	private void bindListeners() {
		// 单击保存按钮，将所选设计团队ID提交给后台
		saveButton.setOnClickListener(this);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// selectItem only changes flags and selectedGroup, so the notify is what redraws
				// the rows' colour and check icon.
				groupAdapter.selectItem(position);
				groupAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			// 根据选择的设计团队生成GroupAskInfo实体类并转换为JSONString方便提交给后台
			if (selectedGroup != null) {
				// With a selected GroupID of "17", the JSON sent is {"a":[{"a":"2","b":"17"}]},
				// because of the JSONField names below.
				askInfo = new GroupAskInfo();
				askInfo.groups = new ArrayList<GroupAskInfo.GroupAskItem>();
				// GroupAskItem is a non-static inner class, so it must be created through an
				// existing GroupAskInfo instance.
				GroupAskInfo.GroupAskItem item = askInfo.new GroupAskItem();
				item.type = "2";
				item.groupId = selectedGroup.GroupID;
				askInfo.groups.add(item);
				String AskInfo = JSON.toJSONString(askInfo);
				LogUtils.debug("designList", "OrderId:" + orderId + "-----AskInfo:" + AskInfo);
				saveGroup(AskInfo);
			} else
				ToastUtils2.showToast(this, "请选择设计团队");
			break;
		default:
			break;
		}
	}

	/**
	 * The JSONField annotations replace the field names with the single-letter keys the server
	 * reads. Renaming the Java fields therefore does not change the payload.
	 */
	public class GroupAskInfo {
		@JSONField(name = "a")
		public List<GroupAskItem> groups;

		public class GroupAskItem {
			@JSONField(name = "a")
			public String type;
			@JSONField(name = "b")
			public String groupId;
		}
	}

	private void loadGroupList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// 找设计团队
		String AskType = "2";
		map.put("AskType", AskType);
		// The retry listeners call this method again, so each failed load can be re-issued from
		// the same screen.
		mHttpApi.post(paramFactory("v4.3", false, "NewAllGroupList", map, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleGroupList((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The list is hidden while the failure view offers a retry.
				groupListView.setVisibility(View.GONE);
				loadFailure(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadGroupList();
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			public void handleGroupList(String t) {
				super.onSuccess(t);
				if (t != null) {
					LogUtils.debug("designList", "ChooseGroup--------" + t);
					loadSuccess();
					groupListView.setVisibility(View.VISIBLE);
					groupList = JsonParser.parse(t, DesignGroupList.class);
					if (groupList != null) {
						// The list is replaced rather than filled in place. The adapter reads the
						// groupInfos field on each call, so it sees the new list, and every flag
						// starts cleared.
						groupInfos = groupList.GroupList;
						for (GroupInfo item : groupInfos) {
							item.isselected = false;
						}
						groupAdapter.notifyDataSetChanged();
						// An empty but valid response shows the empty-state message instead of a
						// blank list.
						if (groupInfos.size() <= 0) {
							loadDataEmpty("无可分配的设计团队！",0);
						}
					} else {
						// A body that cannot be parsed is treated like a network failure and
						// offers the same retry.
						loadFailure(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadGroupList();
							}
						});
					}

				}
			}
		}, true);

	}

	// 保存请求
	private void saveGroup(String askInfo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AskInfo", askInfo);
		map.put("OrderID", orderId);
		mHttpApi.post(paramFactory("v4.3", false, "NewAskGroup", map, true), new AjaxCallBack() {
			// Created in onStart. Both onFailure and handleSaveResult dismiss it, so those paths
			// depend on onStart having run first.
			private Dialog progressDialog;

			@Override
			public void onSuccess(Object t) {

				handleSaveResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(DistributeDesignGroupActivity.this, "保存失败，请再次尝试");
				progressDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(DistributeDesignGroupActivity.this, "正在提交...");

			}

			public void handleSaveResult(String t) {
				super.onSuccess(t);
				if (t != null) {
					LogUtils.debug("designList", "result" + t);
					RequestResult result = JsonParser.parse(t, RequestResult.class);
					if (result != null) {
						// Only the exact string "1" counts as success. Any other value, including
						// a missing one, shows the server's errormessage.
						if (!StringUtils.isNullOrEmpty(result.issuccess) && "1".equals(result.issuccess)) {
							ToastUtils2.showToast(DistributeDesignGroupActivity.this, "保存成功");

							finish();
						} else {
							ToastUtils2.showToast(DistributeDesignGroupActivity.this, result.errormessage);
						}
					} else {
						ToastUtils2.showToast(DistributeDesignGroupActivity.this, "网络有问题请检查网络");

					}

				}
				// Runs for every response that reaches onSuccess, including a null body, so the
				// dialog is not left open.
				progressDialog.dismiss();
			}

		}, true);

	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 设计团队适配器
	 * 
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * -1 means no row has been tapped yet. After that it keeps the last tapped position, even
		 * if that row has since been deselected.
		 */
		private int selectedPosition = -1;
		/**
		 * Scratch reference for the row being bound in getView; it has no meaning between calls.
		 */
		private GroupInfo currentGroup = null;

		@Override
		public Object getItem(int position) {
			return getGroup(position);
		}

		public GroupAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupInfos.size();
		}

		public GroupInfo getGroup(int position) {
			return groupInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through GroupViewHolder. Colour and icon are therefore set on both
		 * branches so a reused row never keeps the previous row's selection look.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater.inflate(R.layout.designgroup_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_design);
				holder.checkView = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			currentGroup = getGroup(position);
			holder.nameView.setText(currentGroup.GroupName);
			if (currentGroup.isselected) {
				holder.nameView.setTextColor(getResources().getColor(R.color.blue123));
				holder.checkView.setImageResource(R.drawable.pressed);
			} else {
				holder.nameView.setTextColor(getResources().getColor(R.color.black));
				holder.checkView.setImageResource(R.drawable.graypressed);
			}
			return convertView;
		}

		class GroupViewHolder {
			TextView nameView;
			ImageView checkView;
		}

		/**
		 * With nothing selected, tapping row 2 turns it on. Tapping row 2 again turns it off and
		 * clears selectedGroup. A third tap turns it back on, and selectedGroup stays the value
		 * set on the first line. Tapping row 5 while row 2 is on turns 5 on and 2 off. At most one
		 * row is flagged at a time.
		 */
		void selectItem(int position) {
			selectedGroup = groupInfos.get(position);

			if (selectedPosition != -1 && selectedPosition == position) {
				groupInfos.get(selectedPosition).isselected = !groupInfos.get(selectedPosition).isselected;
				if (!groupInfos.get(selectedPosition).isselected) {
					selectedGroup = null;
				}
			}
			if (selectedPosition != position) {
				groupInfos.get(position).isselected = !groupInfos.get(position).isselected;
				if (selectedPosition != -1 && groupInfos.get(selectedPosition).isselected) {
					groupInfos.get(selectedPosition).isselected = !groupInfos.get(selectedPosition).isselected;
				}
			}

			selectedPosition = position;
		}
	}

}
