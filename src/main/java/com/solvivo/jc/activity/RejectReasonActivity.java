/*
 * Displays why an order was rejected, using text passed in the intent when "pageFrom" is 1 and
 * otherwise fetching it from the server by abolish id and order id. The fetched reason is shown
 * only when the response has issuccess "1"; an empty response, an unparsable response, a server
 * error or a request failure each show a different toast.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AbolishDetailInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class RejectReasonActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_rejectreason)
	private TextView reasonText;
	private String orderId;
	private String abolishId;
	private int fromPage;
	private String reasonContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_rejectreason);
		setTitle("查看驳回原因");
		setLeft1("返回");
		Intent intent = getIntent();
		// Defaults to -1, so a missing extra takes the fetch path.
		fromPage = intent.getIntExtra("pageFrom", -1);
		if (fromPage == 1) {
			reasonContent = intent.getStringExtra("content");
			// Null or empty content is shown as blank text.
			reasonText.setText(StringUtils.isNullOrEmpty(reasonContent) ? "" : reasonContent);
		} else {
			abolishId = getIntent().getStringExtra("abolishid");
			orderId = getIntent().getStringExtra("orderid");
			loadRejectReason();
		}

	}

	private void loadRejectReason() {
		HashMap<String, String> paris = new HashMap<String, String>();
		// Parameter names are sent exactly as written here.
		paris.put("AbolishIdId", abolishId);
		paris.put("OrderID", orderId);
		// The request is built by paramFactory from a version tag, the method name "AbolishDetail"
		// and these pairs.
		mHttpApi.request(paramFactory("v4.4", true, "AbolishDetail", paris, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handleSuccess(t);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				// An empty body means a network problem; a null bean or an issuccess other than
				// "1" means the fetch failed, preferring the server's errormessage.
				if (!StringUtils.isNullOrEmpty(t)) {
					AbolishDetailInfo bean = JsonParser.parse(t, AbolishDetailInfo.class);
					if (bean != null) {
						if (!StringUtils.isNullOrEmpty(bean.issuccess) && bean.issuccess.equals("1")) {
							reasonText.setText(StringUtils.isNullOrEmpty(bean.rejectcontent) ? "" : bean.rejectcontent);
						} else {
							ToastUtils2.showToast(
									mContext,
									StringUtils.isNullOrEmpty(bean.errormessage) ? "获取装修保详情数据失败" : bean.errormessage);

						}
					} else {
						ToastUtils2.showToast(mContext, "获取装修保详情数据失败");
					}
				} else {
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Request failure shows a timeout toast and leaves the text unchanged.
				ToastUtils2.showToast(mContext, "网络连接超时，请稍后重试");
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
