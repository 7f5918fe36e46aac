/*
 * Last step of a contract application for one order: the user can reopen the edit form, preview,
 * or submit the application held in the "ZXBao" cache under the order id. Submitting reads that
 * cached SignContractDetail afresh, sends its fields as query parameters of one request, and
 * closes the screen only when the reply reports success. An edit that returns result code 888
 * hands back the pre-edit detail. onBackPressed can write that detail back to the cache if the
 * user leaves without submitting. The cache is reread after each such edit so that the "updated"
 * mark is seen.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.jc.entity.RigsterGjInfo;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 提交审核
 */
public class ZXBCheckActivity extends BaseActivity{
	@ViewInject(id=R.id.rl_update_info)
	private RelativeLayout updateInfoLayout;
	@ViewInject(id=R.id.rl_preview)
	private RelativeLayout previewLayout;
	@ViewInject(id=R.id.tv_submit_check)
	private TextView submitView;
	
	/**
	 * Key of the cache entry and the order id sent to the server; it is read from the launching
	 * intent in onCreate, before any click can use it.
	 */
	private String orderId;
	private Dialog confirmDialog;
	/**
	 * Pre-edit detail returned by an edit; it stays null until a result with code 888 arrives, and
	 * while null, back navigation restores nothing.
	 */
	private SignContractDetail oldDetail;
	/**
	 * Cached detail as of onCreate or the last 888 result; only its update mark is read, by
	 * onBackPressed.
	 */
	private SignContractDetail cachedDetail;
	private CacheManager cacheUtils;
	/**
	 * 1代表此订单其它商家的签约已经审核通过
	 */
	private String auditFlag;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// 888 with the "oldScdetail" extra is the result ZXBUploadPicActivity sets after saving an
		// edit; the cache is reread because that save replaced the entry.
		if(resultCode==888){
			oldDetail=(SignContractDetail) data.getSerializableExtra("oldScdetail");
			cachedDetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zxb_check);
		setTitle("申请装修保签约");
		setLeft1("返回");
		bindListeners();
		orderId=getIntent().getStringExtra("orderId");
		auditFlag=getIntent().getStringExtra("IsShenhe");
		// Same cache name the upload screen uses, so both screens see one entry per order.
		cacheUtils=CacheManager.get(mContext, "ZXBao");
		cachedDetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
	}
	private void bindListeners() {
		updateInfoLayout.setOnClickListener(this);
		previewLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_update_info:
			Intent intent = new Intent(mContext,ZXBApplySignActivity.class);
			intent.putExtra("update", 1);
			intent.putExtra("orderId", orderId);
			// Request code 111 is not checked on return; onActivityResult filters only by result
			// code.
			startActivityForResult(intent, 111);
			break;
		case R.id.rl_preview:
			Intent intent2 = new Intent(mContext,PreviewZxbActivity.class);
			intent2.putExtra("orderid", orderId);
			startActivity(intent2);
			break;
		case R.id.tv_submit_check:
			//有其他商家的签约已经审核通过，该订单 不能提交
			if("1".equals(auditFlag)){
				ToastUtils.showToast(mContext, "该订单其它商家的签约装修保合同申请已经审核通过，您不能提交了哦");
				break;
			}
			submitContract();
			break;
		default:
			break;
		}
	}
	private void submitContract() {
		final Dialog dialog=ToastUtils.showProgressDialog(mContext, "正在提交...");
		CacheManager cacheUtils=CacheManager.get(mContext, "ZXBao");
		// Reread here rather than using cachedDetail, so the latest saved edit is what gets
		// submitted.
		SignContractDetail scdetail=(SignContractDetail) cacheUtils.getAsObject(orderId);
		if(scdetail!=null){
			UtilsLog.i("ZXBUploadPicActivity", "scdetail:"+scdetail.toString());
			HashMap<String, String> parameter=new HashMap<String, String>();
			parameter.put("OrderId", orderId);
			parameter.put("YzTrueName", scdetail.yztruename);
			parameter.put("YzIdentityNumber", scdetail.yzidentitynumber);
			parameter.put("EstateId", scdetail.estateId);
			parameter.put("EstateName", scdetail.estateName);
			parameter.put("StartTime", scdetail.starttime);
			parameter.put("CompleteTime", scdetail.completetime);
			parameter.put("ContractType", scdetail.contracttype);
			parameter.put("OrderAmount", scdetail.orderamount);
			parameter.put("TrusteeshipType", scdetail.trusteeshiptype);
			parameter.put("TrusteeshipTypeName", scdetail.trusteeshipShowName);
			parameter.put("TrusteeshipAmount", scdetail.trusteeshipamount);
			parameter.put("ContractImages", scdetail.contractimages);
		
			// The parameters go out in a GET URL built for the AddUpdateZhuangXiuBao action;
			// ContractImages is the semicolon-joined image URL list written by the upload screen.
			httpClient.get(buildRequestUrl("4.4.0", false, "AddUpdateZhuangXiuBao", parameter, true), new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dialog.dismiss();
					// A null body, or one that does not parse, leaves the screen open and shows
					// the failure message.
					if(t!=null){
						UtilsLog.i("ZXBUploadPicActivity", "审核："+t);
						RigsterGjInfo info=JsonParser.parseObject(t, RigsterGjInfo.class);
						if(info!=null){
							// Only the string "1" counts as success; any other value shows the
							// server's error message and keeps the screen open.
							if("1".equals(info.issuccess)){
								ToastUtils.showToast(mContext, "提交成功");
								finish();
							}else{
								ToastUtils.showToast(mContext, info.errormessage);
							}
						}else{
							ToastUtils.showToast(mContext, "提交失败，请再次尝试");
						}
					}else{
						ToastUtils.showToast(mContext, "提交失败，请再次尝试");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dialog.dismiss();
					ToastUtils.showToast(mContext, "提交失败，请再次尝试");
				}
			}, true);
		}else{
			dialog.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// An entry marked "updated" was saved from an edit; an "unupdated" entry, or no entry,
		// leaves at once.
		if(cachedDetail!=null&&cachedDetail.update.equals("updated")){
			confirmDialog = new ConfirmDialog(mContext,"","离开后刚才修改的信息将不会保存，确定离开？","确定", "取消",new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void rightClick() {
					// Cancel only closes the dialog and stays on this screen.
					confirmDialog.dismiss();
				}
				
				@Override
				public void leftClick(String content) {
					// On confirmed leave, the pre-edit detail replaces the edited one, when an edit
					// result brought one.
					if (oldDetail != null) {
						cacheUtils.remove(orderId);
						cacheUtils.put(orderId,oldDetail);
					}
					finish();
				}
			});
			confirmDialog.show();
		}else{
			finish();
		}
	}
}
