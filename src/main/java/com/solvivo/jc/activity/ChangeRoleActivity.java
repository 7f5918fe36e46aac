/*
 * Lists the roles passed in by the caller, marks the current one, and switches to another role
 * when it is tapped. The caller sends parallel lists of role names and numeric role types plus the
 * current type. RoleAdapter binds each row and, on a tap, calls RoleModel.switchRole. On success,
 * the returned list replaces HomeFragment.sharedAuthList and the activity finishes with RESULT_OK.
 * On failure, userInfo.knowcurrent is put back.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.model.ModelCallback;
import com.solvivo.jc.model.RoleModel;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.fragment.HomeFragment;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChangeRoleActivity extends BaseActivity {

	private ListView roleListView;
	/**
	 * Parallel to roleTypes by index, and its size sets the row count, so roleTypes must be at
	 * least as long.
	 */
	private ArrayList<String> roleNames;
	/**
	 * Numeric strings that getView parses into role types.
	 */
	private ArrayList<String> roleTypes;
	RoleAdapter roleAdapter;
	/**
	 * Is -1 when the caller sends no "knowcurrent" extra, so no row is marked as current.
	 */
	private int currentRole;
	private UserInfo userInfo;
	private Context context;
	Dialog switchingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.activity_changerole);
		setBaseTitle("切换身份");
		context = this;
		Intent intent = getIntent();
		roleNames = intent.getStringArrayListExtra("paramStr");
		roleTypes = intent.getStringArrayListExtra("paramInt");
		currentRole = intent.getIntExtra("knowcurrent",-1);
		roleListView = (ListView) findViewById(R.id.lv_role);
		roleAdapter = new RoleAdapter();
		roleListView.setAdapter(roleAdapter);
		userInfo = mApp.getUserInfo2();
	}
	
	
	class RoleAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call. The click listener captures type rather than the
		 * holder.
		 */
		private RoleViewHolder viewHolder;
		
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


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the view tag, so the views are looked up only
			// once per inflated row.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.layout_changerole_item, null);
				viewHolder = new RoleViewHolder();
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				viewHolder.avatarView = (ImageView ) convertView.findViewById(R.id.civ_headportrait);
				viewHolder.roleNameView = (TextView) convertView.findViewById(R.id.tv_rolename);
				viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (RoleViewHolder) convertView.getTag();
			}
			
			// Throws NumberFormatException if a type string is not an integer.
			final int type = Integer.parseInt(roleTypes.get(position));
			// The listener is reset on every bind, because a recycled row would otherwise keep the
			// type of its previous position.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(currentRole == type){
						ToastUtils2.showToast(context, "已经是当前身份", Toast.LENGTH_SHORT);
					}else{
						switchRole(type);
					}
				}
			});
			
			
			// Only types 0 and 5 set an avatar from userInfo. Other types show the default
			// image.
			if(type == 0){
				if(StringUtils.isNullOrEmpty(userInfo.ebs_logo)){
					viewHolder.avatarView.setImageResource(R.drawable.default_circle);
				}else{
					ImageLoader2.getInstance().displayImage(context, userInfo.ebs_logo, viewHolder.avatarView);
				}
			}else if(type == 5){
				if(StringUtils.isNullOrEmpty(userInfo.oa_logo)){
					viewHolder.avatarView.setImageResource(R.drawable.default_circle);
				}else{
					ImageLoader2.getInstance().displayImage(context, userInfo.oa_logo, viewHolder.avatarView);
				}
			}else{
				viewHolder.avatarView.setImageResource(R.drawable.default_circle);
			}
			
			viewHolder.roleNameView.setText(roleNames.get(position));
			// Shows check_d on the current role's row and button_sure on the others.
			if(currentRole == type){
				viewHolder.selectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_d));
			}else{
				viewHolder.selectedIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_sure));
			}
			return convertView;
		}

		private void switchRole(final int current) {
			// Set before the request and restored to currentRole in onFailure.
			userInfo.knowcurrent = current;
			RoleModel model = new RoleModel(context);
			
			model.switchRole(new ModelCallback() {
				
				@Override
				public void onFailure() {
					super.onFailure();
					// The dialog exists only once onStart has run, hence the null check.
					if(switchingDialog!=null){
						switchingDialog.dismiss();
					}
					userInfo.knowcurrent = currentRole;
					ToastUtils2.showToast(context, "切换失败");
				}
				
				@Override
				public void onSuccess(Object data, String errorMsg) {
					super.onSuccess(data, errorMsg);
					if(switchingDialog != null){
						switchingDialog.dismiss();
					}
					// The shared list is replaced, not cleared, so a holder of the old list keeps
					// the old entries. It is filled only when data is a List.
					HomeFragment.sharedAuthList=new ArrayList<>();
					// Updated before the redraw, so the check mark moves to the new role.
					currentRole = current;
					roleAdapter.notifyDataSetChanged();
					if(data instanceof List){
						HomeFragment.sharedAuthList.addAll((List)data);
					}
					ToastUtils2.showToast(context, "切换成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				
				@Override
				public void onStart() {
					super.onStart();
					// Dismissed in both onFailure and onSuccess.
					switchingDialog = ToastUtils2.showLoadingDialog(context, "正在切换身份");
				}
			});
		}
		class RoleViewHolder{
			public RelativeLayout itemLayout;
			public ImageView avatarView;
			public TextView roleNameView;
			public ImageView selectedIcon;
		}
	}

	
}
