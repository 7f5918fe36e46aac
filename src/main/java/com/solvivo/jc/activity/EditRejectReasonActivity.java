/*
 * Collects a rejection reason and submits it as a rejection check for one of two kinds of record,
 * chosen by the "pageFrom" intent extra: 1 sends a ZhuangXiuBaoCheck request, and any other value
 * sends an AbolishCheck request. A TextWatcher keeps hasContent and the remaining-count tip in
 * step with the input. hasContent then decides whether commit is allowed and whether leaving asks
 * for confirmation through ConfirmDialog. Each request's callback shows a loading dialog on start
 * and dismisses it on success or failure. On success it parses the reply into RequestResult and,
 * when issuccess is "1", may open the next screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/** 
 * 填写驳回理由（装修宝或作废申请）
 *
 */
public class EditRejectReasonActivity extends BaseActivity implements View.OnClickListener{

	private EditText contentInput;
	private TextView tipView;
	private Button commitButton;
	private ConfirmDialog confirmDialog;
	/**
	 * True once the trimmed input is non-empty; only textWatcher changes it.
	 */
	private boolean hasContent = false;
	/**
	 * onCreate fills only one of these, depending on pageFrom.
	 */
	private String zhuangXiuBaoId,abolishId;
	/**
	 * Created in each request's onStart and dismissed in that request's success or failure
	 * callback.
	 */
	private Dialog progressDialog;
	private String orderId;
	/**
	 * Stays -1 when the extra is absent, which routes to the abolish path like any value other
	 * than 1.
	 */
	private int pageFrom = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShouldHideInput(true);
		setView(R.layout.activity_layout_editrejectreason);
		setTitle("驳回理由");
		setLeft1("返回");
		initViews();
		initListeners();
		
