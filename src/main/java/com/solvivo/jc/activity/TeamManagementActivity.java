/*
 * Shows one construction team's header (code, name, logo) and a grid of its members, both loaded
 * from the server. On the first resume, loadMembers runs at once. On later resumes, the activity
 * shows the loading state and posts message 1 to refreshHandler, which reloads the data a second
 * later. Each response replaces members and re-sets the adapter. The adapter draws the members
 * followed by an add cell and a delete-mode toggle cell. A confirmed delete calls deleteMember,
 * which removes the entry at the tapped position once the server accepts it.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.ConstructionGroupInfo;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.bumptech.glide.Glide;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.jc.widget.CustomDialog;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/*
 * 团队管理界面
 */
public class TeamManagementActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_num)
	private TextView numberText;

	@ViewInject(id = R.id.gv_members)
	private MyGridView membersGrid;

	@ViewInject(id = R.id.civ_head)
	private ImageView headImage;

	@ViewInject(id = R.id.sv_team_management)
	private ScrollView scrollView;

	private FinalBitmap bitmapLoader;

	/**
	 * Read by the adapter on every call; reloads swap in a new list instead of editing this one.
	 */
	private ArrayList<OrderWorker> members = new ArrayList<OrderWorker>();

	/**
	 * Null until the first response parses; later requests and clicks read GroupCode from it.
	 */
	private ConstructionGroupInfo groupInfo;

	private MemberAdapter adapter;

	/**
	 * Stays true until the first request's onStart runs, so only that request shows the full
	 * loading state from its callback.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_team_management);
		setLeft1("返回");
		setTitle("团队");

		bitmapLoader = FinalBitmap.create(this);

		adapter = new MemberAdapter();
		membersGrid.setAdapter(adapter);

		scrollView.smoothScrollTo(0, 0);

		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-工队管理");
	}

	private void loadMembers() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The request carries no parameters of its own, only the "v3.7" version and the
		// "ConstructionGroupInfo" method passed to paramFactory.
		mHttpApi.request(paramFactory("v3.7", "ConstructionGroupInfo", param),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						handleResult(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadFailure(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadMembers();
							}
						});
					}

					@Override
					public void onStart() {
						super.onStart();
						// Later requests skip this because onResume has already called loadStart
						// before posting the delayed reload.
						if (firstLoad) {
							loadStart();
							firstLoad = false;
						}
					}

					// Clears the loading state before parsing, so an unparseable body leaves the
					// previous grid in place. An isSuccess other than "1" shows errorMessage
					// instead.
					public void handleResult(String t) {
						super.onSuccess(t);
						loadSuccess();
						groupInfo = JsonParser.parse(t,
								ConstructionGroupInfo.class);
						if (groupInfo != null) {
							if ("1".equals(groupInfo.isSuccess)) {
								numberText.setText("编号：" + groupInfo.GroupCode);
								setTitle(groupInfo.GroupName);
								ImageLoader2.getInstance().displayImage(mContext,
										groupInfo.GroupLogo, headImage);
								if (groupInfo.GroupMembers != null
										&& groupInfo.GroupMembers.size() > 0) {
									// The list is replaced rather than filled in place, and the
									// adapter reads members on every call, so re-setting the
									// adapter makes the grid pick up the new list. An empty or
									// null member list clears the previous members.
									members = (ArrayList<OrderWorker>) groupInfo.GroupMembers;
									membersGrid.setAdapter(adapter);
								} else {
									members = new ArrayList<OrderWorker>();
									membersGrid.setAdapter(adapter);
								}
							} else {
								loadDataEmpty(groupInfo.errorMessage, 0);
							}
						}
					}
				}, true);
	}

	/**
	 * position is the member's index in members at click time. A reload that replaces the list
	 * before the reply arrives would make it point at a different entry.
	 */
	private void deleteMember(String WorkerCodeS, final int position) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("GroupId", groupInfo.GroupCode);
		param.put("WorkerCodeS", WorkerCodeS);

		mHttpApi.request(paramFactory("v3.7", "GroupDelWorker", param),
				new AjaxCallBack<String>() {

					// Created in onStart and dismissed on both success and failure, so its
					// lifetime matches the request.
					private Dialog progressDialog;

					@Override
					public void onSuccess(String t) {
						handleResult(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						ToastUtils2.showToast(TeamManagementActivity.this, "网络连接异常");
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在删除，请稍后...");
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if (rr != null) {
							// Only "0" counts as a failure. Any other value, including a missing
							// field, removes the member locally.
							if ("0".equals(rr.issuccess)) {
								ToastUtils2.showToast(TeamManagementActivity.this,
										rr.errormessage);
							} else {
								ToastUtils2.showToast(TeamManagementActivity.this,
										"删除成功");
								members.remove(position);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, true);
	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With members, two extra cells follow them, otherwise only the add cell. Example: 3
			// members give 5 cells, where 0–2 are members, 3 is add and 4 toggles delete mode. An
			// empty list gives 1 cell, the add cell at position 0.
			return members.size() > 0 ? members.size() + 2 : 1;
		}

		@Override
		public Object getItem(int arg0) {
			// Cell data comes straight from members by position, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MemberViewHolder hv = null;
			if (convertView == null) {
				hv = new MemberViewHolder();
				convertView = LayoutInflater.from(TeamManagementActivity.this)
						.inflate(R.layout.members_item, null);
				hv.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delect);
				hv.headImage = (ImageView) convertView
						.findViewById(R.id.iv_head);
				hv.statusImage = (CircleImageView) convertView
						.findViewById(R.id.iv_status);
				hv.statusText = (TextView) convertView
						.findViewById(R.id.tv_status);
				hv.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(hv);
			} else {
				hv = (MemberViewHolder) convertView.getTag();
			}
			// Recycled cells may still show a previous member's state, so all optional views are
			// hidden first and bindData re-shows them only for member cells.
			hv.deleteButton.setVisibility(View.GONE);
			hv.statusText.setVisibility(View.GONE);
			hv.nameText.setVisibility(View.INVISIBLE);
			hv.statusImage.setVisibility(View.GONE);

			bindData(hv, position);
			bindClickListeners(hv, position);

			return convertView;
		}

		@SuppressWarnings("deprecation")
		private void bindData(MemberViewHolder hv,
				final int position) {
			// Same position split as getCount: indexes below size are members, size is the add
			// cell, and the one after is the delete toggle.
			if (position < members.size()) {
				OrderWorker oderWorker = members.get(position);

				final String uri = oderWorker.LogoUrl;
				if (!StringUtils.isNullOrEmpty(uri)) {
					ImageLoader2.getInstance().displayImage(mContext, uri, hv.headImage);
				} else {
					Glide.clear(hv.headImage);
					hv.headImage.setImageResource(R.drawable.head_default);
				}

				hv.nameText.setVisibility(View.VISIBLE);
				hv.statusText.setVisibility(View.VISIBLE);
				hv.statusImage.setVisibility(View.VISIBLE);
				final String workTrueName = oderWorker.WorkerTrueName;
				if (!StringUtils.isNullOrEmpty(workTrueName)) {
					// long names are shortened to 8 characters
					if (StringUtils.getCharLength(workTrueName) > 8) {
						hv.nameText.setText(StringUtils.truncate(workTrueName, 8, true));
					} else {
						hv.nameText.setText(workTrueName);
					}
				} else {
					hv.nameText.setText("");
				}

				// isdelete is flipped for every member by the toggle cell, so delete buttons
				// appear on all members together.
				if (members.get(position).isdelete) {
					hv.deleteButton.setVisibility(View.VISIBLE);
				}

				hv.statusText.setText(oderWorker.workertypeshortname);

			} else if (position == members.size()) {
				// Action cells reuse headImage and skip the name and status views, which stay
				// hidden from the reset in getView.
				hv.headImage.setImageResource(R.drawable.add_gz_member);
			} else {
				hv.headImage.setImageResource(R.drawable.delete_gz_member);
			}
		}

		/**
		 * Listeners are set again on each bind so that they capture this cell's current position
		 * rather than a recycled one.
		 */
		private void bindClickListeners(MemberViewHolder hv, final int position) {
			hv.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							TeamManagementActivity.this);
					// "0" gets a plain confirmation. Any other value warns that the worker is
					// already assigned to a site.
					if ("0".equals(members.get(position).IsHasOrder)) {
						builder.setTitle("提示").setMessage("确认删除该工人所有信息？");
					} else {
						builder.setTitle("提示").setMessage("该工人已分配工地，继续删除？");
					}
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The request is sent only after confirmation, with the same position
							// that drew the cell.
							deleteMember(members.get(position).WorkerCode, position);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});

			hv.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Routes taps by the same position ranges as bindData: member detail, add
					// member, or delete-mode toggle.
					if (position < members.size()) {
						intent.setClass(TeamManagementActivity.this,
								MemberDetailActivity.class);
						intent.putExtra("GroupCode", groupInfo.GroupCode);
						intent.putExtra("WorkerCode",
								members.get(position).WorkerCode);
						startActivity(intent);
					} else if (position == members.size()) {
						// The add screen needs GroupCode, so taps before the first successful load
						// do nothing.
						if (groupInfo == null) {
							return;
						}
						Analytics.EventTracker.trackEvent(
								LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-工队管理",
								"点击", "添加图标");
						intent.setClass(TeamManagementActivity.this,
								AddGZMemberActivity.class);
						intent.putExtra("GroupCode", groupInfo.GroupCode);
						startActivity(intent);
					} else {
						// toggles delete mode for all members
						for (int i = 0; i < members.size(); i++) {
							members.get(i).isdelete = !members.get(i).isdelete;
						}

						// Redraws every cell so that the delete buttons follow the flipped flags.
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Caches one cell's views in its tag so that findViewById runs only when a cell is first
	 * inflated.
	 */
	class MemberViewHolder {
		ImageView headImage;
		CircleImageView statusImage;
		ImageView deleteButton;
		TextView statusText;

		TextView nameText;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as returning from the detail or add screen, refresh the list so that
		// changes made there appear.
		if (firstLoad) {
			loadMembers();
		} else {
			loadStart();
			refreshHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * Only message 1 is handled, and it triggers a full reload through loadMembers.
	 */
	Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadMembers();
				break;
			}
		}
	};
}
