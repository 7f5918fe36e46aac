package com.solvivo.jc.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.HashMap;

/**
 * 线上签约: 填写业主姓名与合同金额后提交签约信息(查看见 CheckContractSignActivity 的 GetContractSign)。
 */
public class EditSignInformationActivity extends BaseActivity {

	private String orderId;
	private EditText ownerNameEdit;
	private EditText amountEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderid");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ownerNameEdit = new EditText(this);
		ownerNameEdit.setHint("业主姓名");
		ownerNameEdit.setText(getIntent().getStringExtra("ownername"));
		amountEdit = new EditText(this);
		amountEdit.setHint("合同金额");
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button submit = new Button(this);
		submit.setText("提交");
		root.addView(ownerNameEdit);
		root.addView(amountEdit);
		root.addView(submit);
		setContentView(root);
		setTitle((CharSequence) "线上签约");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String name = ownerNameEdit.getText().toString().trim();
		String amount = amountEdit.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(amount)) {
			ToastUtils2.showToast(mContext, "请填写业主姓名和合同金额");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Orderid", orderId);
		map.put("YzName", name);
		map.put("Amount", amount);
		mHttpApi.post(paramFactory("v4.8", true, "AddContractSign", map, true), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				RequestResult result = JsonParser.parse(t, RequestResult.class);
				if (result != null && "1".equals(result.issuccess)) {
					ToastUtils2.showToast(mContext, "提交成功");
					finish();
				} else {
					ToastUtils2.showToast(mContext, result == null ? "提交失败" : result.errormessage);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtils2.showToast(mContext, "网络连接异常");
			}
		});
	}
}
