/*
 * Lists the accounts tied to the logged-in user and switches the application's current user to the
 * one tapped. ManagementTask fetches user/management behind a progress dialog whose dismissal
 * cancels the task. It keeps only entries whose first identity id is 4, 7 or 8, appends the id-4
 * group and then the 7/8 group to mCompanys, and builds CompanyAdapter with the two group sizes.
 * The adapter inserts a header row before each non-empty group, so list positions are offset from
 * mCompanys indexes. A tap deep-copies the current Userinfo, overwrites it with the chosen
 * account, stores it between stopping and restarting the chat service, and then opens
 * MainTabActivity or just finishes.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.ManagementEntity;
import com.pelmetro.homecloud.entity.ManagementEntity.CompanyEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换企业账户
 * 
 */
public class SelBCompanyActivity extends MainActivity {

	private ListView lv;// 专业账户
	private Dialog mProcessDialog;// 获取服务器数据对话框
	/**
	 * Shared between ManagementTask, which fills it with the id-4 entries followed by the 7/8
	 * entries, and CompanyAdapter, which reads it by offset index.
	 */
	private List<CompanyEntity> mCompanys = new ArrayList<CompanyEntity>();// 企业房易通对象
	private CompanyAdapter mCompanyAdapter;// 公司适配器
	/**
	 * When this is "login", the header's left area is hidden and a tap always opens
	 * MainTabActivity.
	 */
	private String from;
	private LinearLayout ll_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_sel_bcompany);
		from = getIntent().getStringExtra("from");
		setTitle("切换账户");
		initView();
		initError("没有数据", "", "", "");
		if(!StringUtils.isNullOrEmpty(from) && "login".equals(from)){
			ll_left.setVisibility(View.GONE);
		}
		initData();
		registerListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		new ManagementTask().execute();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		ll_left = (LinearLayout) findViewById(R.id.ll_header_left);
	}

	/**
	 * 事件监听
	 */
	private void registerListener() {
		// 无网刷新
		setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button from the error view simply runs a fresh fetch.
				new ManagementTask().execute();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCompanyAdapter != null) {
					CompanyEntity ce = (CompanyEntity) mCompanyAdapter
							.getItem(position);
					// getItem returns null for header rows, so tapping a group header does
					// nothing.
					if (ce != null) {
						// The round trip through Java serialization yields a separate object, so
						// the edits below change only the copy until setUserInfo replaces the
						// stored user.
						byte[] res = serialize(mApp.getUserInfo());
						Userinfo uf = (Userinfo) unserialize(res);
						uf.sfyt = ce.sfyt;
						uf.displayName = ce.displayName;
						uf.customerType = ce.customerType;
						uf.identityTypeVosId = ce.identityTypeVos.get(0).id + "";
						uf.BStatus = ce.status;
						uf.customerId = ce.customerId+"";
						uf.roleType = ce.roleType;
						// BCity and all project fields are cleared first so a previous account's
						// values do not carry over when the new account has none.
						uf.BCity = "";
						uf.BCity = ce.city;
						uf.NewCode = "";
						uf.ProjName = "";
						uf.ProjectCity = "";
						uf.ProjectId = "";
						uf.ProjectStatus = "";
						// Only customerType 2 reads projects: the first project's status is always
						// copied, and its code, name, city and id only when that status is 2.
						if(2l == ce.customerType){//装当公司才判断有没有项目
							if(ce.projectVos!=null && ce.projectVos.size()>0){
								uf.ProjectStatus = ce.projectVos.get(0).status+"";
								if(2l == ce.projectVos.get(0).status){//判断项目是否审核通过
									uf.NewCode = ce.projectVos.get(0).newcode;
									uf.ProjName = ce.projectVos.get(0).projectName;
									uf.ProjectCity = ce.projectVos.get(0).cityname;
									uf.ProjectId = ce.projectVos.get(0).projectId+"";
								}
							}
						}
						
						//停止服务
						mApp.stopChatService(mContext);
						//更新用戶
						String oldCustomerId = mApp.getUserInfo().customerId;
						// oldCustomerId is read just before this call because afterwards
						// getUserInfo returns uf.
						mApp.setUserInfo(uf);
						//如果不是同个用户则改变状态
						if(!(ce.customerId+"").equals(oldCustomerId)){
							// isChange is set only when a different account is chosen;
							// re-selecting the same account leaves the copied value.
							mApp.getUserInfo().isChange = true;
						}
						//开启服务
						mApp.startChatService(mContext);
						
						// && binds tighter than ||, so MainTabActivity opens when from is "login"
						// or no MainTabActivity instance exists; otherwise the screen just
						// finishes.
						if(!StringUtils.isNullOrEmpty(from) && "login".equals(from) || MainTabActivity.mMainTabActivity == null){
							Intent intent = new Intent(mContext, MainTabActivity.class);
							intent.putExtra("loadType", 1);
							startActivity(intent);
							finish();
						}else{
							finish();
						}
					}
				}
			}
		});
		
	}

	/**
	 * 序列化对象
	 * 
	 * @param object
	 * @return
	 */
	public byte[] serialize(Object object) {
		// Returns null for a null object or when writing fails.
		if (object != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(object);
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 反序列化对象
	 * 
	 * @param bytes
	 * @return
	 */
	public Object unserialize(byte[] bytes) {
		try {
			// A null or empty array, or any read error, yields null.
			if (bytes != null && bytes.length > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				return ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here also fires the OnDismissListener, which cancels a still-running fetch.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	/**
	 * 管理账户任务
	 * 
	 */
	class ManagementTask extends AsyncTask<Void, Void, ManagementEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getAllErrorGone();// 隐藏所有错误提示
			// A new dialog is created only if none is showing and the activity is not finishing,
			// which avoids stacking dialogs on repeated retries.
			if ((mProcessDialog == null) || (!mProcessDialog.isShowing())) {
				if (!isFinishing()) {
					mProcessDialog = Utils.showProcessDialog(mContext,
							"正在获取数据,请稍后...");
					mProcessDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Closing the dialog, for example with Back, cancels the fetch
									// so its onPostExecute never runs.
									ManagementTask.this.cancel(true);
								}
							});
				}
			}
		}

		@Override
		protected ManagementEntity doInBackground(Void... params) {
			ManagementEntity result = null;
				Map<String, String> map = new HashMap<String, String>();
				map.put("test", "0");
				Map<String, String> header = Apn.getHeads();
				header.put("sfut", mApp.getUserInfo().getSfutCookie());
				try {
					result = HttpApi.HttpGet(
							"user/management", map, header,
							ManagementEntity.class);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			return result;
		}

		@Override
		protected void onPostExecute(ManagementEntity result) {
			super.onPostExecute(result);

			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}

			if (result != null) {// 成功
				if ("1"
						.equals(result.code)) {
					if (result.data != null && result.data.size() > 0) {
						
						int companyNum = 0;
						int personNum = 0;
						List<CompanyEntity> mPerson = new ArrayList<CompanyEntity>();
						List<CompanyEntity> mCompany = new ArrayList<CompanyEntity>();
						
						// For identity ids [7, 4, 9, 8], mPerson gets the 4, mCompany gets the 7
						// and 8, and the 9 is dropped, giving personNum 1 and companyNum 2.
						for (int i = 0; i < result.data.size(); i++) {
							// Each entry's identityTypeVos list is assumed non-empty.
							long usetType = result.data.get(i).identityTypeVos
									.get(0).id;
							if (usetType ==4 || usetType ==7||usetType ==8 ) {//设计渠道,装当公司，家创
									if(usetType ==4){//设计渠道
										personNum ++;
										mPerson.add(result.data.get(i));
									}else if(usetType ==7 || usetType ==8 ){//装当成
										companyNum ++;
										mCompany.add(result.data.get(i));
									}
							} 
						}
						
						mCompanys.addAll(mPerson);
						mCompanys.addAll(mCompany);
						mCompanyAdapter = new CompanyAdapter(personNum,companyNum);
						lv.setAdapter(mCompanyAdapter);
					} else {// 数据为空
						// An empty list shows the empty state, plus the server message if there is
						// one.
						getDataNullVisible();
						if (!StringUtils.isNullOrEmpty(result.message)) {
							Utils.toast(mContext, result.message);
						}
					}
				} else {// 数据请求错误
					getDataErrorVisible();
				}
			} else {// 网络连接失败请求
				getNetErrorVisible();
				Utils.toast(mContext, "网络连接失败,请稍后再试");
			}
		}
	}

	/**
	 * 切换公司适配器
	 * 
	 */
	private class CompanyAdapter extends BaseAdapter {
		/**
		 * A single holder field is reassigned on every getView call rather than kept per row.
		 */
		private ViewHolder holder;
		private int companyNum;//企业账号
		private int personNum;//个人账号
		
		public CompanyAdapter(int personNum ,int companyNum) {
			this.personNum = personNum;
			this.companyNum = companyNum;
		}
		
		@Override
		public int getCount() {
			// Each non-empty group adds one header row; 1 personal plus 2 company entries gives 3
			// + 2 = 5 rows.
			int sum = mCompanys.size();
			int carry = 0;
			if(personNum > 0){
				carry++;
			}
			
			if(companyNum > 0){
				carry++;
			}
			
			return sum + carry;
		}

		@Override
		public Object getItem(int position) {
			CompanyEntity entity = null;
			// With groups of sizes 1 and 2, position 0 and position 2 (personNum + 1) are headers,
			// so they return null, and position 3 maps to mCompanys.get(1).
			if(position == 0 || (personNum > 0 && companyNum > 0 && position == personNum + 1)){//账户类型
			}else{
				// When there is only one group there is only one header, so every content row is
				// shifted by exactly one.
				if(getCount() == mCompanys.size() + 1){
					entity = mCompanys.get(position - 1);
				}else if(getCount() == mCompanys.size() + 2){
					if(position <= personNum + 1){
						entity = mCompanys.get(position - 1);
					}else{
						entity = mCompanys.get(position - 2);
					}
				}
			}
			return entity;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.select_proj_item, null);
				holder.tv_company = (TextView) convertView
						.findViewById(R.id.tv_company);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.tv_info = (TextView) convertView
						.findViewById(R.id.tv_info);
				holder.v_divide = convertView
						.findViewById(R.id.v_divide);
				holder.v_divide_bottom = convertView
						.findViewById(R.id.v_divide_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views keep old visibility, so each row resets these before deciding what to
			// show.
			holder.iv_select.setVisibility(View.INVISIBLE);
			holder.v_divide.setVisibility(View.GONE);
			holder.v_divide_bottom.setVisibility(View.GONE);
			
			// The first header names whichever group comes first, which is the personal group
			// whenever it is non-empty.
			if(position == 0){//分类
				if(personNum > 0){//个人账号
					holder.tv_company.setText("个人账户");
					holder.tv_info.setVisibility(View.GONE);
				}else{//企业账号
					holder.tv_company.setText("企业账户");
					holder.tv_info.setVisibility(View.GONE);
				}
			}else if(personNum > 0 && companyNum > 0 && position == personNum + 1){//企业账号
				holder.tv_company.setText("企业账户");
				holder.v_divide.setVisibility(View.VISIBLE);
				holder.tv_info.setVisibility(View.GONE);
			}else{//内容
				// Content rows show the bottom divider, and the check mark appears only on the row
				// whose customerId equals the current user's.
				holder.v_divide_bottom.setVisibility(View.VISIBLE);
				// 设置信息
				CompanyEntity ce = (CompanyEntity) getItem(position);
				// A status below 2 shows a fixed not-verified label instead of the display name.
				if(ce.status < 2l){// 未认证
					holder.tv_company.setText("未认证");
				}else{
					holder.tv_company.setText(ce.displayName == null ? "" : ce.displayName);// 公司名称
				}
				// The phone shown is always the current user's, whatever account the row is.
				holder.tv_info.setText("ID:  " + ce.customerId + "   " + mApp.getUserInfo().getPassportPhone());
				holder.tv_info.setVisibility(View.VISIBLE);
				
				// 确认展示选择
				if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().customerId) && mApp.getUserInfo().customerId.equals(ce.customerId+"")) 
					holder.iv_select.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * 控件集合
		 */
		private class ViewHolder {
			TextView tv_company;// 公司名称
			ImageView iv_select;// 选中展示
			TextView tv_info;// 账户信息
			View v_divide;// 组分割线
			View v_divide_bottom;//组底部分割线
		}
	}
}