		// Extras are read after the listeners are attached; the ids are only used on commit, which
		// first needs user input.
		Intent intent = getIntent();
		pageFrom = intent.getIntExtra("pageFrom", -1);
		orderId = intent.getStringExtra("orderid");
		if(pageFrom == 1){
			zhuangXiuBaoId = intent.getStringExtra("zhuangxiubaoid");
		}else{
			abolishId = intent.getStringExtra("abolishid");
		}
	}
	
	private void initViews() {
		tipView = (TextView) findViewById(R.id.tv_tip);
		contentInput = (EditText) findViewById(R.id.et_rejectreason);
		commitButton = (Button) findViewById(R.id.btn_commit);
	}
	
	private void initListeners() {
		contentInput.addTextChangedListener(textWatcher);
		commitButton.setOnClickListener(this);
		// The header back button follows the same rule as onBackPressed: confirm only when there
		// is unsaved text.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if(hasContent){
					showExitDialog();
				}else{
					finish();
				}
			}
		});
	}
	
	@Override  
    public void  onBackPressed() {
		if(hasContent){
			showExitDialog();
		}else{
			super.onBackPressed();
		}
		
	}
	
	private void showExitDialog(){
		// In this dialog the left button ("确定") discards the text and finishes, while the right
		// button only closes the dialog.
		confirmDialog = new ConfirmDialog(mContext, "", "退出信息则不保存？", -1, "确定", "取消",
		new ConfirmDialog.ConfirmDialogListener() {
		@Override
		public void rightClick() {confirmDialog.dismiss();}
		@Override
		public void leftClick(String userAppraisal) {
		confirmDialog.dismiss();
			finish();
			}
		});
		confirmDialog.show();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only input counts as empty, so it neither enables commit nor triggers the
			// exit prompt.
			if(StringUtils.isNullOrEmpty(s.toString().trim())){
				hasContent= false;
				tipView.setText("您还可以输入500字");
			}else{
				hasContent= true;
				// Counts the trimmed length, so "  abc " counts 3 and the tip shows 497 remaining.
				int wordCount = s.toString().trim().length();
				int userInput = 500 - wordCount;
				// At 50 or fewer remaining, for example 470 characters giving 20, the tip switches
				// to the red-highlighted form.
				if((userInput) <= 50){
					showWordCountTip("您还可以输入" + String.valueOf(userInput) + "字");
				}else{
					tipView.setText("您还可以输入"+ String.valueOf(userInput) +"字");
				}
			}
		}
	};
	
	/**
	 * Expects content built as the six-character prefix, then a number, then one trailing
	 * character, as afterTextChanged builds it.
	 */
	private void showWordCountTip(String content){
		SpannableString spanString = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // highlight the remaining count between the fixed prefix and the trailing character
        spanString.setSpan(span, 6, content.length()-1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);		
        tipView.setText(spanString);
	}
	
	@Override
	public void onClick(View v) {
		// The base-class click handling runs before the commit branch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit: 
			// Empty input stops here with a toast, and no request is sent.
			if(!hasContent){
				ToastUtils2.showToast(this, "请填写驳回理由");
				return;
			}
			if(pageFrom == 1){
				submitZhuangXiuBao();
			}else{
				submitAbolish();
			}
			break;
		}
		
	}
	
	private void submitAbolish() {
		HashMap<String, String> param = new HashMap<String, String>();
		// Sends the full untrimmed text; both submit paths send CheckType "0".
		param.put("AbolishIdId", abolishId);
		param.put("CheckType", "0");
		param.put("Content", contentInput.getText().toString());
		
		mHttpApi.sendRequest(paramFactory("v4.4", false, "AbolishCheck", param, true), new AjaxCallBack(){

			@Override
			public void onSuccess(Object t) {
				handleSubmitResult((String)t);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(mContext, "提交失败，请重新尝试");
			}
			
			// Called from onSuccess; it passes the reply to the base onSuccess and then dismisses
			// the dialog before reading the reply. An empty reply shows a network-error toast,
			// while a null result or an empty issuccess shows nothing.
			public void handleSubmitResult(String t){
				super.onSuccess(t);
				progressDialog.dismiss();
				if(!StringUtils.isNullOrEmpty(t)){
					RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
					if(requestResult != null && !StringUtils.isNullOrEmpty(requestResult.issuccess)){
						if(requestResult.issuccess.equals("1")){
							// Even when issuccess is "1", a non-empty errormessage is shown and
							// the screen stays; only an empty one counts as success.
							if(!StringUtils.isNullOrEmpty(requestResult.errormessage)){
								ToastUtils2.showToast(mContext, requestResult.errormessage);
							}else{
								ToastUtils2.showToast(mContext, "提交成功！");
								Intent intent = new Intent();
								// This path does not call finish(); if AbolishListActivity is
								// already in the task, CLEAR_TOP removes the activities above it,
								// this one included.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(mContext, AbolishListActivity.class);
								startActivity(intent);
							}
						}else{
							ToastUtils2.showToast(mContext, requestResult.errormessage);
						}
					}
				}else{
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
				}
			}
			
			
		}, true);
	}

	private void submitZhuangXiuBao() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ZhuangXiuBaoId", zhuangXiuBaoId);
		param.put("CheckType", "0");
		// Unlike the abolish request, this one also sends orderid, and it names the text field
		// RejectContent.
		param.put("RejectContent", contentInput.getText().toString());
		param.put("orderid", orderId);
		
		mHttpApi.sendRequest(paramFactory("v4.4", false, "ZhuangXiuBaoCheck", param, true), new AjaxCallBack(){

			@Override
			public void onSuccess(Object t) {
				handleSubmitResult((String)t);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(mContext, "提交失败，请重新尝试");
			}
			
			public void handleSubmitResult(String t){
				super.onSuccess(t);
				progressDialog.dismiss();
				if(!StringUtils.isNullOrEmpty(t)){
					RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
					if(requestResult != null && !StringUtils.isNullOrEmpty(requestResult.issuccess)){
						// Here issuccess "1" alone means success, whatever errormessage holds, and
						// the activity finishes itself after starting SignContractActivity.
						if(requestResult.issuccess.equals("1")){
							ToastUtils2.showToast(mContext, "提交成功！");
							Intent intent = new Intent();
							intent.setClass(mContext, SignContractActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}else{
							ToastUtils2.showToast(mContext, requestResult.errormessage);
						}
					}
				}else{
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
				}
			}
			
			
		}, true);
	}

}
