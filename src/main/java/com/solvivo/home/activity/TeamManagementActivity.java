/*
 * Shows a work team's code, name, logo and member grid, fetched by the "ConstructionGroupInfo"
 * request, and lets the user open a member's details, add a member, or delete members after
 * confirming. onResume starts each load: the first one runs at once, and later ones run through
 * the handler after a one-second delay. The response fills the shared groupInfo and members
 * fields. MemberAdapter and the delete callback read and change those fields directly. The grid
 * lists the members, then an add tile, then a tile that toggles delete mode.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ConstructionGroupInfo;
import com.solvivo.jc.entity.OrderWorker;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.home.widget.CustomDialog;
import com.pelmetro.homecloud.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 工长-团队-我的团队
 */
public class TeamManagementActivity extends BaseActivity {
	@ViewInject(id = R.id.civ_head)
	private CircleImageView headImage;
	@ViewInject(id = R.id.sv_team_management)
	private ScrollView scrollView;
	@ViewInject(id = R.id.tv_num)
	private TextView numText;
	@ViewInject(id = R.id.gv_members)
	private MyGridView membersGrid;
	private MemberAdapter adapter;
	private FinalBitmap finalBitmap;
	private ConstructionGroupInfo groupInfo;
	private ArrayList<OrderWorker> members = new ArrayList<OrderWorker>();
	/**
	 * Stays true until the first request starts. onResume uses it to choose between loading at
	 * once and a delayed reload, and onStart uses it to show the loading state only once.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_team_management);
		setLeft1("返回");
		setHeaderTitle("团队");
		finalBitmap = FinalBitmap.create(this);
		adapter = new MemberAdapter();
		// The adapter is bound while members is still empty, so the grid first shows only the add
		// tile.
		membersGrid.setAdapter(adapter);
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 请求工长的团队信息
	 */
	private void loadGroupInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		httpClient.request(buildRequest("3.7.0", "ConstructionGroupInfo", params),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResult((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The retry listener calls loadGroupInfo again, which sends a new request
						// with the same callback logic.
						onLoadFailure(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadGroupInfo();
							}
						});

					}

					@Override
					public void onStart() {
						super.onStart();
						if (firstLoad) {
							loadStart();
							firstLoad = false;
						}
					}

