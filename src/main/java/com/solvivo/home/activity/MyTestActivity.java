/*
 * Sends a fixed page-1 ReservationListForDealer request when the injected button is tapped, and
 * writes the outcome into the text field. While loading it shows progress as current/count, then
 * replaces that with the response body.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MyTestActivity extends BaseActivity{
	/**
	 * The click attribute names btnClick, so renaming that method breaks the button binding.
	 */
	@ViewInject(id = R.id.btn_sub, click = "btnClick")
	private Button btn_sub;
	@ViewInject(id = R.id.et_content)
	private EditText et_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_test);
	}
	
	public void btnClick(View v)
	{
		UtilsLog.e("message", "点击了");
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "ReservationListForDealer");
		map.put("pagesize", "20");
		map.put("page", "1");
		map.put("soufunid", "12345678");
		mHttpApi.get(map, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failure changes nothing on screen, so the last progress text stays in place.
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// For example, current 3 of count 10 shows as 3/10.
				et_content.setText(current+"/"+count);
			}

			@Override
			public void onStart() {
				UtilsLog.e("message", "开始");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				et_content.setText(t);
				
			}
		});
	}
	
	
	
}
