/*
 * Lists the user's roles, passed in as two parallel string lists of names and numeric types, marks
 * the current one and switches on tap. A tap on another type sets userInfo.knowcurrent and calls
 * RoleSwitchModel.changeRole. On success, HomeFragment.sharedAuthList is replaced with the
 * returned list, RESULT_OK is set and the screen finishes. On failure, knowcurrent is restored to
 * the previous type.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.fragment.HomeFragment;
import com.solvivo.home.model.RoleSwitchModel;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.model.ModelCallback;

import java.util.ArrayList;
import java.util.List;

public class ChangeRoleActivity extends BaseActivity {
	private Context context;
	/**
	 * Parallel to roleTypes: index i in both lists describes the same role.
	 */
	private ArrayList<String> roleNames;
	/**
	 * Each entry must parse as an int, because getView calls Integer.parseInt on it.
	 */
	private ArrayList<String> roleTypes;
	
	private ListView roleListView;
	RoleAdapter roleAdapter;
	Dialog progressDialog;
	
	private UserInfo userInfo;
	/**
	 * Defaults to -1 when the "knowcurrent" extra is absent. A row is marked current only when its
	 * type equals this value.
	 */
	private int currentRoleType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_changerole);
		setHeaderTitle("切换身份");
		setLeft1("返回");
		context = this;
		Intent intent = getIntent();
		roleNames = intent.getStringArrayListExtra("paramStr");
		roleTypes = intent.getStringArrayListExtra("paramInt");
		currentRoleType = intent.getIntExtra("knowcurrent", -1);
		roleListView = (ListView) findViewById(R.id.lv_role);
		roleAdapter = new RoleAdapter();
		roleListView.setAdapter(roleAdapter);
		userInfo = mApp.getUserInfo();
	}

	class RoleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return roleNames.size();
		}

		@Override
		public Object getItem(int position) {
			return roleNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder stored as the view's tag. The shared holder
			// field is reassigned on every call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_changerole_item, null);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_headportrait);
				holder.roleNameView = (TextView) convertView.findViewById(R.id.tv_rolename);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final int type = Integer.parseInt(roleTypes.get(position));
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the current role only shows a short toast. Any other row triggers a
					// switch.
					if(currentRoleType == type){
						ToastUtils.showToastWithDuration(context, "已经是当前身份", Toast.LENGTH_SHORT);
					}else{
						switchRole(type);
					}
				}
			});
			// Type 0 uses ebs_logo, type 5 uses oa_logo, and every other type uses is4s_logo. A
			// null or empty logo falls back to the default drawable.
			if (type == 0) {
				if (StringUtils.isNullOrEmpty(userInfo.ebs_logo)) {
					holder.avatarView.setImageResource(R.drawable.agent_default);
				} else {
					ImageLoader.getInstance().displayImage(userInfo.ebs_logo, holder.avatarView);
				}
			} else if (type == 5) {
				if (StringUtils.isNullOrEmpty(userInfo.oa_logo)) {
					holder.avatarView.setImageResource(R.drawable.agent_default);
				} else {
					ImageLoader.getInstance().displayImage(userInfo.oa_logo, holder.avatarView);
				}
			} else {
				if (StringUtils.isNullOrEmpty(userInfo.is4s_logo)) {
					holder.avatarView.setImageResource(R.drawable.agent_default);
				} else {
					ImageLoader.getInstance().displayImage(userInfo.is4s_logo, holder.avatarView);
				}
			}
			holder.roleNameView.setText(roleNames.get(position));
			if(currentRoleType == type){
				holder.selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_d));
			}else{
				holder.selectIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_sure));
			}
			

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout itemLayout;
			public CircleImageView avatarView;
			public TextView roleNameView;
			public ImageView selectIcon;
		}
		
		private void switchRole(final int current){
			// knowcurrent changes before the request. currentRoleType only changes on success, so
			// onFailure can restore the old value from it.
			userInfo.knowcurrent = current;
			RoleSwitchModel model = new RoleSwitchModel(context);
			model.changeRole( new ModelCallback() {
				
				@Override
				public void onSuccess(Object result, String errstr) {
					super.onSuccess(result, errstr);
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					// A new list replaces the shared one. A result that is not a List leaves it
					// empty.
					HomeFragment.sharedAuthList = new ArrayList<>();
					currentRoleType = current;
					roleAdapter.notifyDataSetChanged();
					if(result instanceof List){
						HomeFragment.sharedAuthList.addAll((List)result);
					}
					ToastUtils.showToast(context, "切换成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				
				@Override
				public void onStart() {
					super.onStart();
					// The dialog exists only once onStart has run, which is why the other
					// callbacks check it for null.
					progressDialog = ToastUtils.showProgressDialog(context, "正在切换身份");
				}
				
				@Override
				public void onFailure() {
					super.onFailure();
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					userInfo.knowcurrent = currentRoleType;
					ToastUtils.showToast(context, "切换失败");
				}
				
			});
		}
	}

}