					// Called on success. loadSuccess ends the loading state even when parsing
					// fails. If parsing returns null, nothing else changes. If isSuccess is not
					// "1", only the server's errorMessage is shown and the grid keeps its old
					// members.
					public void handleResult(String t) {
						super.onSuccess(t);
						loadSuccess();
						groupInfo = JsonParser.parse(t,
								ConstructionGroupInfo.class);
						if (groupInfo != null) {
							if ("1".equals(groupInfo.isSuccess)) {
								numText.setText("编号："
										+ groupInfo.GroupCode);
								setHeaderTitle(groupInfo.GroupName);
								ImageLoader.getInstance().displayImage(
										groupInfo.GroupLogo, headImage);
								if (groupInfo.GroupMembers != null
										&& groupInfo.GroupMembers.size() > 0) {
									// The adapter reads the members field directly, so the field
									// is replaced and setAdapter is called again to redraw the
									// grid. An empty or missing list clears the previous members.
									members = (ArrayList<OrderWorker>) groupInfo.GroupMembers;
									membersGrid.setAdapter(adapter);
								} else {
									members = new ArrayList<OrderWorker>();
									membersGrid.setAdapter(adapter);
								}
							} else {
								showMessage(groupInfo.errorMessage, 0);
							}
						}

					}

				}, true);
	}

	/**
	 * A message with what set to 1 reloads the group info. onResume posts it with a delay when the
	 * screen comes back.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadGroupInfo();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Tiles are ordered by position. For example, with 3 members there are 5 tiles: positions 0 to
	 * 2 are members, 3 is the add tile and 4 is the delete-mode toggle.
	 */
	private class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 有成员时另加“添加”和“删除”两个图标，没有成员时只显示“添加”图标
			return members.size()>0?(members.size() + 2):1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int lastHeight, lastPosition;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TeamManagementActivity.this)
						.inflate(R.layout.members_item, null);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.iv_delect);
				holder.headView = (CircleImageView) convertView
						.findViewById(R.id.iv_head);
				holder.statusImage = (CircleImageView) convertView
						.findViewById(R.id.iv_status);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may still show a member's name, status or delete icon. Everything is
			// hidden first, and bindItem shows these views again only for member tiles.
			holder.deleteView.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.INVISIBLE);
			holder.statusImage.setVisibility(View.GONE);
			bindItem(holder, position);
			bindListeners(holder, position);
			return convertView;
		}

		/**
		 * Chooses by position against members.size(): a member tile, the add tile when position
		 * equals the size, and otherwise the delete-mode tile.
		 */
		private void bindItem(ViewHolder holder, final int position) {
			if (position < members.size()) {
				OrderWorker oderWorker = members.get(position);
				String logoUrl = oderWorker.LogoUrl;
				if (!StringUtils.isNullOrEmpty(logoUrl)) {
					ImageLoader.getInstance().displayImage(logoUrl,holder.headView);
				} else {
					// Cancels any image load still pending on this recycled view, so a previous
					// member's logo cannot arrive later over the default head.
					ImageLoader.getInstance().cancelDisplayTask(holder.headView);
					holder.headView.setImageResource(R.drawable.head_default);
				}
				holder.nameText.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusImage.setVisibility(View.VISIBLE);
				String name = oderWorker.WorkerTrueName;
				
				if(!StringUtils.isNullOrEmpty(name)){
					// Names longer than 8 by StringUtils.getCharLength are cut with
					// StringUtils.truncate. Shorter names are shown as they are.
					if(StringUtils.getCharLength(name)>8){
						holder.nameText.setText(StringUtils.truncate(name, 8, true));
						}  else{
							holder.nameText.setText(name);
						}
				} else {
					holder.nameText.setText("");
				}
			
				
				// The delete badge appears only on members whose isdelete flag is set. The last
				// tile toggles that flag.
				if (members.get(position).isdelete) {
					holder.deleteView.setVisibility(View.VISIBLE);
				}
				holder.statusText.setText(oderWorker.workertypeshortname);
			} else if (position == members.size()) {
				holder.headView
						.setImageResource(R.drawable.add_gz_member);
			} else {
				holder.headView
						.setImageResource(R.drawable.delete_gz_member);
			}
		}

		private void bindListeners(ViewHolder holder, final int position) {
			// Listeners are set again on every bind, so they capture the current position. On
			// non-member tiles the delete view stays GONE, so this listener cannot be clicked
			// there.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog.CustomDialogBuilder builder=new CustomDialog.CustomDialogBuilder(TeamManagementActivity.this);
					// The prompt depends on IsHasOrder: "0" asks to confirm deleting the worker,
					// and any other value warns that the worker is already assigned to a site.
					if("0".equals(members.get(position).IsHasOrder)){
						builder.setTitle("提示").setMessage("确认删除该工人所有信息？");
					}else{
						builder.setTitle("提示").setMessage("该工人已分配工地，继续删除？");
					}
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Passes the position captured at bind time. deleteMember removes that
							// index from members when the server confirms.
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

			holder.headView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (position < members.size()) {
						intent.setClass(TeamManagementActivity.this,
								MemberDetailActivity.class);
						intent.putExtra("GroupCode",
								groupInfo.GroupCode);
						intent.putExtra("WorkerCode",
								members.get(position).WorkerCode);
						startActivity(intent);
					} else if (position == members.size()) {
						// The add tile does nothing until group info has loaded, because the next
						// screen needs the GroupCode.
						if (groupInfo == null) {
							return;
						}
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-工队管理", "点击", "添加图标");
						intent.setClass(TeamManagementActivity.this,
								AddGZMemberActivity.class);
						intent.putExtra("GroupCode",
								groupInfo.GroupCode);
						startActivity(intent);
					} else {//position==size+1
						// Flips every member's isdelete flag, then redraws. This shows or hides
						// the delete badges on all members together.
						for(int i=0;i<members.size();i++){
							members.get(i).isdelete=!members.get(i).isdelete;
						}
						notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Holds the child views found once at inflation. It is stored as the row's tag, so
		 * recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView deleteView;
			CircleImageView headView;
			CircleImageView statusImage;
			TextView nameText;
			TextView statusText;
		}

		private Bitmap cachedBitmap;
	}

	/**
	 * 删除工长的一个成员
	 * @param WorkerCodeS 成员的WorkerCode
	 */
	private void deleteMember(String WorkerCodeS, final int position){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("GroupId", groupInfo.GroupCode);
		params.put("WorkerCodeS", WorkerCodeS);
		httpClient.request(buildRequest("3.7.0", "GroupDelWorker", params),
				new AjaxCallBack() {
					private Dialog dialog;
					@Override
					public void onSuccess(Object t) {
						handleResult((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						ToastUtils.showToast(TeamManagementActivity.this, "网络连接异常");
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog = ToastUtils.showProgressDialog(mContext, "正在删除，请稍后...");
					}

					public void handleResult(String t) {
						super.onSuccess(t);
						dialog.dismiss();
						RequestResult result = JsonParser.parse(t,
								RequestResult.class);
						if (result != null) {
							// An issuccess of "0" shows the server's errormessage and leaves the
							// list unchanged. Any other value removes the member locally.
							if ("0".equals(result.issuccess)) {
								ToastUtils.showToast(TeamManagementActivity.this,
										result.errormessage);
							} else {
								ToastUtils.showToast(TeamManagementActivity.this,
										"删除成功");
								// The member is removed only in memory and the grid is refreshed
								// without a new request. The next reload from onResume replaces
								// the list with the server's data.
								members.remove(position);
								adapter.notifyDataSetChanged();
							}
						}

					}

				}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first visit loads at once, and onStart shows the loading state. On later visits
		// firstLoad is already false, so onStart skips loadStart. It is called here instead, and
		// handler message 1 triggers loadGroupInfo after 1000 ms. This refreshes the team after
		// returning from the add or detail screens.
		if (firstLoad) {
			loadGroupInfo();
		} else {
			loadStart();
			handler.sendEmptyMessageDelayed(1, 1 * 1000);
		}
	}

}
